/*
 * Holds a purchase that was asked for before the service was bound, so that AccountCheckTask can
 * start it once the items have loaded.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class PurchaseRequest {
    final IapHelper helper;
    final String groupId;
    final String itemId;
    final String tag;

    PurchaseRequest(IapHelper helper, String groupId, String itemId, String tag) {
        super();
        this.helper = helper;
        this.groupId = groupId;
        this.itemId = itemId;
        this.tag = tag;
    }
}
