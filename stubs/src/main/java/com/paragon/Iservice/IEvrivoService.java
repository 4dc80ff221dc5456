// Stands for the maker's AIDL interface com.paragon.Iservice.IEvrivoService (the dictionary's bound service API).
// Same-process replacement: the Stub is a local Binder, only the members the app implements.
package com.paragon.Iservice;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEvrivoService extends IInterface {

    int getCurrentDictId() throws RemoteException;

    int getWordFrequency(int wordId, int dictId) throws RemoteException;

    String getHtml(Uri uri, boolean main) throws RemoteException;

    void loadUri(Uri uri) throws RemoteException;

    boolean loadSound(String fileStr, int id, int dictId) throws RemoteException;

    int getSecondaryDictId() throws RemoteException;

    int getWordIdFromUri(Uri uri) throws RemoteException;

    boolean isRegistered() throws RemoteException;

    abstract class Stub extends Binder implements IEvrivoService {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
