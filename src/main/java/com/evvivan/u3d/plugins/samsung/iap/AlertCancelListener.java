/*
 * Finishes the given activity when its alert is cancelled, for example with the back key where the
 * dialog allows cancelling.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnCancelListener {
    final IapHelper helper;
    private final Activity activity;

    AlertCancelListener(IapHelper helper, Activity activity) {
        super();
        this.helper = helper;
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
