/*
 * Answers intent requests on a background thread. onCreate loads the dictionaries synchronously,
 * then starts a HandlerThread and a ServiceMessageHandler on its looper. onStartCommand turns each
 * intent into a message for that handler, and onDestroy quits the thread and closes the
 * dictionaries. The handler exists only after loading, and requests are dropped while no
 * dictionary bundle exists.
 */
package com.evrivo.german_russian.deluxe.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.Dictionary;
import com.evrivo.german_russian.deluxe.DictionaryBundle;
import com.evrivo.german_russian.deluxe.DictionaryLoader;
import com.evrivo.german_russian.deluxe.HelpPageTranslation;
import com.evrivo.german_russian.deluxe.Translation;

import java.util.Arrays;
import java.util.Locale;

/**
 * The intent API: another app starts the service with one of the request actions and the extras
 * dictId, dir, wordId, word, type and action (its reply action); the answer is a broadcast to the reply action.
 */
public class EvrivoService extends Service {
    public static final String ACTION_GET_DICTIONARIES = "com.evrivo.german_russian.deluxe.GET_DICTIONARIES";
    public static final String ACTION_GET_TRANSLATION = "com.evrivo.german_russian.deluxe.GET_TRANSLATION";
    public static final String ACTION_GET_WORD = "com.evrivo.german_russian.deluxe.GET_WORD";
    public static final String ACTION_GET_TRANSLATION_IDS = "com.evrivo.german_russian.deluxe.GET_TRANSLATION_IDS";
    public static final String ACTION_RESPONSE = "com.evrivo.german_russian.deluxe.RESPONSE";

    // index = the message the handler answers
    private static final String[] requests = {null, ACTION_GET_DICTIONARIES, ACTION_GET_TRANSLATION, null,
            ACTION_GET_WORD, ACTION_GET_TRANSLATION_IDS};

    DictionaryBundle dictionaryManager;
    Dictionary currentDictionary;
    Translation entryFormatter;
    private HandlerThread thread;
    private volatile ServiceMessageHandler handler;

    /**
     * Replies go to the caller's own action when it gave one, otherwise to ACTION_RESPONSE.
     */
    static String getResponseAction(String action) {
        return action != null ? action : ACTION_RESPONSE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The formatter reads currentDictionary at each call, so it uses whatever dictionary that
        // field holds when a translation is built.
        entryFormatter = new Translation(this) {
            @Override
            protected Dictionary getDictionary() {
                return currentDictionary;
            }
        };
        // The same formatter fills the first and third listener slots, with a help-page
        // translation between them.
        sldTranslatorListener[] listeners = new sldTranslatorListener[]{entryFormatter, new HelpPageTranslation(this), entryFormatter};
        DictionaryLoader s = new DictionaryLoader(this, listeners);
        s.load();
        dictionaryManager = s.getEngineBundle();
        thread = new HandlerThread("EvrivoService");
        thread.start();
        handler = new ServiceMessageHandler(this, thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && dictionaryManager != null) {
            // The action's place in requests becomes the message code, so ACTION_GET_WORD gives 4.
            // An unknown action gives -1, which is clamped to 0, and a null action matches the
            // null at index 0.
            Message msg = handler.obtainMessage(Math.max(Arrays.asList(requests).indexOf(intent.getAction()), 0));
            Bundle data = new Bundle();
            // Both ids default to -1, and putAll overwrites them when the caller sent those
            // extras.
            data.putInt("dictId", -1);
            data.putInt("wordId", -1);
            if (intent.getExtras() != null) {
                data.putAll(intent.getExtras());
            }
            msg.setData(data);
            // The device language code, such as "de", travels with the message.
            msg.obj = Locale.getDefault().getLanguage();
            handler.sendMessage(msg);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops the messages still queued before the dictionaries are closed.
        thread.quit();
        if (dictionaryManager != null) {
            dictionaryManager.close();
        }
    }
}
