/*
 * Initializes the plugin. It builds a new IapHelper wired to InitCallback and PurchaseCallback,
 * creates a Handler, and rebuilds the plugin's three product-id lists from the given arrays. It
 * stops with init and support failure reports when no service answers the IAP action or the
 * INTERNET permission check fails; otherwise it asks the helper to start the service.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Handler;

class IapInitTask implements Runnable {
    final IapPlugin plugin;
    private final String verifyUrl;
    private final boolean testMode;
    private final String[] consumableIds;
    private final String[] nonConsumableIds;
    private final String[] subscriptionIds;

    IapInitTask(IapPlugin plugin, String verifyUrl, boolean testMode, String[] consumableIds, String[] nonConsumableIds, String[] subscriptionIds) {
        super();
        this.plugin = plugin;
        this.verifyUrl = verifyUrl;
        this.testMode = testMode;
        this.consumableIds = consumableIds;
        this.nonConsumableIds = nonConsumableIds;
        this.subscriptionIds = subscriptionIds;
    }

    public void run() {
        plugin.iapHelper = new IapHelper(new InitCallback(plugin), new PurchaseCallback(plugin), plugin.itemGroupId, verifyUrl, testMode);
        // new Handler() binds to the current thread's Looper, so this task must run on a thread
        // that has one. RetryScheduler later posts delayed retries through this handler.
        plugin.handler = new Handler();
        // Lists are cleared first so a repeated init does not keep ids from an earlier call.
        if (plugin.consumableIds.size() > 0) {
            plugin.consumableIds.clear();
        }
        if (plugin.nonConsumableIds.size() > 0) {
            plugin.nonConsumableIds.clear();
        }
        if (plugin.subscriptionIds.size() > 0) {
            plugin.subscriptionIds.clear();
        }

        // Null entries are skipped, ids are trimmed, and blank ones are dropped: {" a ", null, ""}
        // adds just "a". The two loops below apply the same rule.
        if (consumableIds != null && consumableIds.length > 0) {
            for (int i = 0; i < consumableIds.length; i++) {
                String id = consumableIds[i];
                if (id != null) {
                    id = id.trim();
                    if (id.length() > 0) {
                        plugin.consumableIds.add(id);
                    }
                }
            }
        }

        if (nonConsumableIds != null && nonConsumableIds.length > 0) {
            for (int j = 0; j < nonConsumableIds.length; j++) {
                String id = nonConsumableIds[j];
                if (id != null) {
                    id = id.trim();
                    if (id.length() > 0) {
                        plugin.nonConsumableIds.add(id);
                    }
                }
            }
        }

        if (subscriptionIds != null && subscriptionIds.length > 0) {
            for (int k = 0; k < subscriptionIds.length; k++) {
                String id = subscriptionIds[k];
                if (id != null) {
                    id = id.trim();
                    if (id.length() > 0) {
                        plugin.subscriptionIds.add(id);
                    }
                }
            }
        }

        // Without a service for the IAP action, both reports carry ERROR_SETUP_REQUIRED and the
        // service is not started.
        if (!IapHelper.isIapServiceAvailable()) {
            plugin.setServiceAvailable(false);
            plugin.reportInitResult(false, IapHelper.ERROR_SETUP_REQUIRED);
            plugin.reportSupportResult(false, IapHelper.ERROR_SETUP_REQUIRED);
            return;
        }

        // A failed INTERNET permission check marks IAP unavailable and reports the code -9999 to
        // both init and support.
        if (!PermissionUtil.checkPermission("android.permission.INTERNET", true, "IAP won't work")) {
            plugin.iapAvailable = false;
            plugin.reportInitResult(false, -9999);
            plugin.reportSupportResult(false, -9999);
            return;
        }
        // Reached only when both checks pass.
        plugin.iapHelper.startIapService();
    }
}
