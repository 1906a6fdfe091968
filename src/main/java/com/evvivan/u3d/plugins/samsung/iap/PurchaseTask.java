/*
 * Starts the IAP app's payment activity for one item. If the service is not yet bound, it keeps
 * the request and starts the service instead.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.Intent;

class PurchaseTask implements Runnable {
    final IapHelper helper;
    private final String itemId;
    private final String tag;
    private final String groupId;

    PurchaseTask(IapHelper helper, String itemId, String tag, String groupId) {
        super();
        this.helper = helper;
        this.itemId = itemId;
        this.tag = tag;
        this.groupId = groupId;
    }

    public void run() {
        if (!helper.serviceBound) {
            // Only one request is kept, so a second purchase made before binding replaces the
            // first.
            helper.pendingPurchase = new PurchaseRequest(helper, groupId, itemId, tag);
            helper.startIapService();
            return;
        }
        // The tag is stored by item id for the result to find; two purchases of the same item
        // overwrite the earlier tag.
        helper.pendingItemTags.put(itemId, tag);
        helper.purchasePending = true;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity"));
        intent.putExtra("THIRD_PARTY_NAME", helper.activity.getPackageName());
        intent.putExtra("ITEM_GROUP_ID", groupId);
        intent.putExtra("ITEM_ID", itemId);
        // The result comes back through the host's forwarding to onActivityResult with this
        // request code, and the test checks the extras set above.
        helper.activity.startActivityForResult(intent, IapHelper.REQUEST_PURCHASE);
    }
}
