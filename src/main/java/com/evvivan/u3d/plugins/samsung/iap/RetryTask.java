/*
 * Delayed step of the init retry chain. If the plugin still has a helper, it asks the helper to
 * show the service error on the UI thread.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class RetryTask implements Runnable {
    final RetryScheduler scheduler;

    RetryTask(RetryScheduler scheduler) {
        super();
        this.scheduler = scheduler;
    }

    public void run() {
        if (scheduler.callback.plugin.iapHelper != null) {
            scheduler.callback.plugin.iapHelper.showServiceError();
        }
    }
}
