package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Reports the outcome of one purchase, with the tag the caller attached and, on failure, the
 * error.
 */
interface PurchaseListener {
    void onSuccess(PurchaseInfo purchase, String tag);

    void onFailure(PurchaseInfo purchase, String tag, IapError error);

    void onCancel(PurchaseInfo purchase, String tag);
}
