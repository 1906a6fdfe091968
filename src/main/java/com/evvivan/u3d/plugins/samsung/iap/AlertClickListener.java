/*
 * Handles a button press on an alert. It runs the optional callback, dismisses the dialog and
 * then, if asked, finishes the activity.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

class AlertClickListener implements DialogInterface.OnClickListener {
    final IapHelper helper;
    private final Runnable callback;
    private final boolean finishActivity;
    private final Activity activity;

    AlertClickListener(IapHelper helper, Runnable callback, boolean finishActivity, Activity activity) {
        super();
        this.helper = helper;
        this.callback = callback;
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A null callback is allowed and only skips this step.
        if (callback != null) {
            callback.run();
        }
        // The callback runs before the dismissal and any finish, so work it starts, such as
        // another alert, begins while the activity is still alive.
        dialog.dismiss();
        if (finishActivity) {
            activity.finish();
        }
    }
}
