/*
 * Creates and shows an indeterminate "Please wait..." dialog on the helper's activity. It stores
 * the dialog in the shared progressDialog field, replacing any earlier reference, which is the one
 * DismissProgressTask later closes.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.ProgressDialog;

class ShowProgressTask implements Runnable {
    final IapHelper helper;

    ShowProgressTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        String title = "";
        String message = "Please wait...";
        helper.progressDialog = ProgressDialog.show(helper.activity, title, message, true);
    }
}
