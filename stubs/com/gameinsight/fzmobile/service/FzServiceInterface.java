// Funzay SDK stand-in (Game Insight): the binder interface of FzService (same process).
package com.gameinsight.fzmobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface FzServiceInterface extends IInterface {
    boolean isLoggedIn() throws RemoteException;

    abstract class Stub extends Binder implements FzServiceInterface {
        private static final String DESCRIPTOR = "com.gameinsight.fzmobile.service.FzServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FzServiceInterface asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps it in a
            // proxy instead.
            return binder == null ? null : (FzServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
