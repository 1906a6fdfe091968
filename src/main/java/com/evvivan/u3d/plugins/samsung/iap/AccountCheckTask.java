/*
 * Runs after the account check. A nonzero service status is reported as an error and nothing more
 * happens. Otherwise it loads the default group's items while progress shows, reports them, and
 * then restarts any purchase that was waiting for the service.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class AccountCheckTask implements Runnable {
    final IapHelper helper;

    AccountCheckTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        IapError status = helper.getServiceStatus();
        if (status.getCode() != 0) {
            helper.connectionCallback.onError(status.getMessage());
            return;
        }
        helper.showProgress();
        helper.itemDetailsHandler.load(helper.defaultGroupId);
        helper.dismissProgress();
        helper.connectionCallback.onItemsLoaded(helper.itemsById);
        if (helper.pendingPurchase != null) {
            helper.startPurchase(helper.pendingPurchase);
        }
    }
}
