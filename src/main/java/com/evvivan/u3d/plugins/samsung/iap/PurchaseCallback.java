/*
 * Turns purchase listener events into plugin notifications. On success it gathers item id, tag,
 * package name, purchase date, ids and raw purchase data, plus a URL-encoded extra-info string. On
 * failure it chooses a notification from the error code; a cancel becomes a cancellation notice.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import java.net.URLEncoder;

import org.json.JSONObject;

final class PurchaseCallback implements PurchaseListener {
    final IapPlugin plugin;

    PurchaseCallback(IapPlugin plugin) {
        super();
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(PurchaseInfo purchase, String tag) {
        if (purchase != null) {
            // Null item id and tag become "" so the notification gets non-null strings.
            String itemId = purchase.getItemId() == null ? "" : purchase.getItemId();
            String payload = tag == null ? "" : tag;

            String packageName = "";
            try {
                packageName = plugin.activity.getPackageName();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Falls back to "" when getPackageName throws or returns null.
            if (packageName == null) {
                packageName = "";
            }
            String purchaseDate = purchase.getPurchaseDate();
            String purchaseData = purchase.getPurchaseData() == null ? "" : purchase.getPurchaseData();
            // Builds a JSON-like text with unquoted keys and values quoted by JSONObject.quote,
            // which yields "" for null. Purchase data "x" and verify URL "u" give
            // {purchaseData:"x",verifyUrl:"u"}. If URL encoding throws, the unencoded text is
            // sent.
            String extraInfo = "{purchaseData:" + JSONObject.quote(purchaseData) + ",verifyUrl:"
                    + JSONObject.quote(purchase.getVerifyUrl()) + "}";
            try {
                extraInfo = URLEncoder.encode(extraInfo, "utf-8");
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }

            plugin.notifyPurchaseSucceeded(itemId, purchase.getPaymentId(), purchase.getPurchaseId(), purchaseDate, 0, packageName, purchaseData, payload, extraInfo);
        }
    }

    @Override
    public void onFailure(PurchaseInfo purchase, String tag, IapError error) {
        // Without an error object nothing is reported.
        if (error == null) {
            return;
        }
        // Only a null purchase gives ""; a purchase with a null item id passes null on.
        String itemId = purchase == null ? "" : purchase.getItemId();
        // Status code 1 is treated as a user cancel. Codes without a case, such as -1104, are sent
        // as their decimal string, "-1104".
        switch (error.getCode()) {
            case 1:
                plugin.notifyPurchaseCancelled(itemId);
                break;

            case IapHelper.ERROR_ITEM_MISSING:
                plugin.notifyItemMissing(itemId);
                break;

            case IapHelper.ERROR_ACCOUNT_NOT_READY:
                plugin.notifyAccountNotReady(itemId);
                break;

            default:
                plugin.notifyPurchaseFailed(itemId, String.valueOf(error.getCode()));
                break;
        }
    }

    @Override
    public void onCancel(PurchaseInfo purchase, String tag) {
        // Either a null purchase or a null item id yields "".
        String itemId = purchase == null || purchase.getItemId() == null ? "" : purchase.getItemId();
        plugin.notifyPurchaseCancelled(itemId);
    }
}
