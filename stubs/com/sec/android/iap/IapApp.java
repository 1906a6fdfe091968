/*
 * Stand-in for the phone maker's IAP app (billing and account sign-in), which can't be had here: its service,
 * an IAPConnector.Stub, and the results that its account and payment activities give. Items are those a run
 * registers with addItem; a payment answers unpaid unless a test's own call sets it paid. Not packaged into
 * the plug-in's jar.
 */
package com.sec.android.iap;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class IapApp extends IAPConnector.Stub {
    private final HashMap<String, ArrayList<String>> itemsByGroup = new HashMap<String, ArrayList<String>>();
    private final HashMap<String, ArrayList<String>> inboxByGroup = new HashMap<String, ArrayList<String>>();
    private boolean paid = false;

    public void addItem(String itemGroupId, String itemId) {
        listOf(itemsByGroup, itemGroupId).add(itemId);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public Bundle init(int mode) {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", 0);
        return result;
    }

    @Override
    public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum,
            String itemType) {
        ArrayList<String> items = new ArrayList<String>();
        // Every item registered for the group is listed, whatever mode, startNum, endNum or
        // itemType say; the IAP service this imitates returns only the items of the requested type
        // in the startNum to endNum range.
        for (String itemId : listOf(itemsByGroup, itemGroupId)) {
            items.add(json("itemId", itemId));
        }
        return list(items);
    }

    @Override
    public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum,
            String startDate, String endDate) {
        // startDate, endDate and the range are ignored, so every purchase that pay made for the
        // group comes back; the IAP service returns only the purchases within those bounds.
        return list(listOf(inboxByGroup, itemGroupId));
    }

    /** The result data of the account activity: signed in. */
    public Intent signIn() {
        return new Intent();
    }

    /** The result data of the payment activity that the plug-in started. */
    public Intent pay(Intent started) {
        Intent result = new Intent();
        String itemGroupId = started.getStringExtra("ITEM_GROUP_ID");
        String itemId = started.getStringExtra("ITEM_ID");
        result.putExtra("ITEM_ID", itemId);
        if (!listOf(itemsByGroup, itemGroupId).contains(itemId)) {
            return status(result, -1003, "Item not found", json("itemId", itemId));
        }
        if (!paid) {
            return status(result, -1104, "Payment not made", json("itemId", itemId));
        }
        String purchaseId = UUID.randomUUID().toString();
        String purchase = json("itemId", itemId, "paymentId", "PAY-" + System.currentTimeMillis(),
                "purchaseId", purchaseId,
                "purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                "verifyUrl", "https://iap.invalid/receipt?purchaseId=" + purchaseId);
        listOf(inboxByGroup, itemGroupId).add(purchase);
        return status(result, 0, "", purchase);
    }

    private static Intent status(Intent result, int code, String message, String resultObject) {
        result.putExtra("STATUS_CODE", code);
        result.putExtra("ERROR_STRING", message);
        result.putExtra("RESULT_OBJECT", resultObject);
        return result;
    }

    private static Bundle list(ArrayList<String> items) {
        Bundle result = new Bundle();
        result.putInt("STATUS_CODE", 0);
        result.putStringArrayList("RESULT_LIST", new ArrayList<String>(items));
        return result;
    }

    private static ArrayList<String> listOf(HashMap<String, ArrayList<String>> map, String key) {
        ArrayList<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(key, list);
        }
        return list;
    }

    private static String json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
