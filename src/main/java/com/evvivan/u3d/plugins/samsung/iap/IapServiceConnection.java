/*
 * Receives the bind callbacks for the IAP service. It turns the binder into the connector stored
 * on the helper and tells the bind listener whether that connector is usable.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sec.android.iap.IAPConnector;

class IapServiceConnection
    implements ServiceConnection
{

    IapServiceConnection(IapHelper helper, ServiceBindListener listener)
    {
        super();
        this.helper = helper;
        this.listener = listener;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        helper.iapConnector = IAPConnector.Stub.asInterface(service);
        // The listener gets 0 when a connector was obtained and 2 otherwise. ServiceReadyCallback
        // moves on to the account check only for 0.
        if(helper.iapConnector != null && listener != null)
        {
            helper.serviceBound = true;
            listener.onBindResult(0);
        } else
        {
            helper.serviceBound = false;
            listener.onBindResult(2);
        }
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // Only the connector is cleared here; serviceBound is left unchanged.
        helper.iapConnector = null;
    }

    final IapHelper helper;
    private final ServiceBindListener listener;
}
