/*
 * Runs on the UI thread to close the helper's shared progress dialog if it is showing. Any
 * exception from the check or dismiss is printed and swallowed.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class DismissProgressTask implements Runnable {
    final IapHelper helper;

    DismissProgressTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    public void run() {
        try {
            if (helper.progressDialog != null && helper.progressDialog.isShowing()) {
                helper.progressDialog.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
