/*
 * Posts a purchase to the game's verify server off the UI thread. On the UI thread it then sends
 * the answer to the game as a j message, or sends k with the verify-failed code when no answer
 * came back.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;

class VerifyTask extends AsyncTask<String, Void, String> {
    final IapHelper helper;

    VerifyTask(IapHelper helper) {
        super();
        this.helper = helper;
    }

    // params: the purchase's JSON and its verifyUrl
    protected String doInBackground(String... params) {
        return helper.verifyPurchase(helper.verifyUrl, params[0], params[1]);
    }

    protected void onPostExecute(String answer) {
        if (answer != null) {
            IapPlugin.getInstance().send("j", answer);
        } else {
            IapPlugin.getInstance().send("k", String.valueOf(IapHelper.ERROR_VERIFY_FAILED));
        }
    }
}
