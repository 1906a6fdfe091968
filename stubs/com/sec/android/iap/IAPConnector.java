/*
 * Stand-in for the IAP app's service interface, written from the plug-in's calls; the game provides the real
 * one. Stub is the Binder that a service implements; asInterface hands back the service of a binder in this
 * process. Not packaged into the plug-in's jar.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPConnector extends IInterface {

    Bundle init(int mode) throws RemoteException;

    Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum,
            String itemType) throws RemoteException;

    Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate,
            String endDate) throws RemoteException;

    abstract class Stub extends Binder implements IAPConnector {
        private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAPConnector asInterface(IBinder binder) {
            return binder == null ? null : (IAPConnector) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
