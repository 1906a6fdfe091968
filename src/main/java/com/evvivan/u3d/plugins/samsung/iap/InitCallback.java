/*
 * Connection listener that IapInitTask installs on the helper. Errors are sent to Unity under key
 * "d", and a delayed retry is scheduled through RetryScheduler on the UI thread. A non-null item
 * map is handed to the plugin and then marks items ready.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.util.HashMap;

final class InitCallback implements ConnectionListener {
    final IapPlugin plugin;

    InitCallback(IapPlugin plugin) {
        super();
        this.plugin = plugin;
    }

    @Override
    public void onError(String error) {
        plugin.send("d", String.valueOf(error));
        plugin.activity.runOnUiThread(new RetryScheduler(this));
    }

    @Override
    public void onItemsLoaded(HashMap<String, ItemInfo> itemsById)
    {
        if(itemsById != null)
        {
            plugin.handleItemsLoaded();
            // Set after handleItemsLoaded returns, so it is still false while that processing
            // runs. A null map is ignored.
            plugin.itemsReady = true;
        }        
    }
}
