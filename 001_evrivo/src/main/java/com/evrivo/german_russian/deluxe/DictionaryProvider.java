/*
 * Serves dictionary articles through a content provider: the query URI names the dictionary by its
 * last path segment and the word by its id parameter, and the result is a cursor with at most one
 * row of _id, html and text. The dictionaries are loaded into a static bundle on creation, or on a
 * query that finds the bundle null, along with translation listeners, client preferences and the
 * screen width. The same setup starts a handler on a background thread and registers a media
 * mount/eject receiver. A query looks up the item, makes it the current word in ClientState and
 * copies the rendered HTML and plain text from ClientState.translation. Insert, update and delete
 * change nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.WindowManager;

import com.evrivo.engine.sldTranslatorListener;

import java.util.HashMap;

/**
 * Looks up a dictionary entry by the dictionary id (last path segment) and
 * the word index (query parameter "id").
 */
public class DictionaryProvider extends ContentProvider {
    private static DictionaryBundle dictionaries;
    /**
     * Static, yet each constructor call replaces it with a newly started thread.
     */
    private static HandlerThread workerThread;
    public static String AUTHORITY = "com.evrivo.german_russian.deluxe.dict";
    private sldTranslatorListener[] translatorListeners;
    private BroadcastReceiver mediaReceiver;
    private volatile DictionaryProviderHandler handler;
    private volatile Looper looper;
    private static final UriMatcher uriMatcher;
    private static final String[] columns = new String[] { BaseColumns._ID,
            "html",
            "text"
    };
    /**
     * A query whose URI is a key in this map returns an empty cursor.
     */
    private static HashMap seenUris;
    private DictionaryProviderTranslation dictionaryListener;

    static {
        // Both the bare dict path and dict/ followed by any segment map to code 0, the only code
        // registered.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "dict", 0);
        uriMatcher.addURI(AUTHORITY, "dict" + "/*", 0);
        seenUris = new HashMap();
    }

    public DictionaryProvider() {
        super();
        workerThread = new HandlerThread("ServiceCacheWord");
        workerThread.start();
        mediaReceiver = null;
    }

    /**
     * Finds the item's dictionary by id in the static bundle and reapplies the item's filter state
     * to it; a null item gives null. The bundle must already be loaded.
     */
    public static Dictionary getDictionary(WordItem current) {
        Dictionary answer = null;

        if (current == null) {
            answer = null;
        } else {
            answer = dictionaries.getDictionaryById(current.getDictId());
            answer.restoreFilterState(current);
        }

        return answer;
    }

    /**
     * Closes any bundle already loaded before building a new one. The provider's translation
     * listener fills slots 0 and 2, and the help page listener fills slot 1.
     */
    final void initDictionaries() {
        if (dictionaries != null)
            dictionaries.close();
        dictionaryListener = new DictionaryProviderTranslation(this,
                getContext());
        translatorListeners = new sldTranslatorListener[3];
        translatorListeners[0] = dictionaryListener;
        translatorListeners[1] = new HelpPageTranslation(getContext());
        translatorListeners[2] = dictionaryListener;

        // Preferences, screen width and phonetic rendering are set up only while ClientState is
        // not busy.
        if (!ClientState.isBusy()) {
            ClientState.loadPreferences(Start
                    .getStartPreferences(getContext()));

            WindowManager mWindowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = mWindowManager.getDefaultDisplay().getWidth();
            ClientState.setScreenWidth(width);

            PhoneticRenderer.init(getContext());
        }

        DictionaryLoader dictionaryLoader = new DictionaryLoader(getContext(),
                translatorListeners);
        dictionaryLoader.load();
        dictionaries = dictionaryLoader.getEngineBundle();
    }

    /**
     * The handler runs on the worker thread's looper; the media receiver is registered only while
     * its field is still null.
     */
    private void initialize() {
        initDictionaries();

        looper = workerThread.getLooper();
        handler = new DictionaryProviderHandler(this, looper);

        if (mediaReceiver == null) {
            mediaReceiver = new MediaReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount and eject broadcasts carry file URIs, so the filter needs this scheme to
            // match them.
            intentFilter.addDataScheme("file");
            getContext().registerReceiver(mediaReceiver, intentFilter);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.paragon.dcit";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        initialize();
        return true;
    }

    /**
     * Synchronized, so on this provider only one query at a time sets the current word and reads
     * the translation.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (dictionaries == null) {
            initialize();
        }
        MatrixCursor cursor = null;

        switch (uriMatcher.match(uri)) {
            case 0:
                cursor = new MatrixCursor(columns);
                do {
                    if (dictionaries == null) {
                        break;
                    }
                    if (uri == null) {
                        break;
                    }
                    if (seenUris.containsKey(uri)) {
                        break;
                    }
                    if (dictionaries == null) {
                        break;
                    }

                    String path = uri.getLastPathSegment();
                    String idParam = uri.getQueryParameter("id");
                    // Example: dict/3?id=42 looks up word 42 in dictionary 3; missing or
                    // non-numeric parts leave the cursor empty.
                    if (path == null || idParam == null) {
                        break;
                    }
                    int dictId;
                    int wordIndex;
                    try {
                        dictId = Integer.parseInt(path);
                        wordIndex = Integer.parseInt(idParam);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    Dictionary dictionary = dictionaries.getDictionaryById(dictId);
                    if (dictionary == null) {
                        break;
                    }
                    // A null key makes lookup use wordIndex directly and read the word text from
                    // the engine.
                    WordItem dItem = dictionary.lookup(null, wordIndex, false);
                    if (dItem == null) {
                        break;
                    }
                    // Morphology is switched off before the item becomes current; the html and
                    // text columns then come from ClientState.translation.
                    dItem.setMorphoEnabled(false);
                    ClientState.setCurrentWord(dItem);
                    // Any exception while reading the alternate form or the translation leaves the
                    // cursor without a row.
                    try {
                        dictionary.getWordAlternate(wordIndex);
                        cursor.addRow(new Object[] { wordIndex, ClientState.translation.getHtml(), ClientState.translation.getPlainText() });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (false);
                break;
            case 1:
                if (uri.getPathSegments().size() > 1) {
                    uri.getLastPathSegment();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
