/*
 * Fetches a group's item list from the IAP app and records it twice: each item by its id, and the
 * group by its id together with its items.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.Bundle;

import org.json.JSONException;

import java.util.ArrayList;

class ItemDetailsHandler {
    final IapHelper helper;

    ItemDetailsHandler(IapHelper helper) {
        super();
        this.helper = helper;
    }

    // Loads the group's items from the IAP app into itemsById and itemGroupsById.
    void load(String groupId) {
        Bundle result = helper.getItemList(groupId, IapHelper.CODE_10);
        // A null bundle or a missing list leaves both maps unchanged, so no empty group is
        // recorded.
        ArrayList<String> list = result == null ? null : result.getStringArrayList("RESULT_LIST");
        if (list == null) {
            return;
        }
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        for (String json : list) {
            // An entry that fails to parse is logged and skipped, and the other entries still
            // load.
            try {
                ItemInfo item = new ItemInfo(json);
                // A later item with the same id replaces the earlier one in itemsById, but both
                // stay in the group's list.
                helper.itemsById.put(item.itemId, item);
                items.add(item);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        helper.itemGroupsById.put(groupId, new ItemGroup(groupId, items));
    }
}
