/*
 * Keeps only the itemId from one JSON entry; a missing key throws JSONException.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

class ItemInfo {
    final String itemId;

    ItemInfo(String json) throws JSONException {
        itemId = new JSONObject(json).getString("itemId");
    }
}
