/*
 * Opens the account activity when a network is available; otherwise it reports a no-network error
 * through the connection callback.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class NetworkCheckTask implements Runnable {
    final IapHelper helper;

    NetworkCheckTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        if (helper.isNetworkAvailable()) {
            helper.startAccountActivity();
        } else {
            helper.connectionCallback.onError("No network connection.");
        }
    }
}
