/*
 * Shows the check dialog if the IAP app is missing or fails the signature check; otherwise it
 * moves on to the network check.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class StartServiceTask implements Runnable {
    final IapHelper helper;

    StartServiceTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        if (!helper.isIapInstalled() || !helper.isSignatureValid()) {
            helper.showCheckDialog();
        } else {
            helper.runNetworkCheck();
        }
    }
}
