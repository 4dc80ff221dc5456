/*
 * Receiver for an ordered broadcast that takes a list of language strings from the result extras,
 * under a key chosen by the caller. It does not process the list itself; it puts the list into a
 * Handler message under "lang", so the handler deals with it on its own thread.
 */
package com.evrivo.german_russian.deluxe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class LanguageBroadcastReceiver extends BroadcastReceiver {
    final WidgetBtnSpeak speaker;
    final String extrasKey;
    final Handler handler;

    LanguageBroadcastReceiver(WidgetBtnSpeak instance, String extrasKey, Handler handler) {
        speaker = instance;
        this.extrasKey = extrasKey;
        this.handler = handler;
    }

    @Override public final void onReceive(Context context, Intent intent) {
        // Passing false means no bundle is created when the broadcast produced none, so in that
        // case no message is sent.
        Bundle exts = getResultExtras(false);
        if (exts != null) {
            ArrayList<String> languages = exts.getStringArrayList(extrasKey);
            Message msg = handler.obtainMessage();
            // Clearing leaves "lang" as the only entry in the message data; languages may be null
            // if the key was absent.
            msg.getData().clear();
            msg.getData().putStringArrayList("lang", languages);
            handler.sendMessage(msg);
        }
    }
};
