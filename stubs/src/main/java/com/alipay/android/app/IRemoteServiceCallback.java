// Stand-in for the Alipay wallet's AIDL callback interface (the app implements it through Stub).
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    int getVersion() throws RemoteException;

    void payEnd(boolean success, String uninstallPackage) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    void r03(String arg0, String arg1, Map arg2) throws RemoteException;

    /**
     * This Stub has no onTransact, so incoming binder calls never reach the methods, unlike an
     * AIDL-generated Stub.
     */
    abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
