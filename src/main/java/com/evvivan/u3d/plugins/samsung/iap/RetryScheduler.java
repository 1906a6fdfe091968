/*
 * Posts a RetryTask on the plugin's Handler after IapPlugin.retryDelaySeconds seconds, converted
 * to milliseconds (a value of 5 gives 5000). Nothing is scheduled while the handler is null.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class RetryScheduler implements Runnable {
    final InitCallback callback;

    RetryScheduler(InitCallback callback) {
        super();
        this.callback = callback;
    }

    public void run() {
        if (callback.plugin.handler != null) {
            callback.plugin.handler.postDelayed(new RetryTask(this), 1000 * IapPlugin.retryDelaySeconds);
        }
    }
}
