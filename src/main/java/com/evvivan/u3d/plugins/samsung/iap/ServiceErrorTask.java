/*
 * Shows an alert that the IAP service is unavailable; pressing OK runs StartServiceTask, which
 * starts the service checks again.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class ServiceErrorTask implements Runnable {
    final IapHelper helper;

    ServiceErrorTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        helper.showAlert(helper.activity, "In-App Purchase",
                "The IAP service is not available. Press OK to try again.", false, new StartServiceTask(helper));
    }
}
