/*
 * Bind listener used after the account activity returns OK. Result 0 moves on to the helper's
 * account check. Any other result reports init and support failure with code 2 and fails a pending
 * purchase with a not-supported message, clearing it.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class ServiceReadyCallback
    implements ServiceBindListener
{

    ServiceReadyCallback(ResultHandler handler)
    {
        super();
        this.handler = handler;
    }

    @Override
    public void onBindResult(int result)
    {
        if(result == 0)
        {
            handler.helper.runAccountCheck();
        } else
        {
            IapPlugin.getInstance().reportInitResult(false, 2);
            IapPlugin.getInstance().reportSupportResult(false, 2);
            if(handler.helper.pendingPurchase != null)
            {
                IapPlugin.getInstance().notifyPurchaseFailed(handler.helper.pendingPurchase.itemId, "IAP is not supported.");
                handler.helper.pendingPurchase = null;
            }
        }
    }

    final ResultHandler handler;
}
