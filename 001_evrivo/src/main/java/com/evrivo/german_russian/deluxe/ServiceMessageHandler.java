/*
 * Handles the remote service's page and sound work on the looper it is given. Message 1 renders
 * the page for service.uri and then posts message 2. Message 2 notifies every registered callback
 * through the RemoteCallbackList broadcast. Message 3 saves one dictionary sound to a file
 * described in the message data, and other codes are ignored.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.io.File;

final class ServiceMessageHandler extends Handler {
    final RemoteEvriVoService service;

    public ServiceMessageHandler(final RemoteEvriVoService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1: {
                service.renderPage(service.uri);
                // The broadcast is posted only after rendering finishes, so callbacks are told
                // once the page is ready.
                sendMessage(obtainMessage(2));
                break;
            }

            case 2: {
                // beginBroadcast must always be paired with finishBroadcast, and only one
                // broadcast can run on the list at a time; N is the number of callbacks captured
                // for this broadcast.
                final int N = service.callbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        // Every callback receives the same fixed arguments, "dd" and false.
                        service.callbacks.getBroadcastItem(i).onPageRendered("dd", false);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                    }
                }
                service.callbacks.finishBroadcast();
                break;
            }

            case 3: {
                // getData never returns null, so missing keys read as 0 for the ids and null for
                // the file path.
                final int dictId = msg.getData().getInt("dictId");
                final int soundId = msg.getData().getInt("soundId");
                final String fileStr = msg.getData().getString("fileStr");

                final Dictionary dictionary = RemoteEvriVoService.dictionaries.getDictionaryById(dictId);
                dictionary.saveSoundData(soundId, new File(fileStr));
                break;
            }
        }
    }
}
