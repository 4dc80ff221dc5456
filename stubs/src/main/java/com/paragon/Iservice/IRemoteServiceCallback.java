// Stands for the maker's AIDL interface com.paragon.Iservice.IRemoteServiceCallback, implemented by client apps
// to hear that a page was rendered. Same-process replacement: the Stub is a local Binder.
package com.paragon.Iservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

    void onPageRendered(String page, boolean alt) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
