/*
 * Prepares a purchase payload and hands the request to the helper. A non-null payload is trimmed
 * and URL-encoded as UTF-8; a null one is passed on as null.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.net.URLEncoder;

class UrlEncodeTask implements Runnable {
    final IapPlugin plugin;
    private final String payload;
    private final String itemId;
    private final String groupId;

    UrlEncodeTask(IapPlugin plugin, String payload, String itemId, String groupId) {
        super();
        this.plugin = plugin;
        this.payload = payload;
        this.itemId = itemId;
        this.groupId = groupId;
    }

    public void run() {
        String encoded = payload;
        if (payload != null) {
            String trimmed = payload.trim();
            try {
                // " a b&c " becomes "a+b%26c". If encoding throws, the original untrimmed payload
                // is passed instead.
                encoded = URLEncoder.encode(trimmed, "utf-8");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // requestPurchase ignores a null itemId and substitutes the default group for a null or
        // blank groupId.
        plugin.iapHelper.requestPurchase(itemId, groupId, encoded);
    }
}
