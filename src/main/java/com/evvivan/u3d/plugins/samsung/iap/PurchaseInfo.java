/*
 * Parses one purchase JSON entry into its fields and keeps the raw text, which the success message
 * and the verify request carry.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseInfo {
    private final String purchaseData;
    private String itemId = null;
    private String paymentId = null;
    private String purchaseId = null;
    private String purchaseDate = null;
    private String verifyUrl = null;

    PurchaseInfo(String json) {
        // The raw text is stored before parsing, so it survives even if parsing fails.
        purchaseData = json;
        try {
            JSONObject object = new JSONObject(json);
            // optString returns an empty string for a missing key, so after a good parse the
            // fields are empty rather than null; they stay null only when the JSON itself is
            // invalid.
            itemId = object.optString("itemId");
            paymentId = object.optString("paymentId");
            purchaseId = object.optString("purchaseId");
            purchaseDate = object.optString("purchaseDate");
            verifyUrl = object.optString("verifyUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getItemId() {
        return itemId;
    }

    void setItemId(String itemId) {
        this.itemId = itemId;
    }

    String getPaymentId() {
        return paymentId;
    }

    String getPurchaseId() {
        return purchaseId;
    }

    String getPurchaseDate() {
        return purchaseDate;
    }

    String getVerifyUrl() {
        return verifyUrl;
    }

    String getPurchaseData() {
        return purchaseData;
    }
}
