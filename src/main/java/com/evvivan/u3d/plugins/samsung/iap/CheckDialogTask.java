/*
 * Tells the player that the IAP app is needed, and reports init and support to the game as failed
 * with the setup-required code.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class CheckDialogTask implements Runnable {
    final IapHelper helper;

    CheckDialogTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        // checkPending stops a second alert from stacking while one is showing, and it also
        // suppresses the repeat reports; the alert's callback clears it so that a later check can
        // show again.
        if (helper.checkPending) {
            return;
        }
        helper.checkPending = true;
        helper.showAlert(helper.activity, "In-App Purchase",
                "The IAP app must be installed or updated to buy items.", false, new Runnable() {
                    public void run() {
                        helper.checkPending = false;
                    }
                });
        IapPlugin.getInstance().reportInitResult(false, IapHelper.ERROR_SETUP_REQUIRED);
        IapPlugin.getInstance().reportSupportResult(false, IapHelper.ERROR_SETUP_REQUIRED);
    }
}
