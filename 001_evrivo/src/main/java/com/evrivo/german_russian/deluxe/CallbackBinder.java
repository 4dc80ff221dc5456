package com.evrivo.german_russian.deluxe;

import android.os.RemoteException;

import com.paragon.Iservice.IRemoteService;
import com.paragon.Iservice.IRemoteServiceCallback;

final class CallbackBinder extends IRemoteService.Stub {
    final RemoteEvriVoService service;

    CallbackBinder(final RemoteEvriVoService service) {
        super();
        this.service = service;
    }

    /**
     * Register a callback.
     *
     * @param callback The interface to register.
     */
    @Override
    public final void registerCallback(final IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null)
            service.callbacks.register(callback);
    }

    /**
     * Remove a previously registered callback.
     *
     * @param callback The interface to remove.
     */
    @Override
    public final void unregisterCallback(final IRemoteServiceCallback callback) throws RemoteException {
        if (callback != null)
            service.callbacks.unregister(callback);
    }
}
