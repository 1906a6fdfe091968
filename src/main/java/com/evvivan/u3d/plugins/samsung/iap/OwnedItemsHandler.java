/*
 * Turns the IAP app's inbox for a group into PurchaseInfo objects, one for each JSON entry.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Bundle;

import java.util.ArrayList;

class OwnedItemsHandler {
    final IapHelper helper;

    OwnedItemsHandler(IapHelper helper) {
        super();
        this.helper = helper;
    }

    // Reads the purchases of the group that the IAP app's inbox holds.
    ArrayList<PurchaseInfo> load(String groupId) {
        ArrayList<PurchaseInfo> owned = new ArrayList<PurchaseInfo>();
        Bundle result = helper.getItemsInbox(groupId);
        ArrayList<String> list = result == null ? null : result.getStringArrayList("RESULT_LIST");
        // A null bundle or list gives an empty list, never null, so callers such as
        // handleItemsLoaded can loop over the result without checking it.
        if (list != null) {
            for (String json : list) {
                owned.add(new PurchaseInfo(json));
            }
        }
        return owned;
    }
}
