/*
 * The outcome of connecting: either an error message or the loaded items by id.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.util.HashMap;

interface ConnectionListener {
    void onError(String error);

    void onItemsLoaded(HashMap<String, ItemInfo> itemsById);
}
