/*
 * Handles, on the UI thread, the results of the purchase and account activities that IapHelper
 * starts. For a purchase it reads the item id, status, error string and result JSON from the
 * Intent extras and builds a PurchaseInfo. It then calls the listener's success, failure or cancel
 * method with the tag stored for that item, and may start server verification. For the account
 * activity it rebinds the service on success or reports the cancellation to the plugin.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class ResultHandler
    implements Runnable
{

    ResultHandler(IapHelper helper, int requestCode, Intent data, int resultCode)
    {
        super();
        this.helper = helper;
        this.requestCode = requestCode;
        this.data = data;
        this.resultCode = resultCode;
    }

    public void run()
    {
        if(requestCode == IapHelper.REQUEST_PURCHASE)
        {
            // Cleared first, even when the Intent has no extras and nothing else happens.
            helper.purchasePending = false;
            if(data != null && data.getExtras() != null)
            {
                Bundle bundle = data.getExtras();
                if(helper.pendingPurchase != null)
                {
                    // The pending request is dropped as soon as a purchase result with extras
                    // arrives.
                    helper.pendingPurchase = null;
                }
                String itemId = bundle.getString("ITEM_ID");
                if(itemId == null)
                {
                    itemId = "";
                }
                // Tag lookup uses the item id from the extras, or "" when absent. With no stored
                // entry the tag is null.
                String tag = helper.pendingItemTags.get(itemId);
                int statusCode = bundle.getInt("STATUS_CODE");
                String message = bundle.getString("ERROR_STRING");
                String jsonStr = bundle.getString("RESULT_OBJECT");
                PurchaseInfo purchaseData = null;
                if(jsonStr != null)
                {
                    purchaseData = new PurchaseInfo(jsonStr);
                    // itemId is never null here. The extras' item id fills in a result object that
                    // carries none.
                    if(itemId != null && (purchaseData.getItemId() == null || purchaseData.getItemId().length() == 0))
                    {
                        purchaseData.setItemId(itemId);
                    }
                }
                // RESULT_OK with status 0 is a success. RESULT_OK with any other status is a
                // failure carrying that status. RESULT_CANCELED is a cancel, and other result
                // codes call no listener.
                if(resultCode == Activity.RESULT_OK)
                {
                    if(statusCode == 0)
                    {
                        if(helper.purchaseCallback != null)
                        {
                            helper.purchaseCallback.onSuccess(purchaseData, tag);
                        }
                        // Server verification runs only when a non-empty verifyUrl was configured.
                        // VerifyTask gets the raw result JSON and the purchase's own verify URL,
                        // or "" when it has none.
                        if(helper.verifyUrl != null && helper.verifyUrl.length() > 0)
                        {
                            String verifyUrl = purchaseData.getVerifyUrl() != null ? purchaseData.getVerifyUrl() : "";
                            VerifyTask verifyTask = new VerifyTask(helper);
                            verifyTask.execute(new String[] {
                                jsonStr, verifyUrl
                            });
                        }
                    } else
                    {
                        IapError error = new IapError();
                        error.setCode(statusCode);
                        error.setMessage(message);
                        if(helper.purchaseCallback != null)
                        {
                            helper.purchaseCallback.onFailure(purchaseData, tag, error);
                        }
                    }
                } else
                if(resultCode == Activity.RESULT_CANCELED && helper.purchaseCallback != null)
                {
                    helper.purchaseCallback.onCancel(purchaseData, tag);
                }
                // The stored tag is removed only if one was found, after the callbacks have used
                // it.
                if(tag != null)
                {
                    helper.pendingItemTags.remove(itemId);
                }
            }
        } else
        if(requestCode == IapHelper.REQUEST_ACCOUNT)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                if(!helper.accountFlowActive)
                {
                    helper.accountFlowActive = true;
                }
                // ServiceReadyCallback runs only when a new bind starts, because bindIapService
                // does nothing while serviceBound is true.
                helper.bindIapService(new ServiceReadyCallback(this));
            } else
            if(resultCode == Activity.RESULT_CANCELED)
            {
                // A cancelled account activity ends the flow. It reports ERROR_USER_CANCELLED to
                // both init and support and turns any pending purchase into a cancellation notice.
                helper.accountFlowActive = false;
                IapPlugin.getInstance().reportInitResult(false, IapHelper.ERROR_USER_CANCELLED);
                IapPlugin.getInstance().reportSupportResult(false, IapHelper.ERROR_USER_CANCELLED);
                if(helper.pendingPurchase != null)
                {
                    IapPlugin.getInstance().notifyPurchaseCancelled(helper.pendingPurchase.itemId);
                    helper.pendingPurchase = null;
                }
            }
        }
    }

    /**
     * Package-visible so ServiceReadyCallback can reach the helper.
     */
    final IapHelper helper;
    private final int requestCode;
    private final Intent data;
    private final int resultCode;
}
