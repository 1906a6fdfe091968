/*
 * Sends the group id to Unity under key "e", but only when the helper has an ItemGroup cached for
 * it. The lookup trims the id; the id is sent unchanged.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class ItemQueryTask implements Runnable {
    final IapPlugin plugin;
    private final String groupId;

    ItemQueryTask(IapPlugin plugin, String groupId) {
        super();
        this.plugin = plugin;
        this.groupId = groupId;
    }

    public void run() {
        ItemGroup group = plugin.iapHelper.findItemGroup(groupId);
        if (group != null) {
            plugin.send("e", groupId);
        }
    }
}
