/*
 * Pairs a group id with the items that ItemDetailsHandler loaded for it.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.util.ArrayList;

class ItemGroup {
    final String groupId;
    final ArrayList<ItemInfo> items;

    ItemGroup(String groupId, ArrayList<ItemInfo> items) {
        super();
        this.groupId = groupId;
        this.items = items;
    }
}
