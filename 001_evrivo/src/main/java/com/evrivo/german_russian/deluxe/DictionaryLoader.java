/*
 * Opens the two direction bases from the package as paired sldDecoder engines and records in
 * ClientState which bases exist and which loaded. It then attaches the sound and morphology bases
 * read from the chosen storage folder and keeps all of it in one DictionaryBundle. load() must run
 * before getEngineBundle() returns anything, and a repeated load() first closes the previous
 * bundle through cancel(). When a base fails to open, failed is set, the word base is marked
 * missing and no bundle is built.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;

import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;

import java.io.File;

/**
 * Opens the bases (both directions from the package, sound and morphology from the storage folder) and wraps them
 * in a DictionaryBundle. Every caller runs it synchronously: load(), then getEngineBundle().
 */
public class DictionaryLoader {
    private Context context;
    private sldTranslatorListener listeners[];
    private sldDecoder first;
    private sldDecoder second;
    private DictionaryBundle bundle;
    private boolean failed;

    public DictionaryLoader(Context context, sldTranslatorListener listeners[]) {
        this.context = context;
        this.listeners = listeners;
    }

    /**
     * @param storage 1 = the SD card (if there is one), otherwise the phone memory
     * @return the folder that holds the downloaded base files
     */
    public static String resolveDataDir(Context context, int storage) {
        // Only storage 1 asks for the external app folder; when that is null, or when storage is
        // any other value, the internal files folder is used.
        File dir = storage == 1 ? context.getExternalFilesDir(null) : null;
        if (dir == null)
            dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    /**
     * Each decoder gets its base file name from the string resource keyId and shares the current
     * listeners.
     */
    private sldDecoder open(int keyId) throws sldExceptionResource {
        sldDecoder decoder = new sldDecoder();
        decoder.open("", context.getString(keyId), listeners, new sldPRCBundle(context));
        return decoder;
    }

    public final void load() {
        // Closes the bundle of any earlier load so its bases are released before new ones are
        // opened.
        cancel();
        try {
            first = open(R.string.first_base_filename);
            second = open(R.string.second_base_filename);
        } catch (sldExceptionResource e) {
            e.printStackTrace();
            failed = true;
            ClientState.setWordBase(false);
            return;
        }
        failed = false;
        // The two decoders are linked both ways, first to second and second to first.
        first.setPair(second);
        second.setPair(first);
        ClientState.setWordBase(true);
        ClientState.setWordListLoaded(true);
        ClientState.setDictionaryLoaded(true);
        // Sound and morphology count as present when their resource name is non-empty; whether the
        // files are really there is checked below through isAvailable() and isReady().
        ClientState.setSoundBase(context.getString(R.string.sound_prefix_1).length() > 0);
        ClientState.setMorphBase(context.getString(R.string.first_morphology_filename).length() > 0);

        // Sound files are looked up in the folder of the storage saved for sound, which may differ
        // from the morphology folder.
        Sound sound = new Sound(context, resolveDataDir(context, ClientState.getStorageSound()), first);
        ClientState.setSoundLoaded(sound.getBase().isAvailable());

        Morphology morphology = new Morphology(resolveDataDir(context, ClientState.getStorageMorph()),
                context.getString(R.string.first_morphology_filename),
                context.getString(R.string.second_morphology_filename), listeners);
        ClientState.setActive(morphology.getBase().isReady());

        // Only the first decoder goes into the bundle; the second is reached through getEngine
        // with any type other than 0.
        bundle = new DictionaryBundle(first, null, sound, morphology);
    }

    public final void cancel() {
        if (bundle != null) {
            bundle.close();
            bundle = null;
        }
    }

    public final void setListeners(sldTranslatorListener listeners[]) {
        this.listeners = listeners;
    }

    public final boolean getFailed() {
        return failed;
    }

    public final DictionaryBundle getEngineBundle() {
        return bundle;
    }

    public final boolean isFirstLaunch() {
        // True only while the start preferences hold no versionCode.
        return Start.getStartPreferences(context).getInt("versionCode", -1) == -1;
    }

    public final sldDecoder getEngine(int type) {
        return type == 0 ? first : second;
    }
}
