// Stands for the maker's AIDL interface com.paragon.Iservice.IRemoteService (registration of page-rendered callbacks).
// Same-process replacement: the Stub is a local Binder, only the members the app implements.
package com.paragon.Iservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

    void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
