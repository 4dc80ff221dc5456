/*
 * Checks the app's three content providers through the ContentResolver: the dictionary provider
 * keyed by dictionary id and entry id, the search-suggestion provider, and the widget provider. It
 * also checks that media eject and mount broadcasts close and reopen the providers' sound base.
 * Each test starts from the application Robolectric creates and the bases setUp places in storage.
 * Registration is switched on with RegistrationHandler.setEntry. Tests that need a provider to see
 * that change first build a fresh instance with Robolectric.setupContentProvider, as a new process
 * would.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.evrivo.german_russian.deluxe.widget.Hex;
import com.evrivo.german_russian.deluxe.widget.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;


@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Dictionary id of the German-Russian direction, as the providers take it in URI paths and
     * intent extras. The tests expect 808465477 for the Russian-German direction.
     */
    private static final int GERMAN_RUSSIAN = 808465478;

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // the sound and morphology bases as LoadBase leaves them in the storage folder
        Bases.download(app);
    }

    /**
     * Builds a URI of the form dict/<dictId>?id=<entryId> from the caller's string, so malformed
     * pieces can be passed unchanged to test refusals.
     */
    private Cursor entry(String dictAndId) {
        return resolver.query(Uri.parse("content://com.evrivo.german_russian.deluxe.dict/dict/" + dictAndId), null, null, null, null);
    }

    @Test
    public void dictionaryProviderAnswersTheEntryOfAnId() {
        // Before registration a row still comes back, but its html carries the registration link
        // instead of the article.
        Cursor locked = entry(GERMAN_RUSSIAN + "?id=0");
        assertTrue(locked.moveToFirst());
        assertTrue(locked.getString(locked.getColumnIndex("html")).contains("http://Registration/"));

        // Once entry 1 is registered for this dictionary, the same query answers the article.
        // Column 0 holds the requested id 0, and the text begins with the headword.
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        Cursor row = entry(GERMAN_RUSSIAN + "?id=0");
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(0));
        assertTrue(row.getString(row.getColumnIndex("text")).startsWith("Apfel"));
        assertTrue(row.getString(row.getColumnIndex("html")).contains("яблоко"));
    }

    @Test
    public void dictionaryProviderAnswersNothingForABadRequest() {
        // Each bad request yields an empty cursor rather than an exception: an unknown dictionary
        // id, a non-numeric entry id, and a missing id parameter.
        assertEquals(0, entry("999?id=0").getCount());
        assertEquals(0, entry(GERMAN_RUSSIAN + "?id=x").getCount());
        assertEquals(0, entry(String.valueOf(GERMAN_RUSSIAN)).getCount());
        // A path outside dict/ is handled differently: the provider throws
        // IllegalArgumentException, so reaching the next line means the URI was wrongly accepted.
        try {
            resolver.query(Uri.parse("content://com.evrivo.german_russian.deluxe.dict/words"), null, null, null, null);
            throw new AssertionError("unknown uri answered");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * The query text becomes the last path segment of a search_suggest_query URI, the form the
     * platform search UI uses.
     */
    private Cursor suggestions(String query) {
        return resolver.query(Uri.parse("content://com.evrivo.german_russian.deluxe/search_suggest_query/" + query), null, null, null, null);
    }

    @Test
    public void searchSuggestionsOpenTheWordInStart() throws InterruptedException {
        // The prefix "hau" matches exactly one word, shown as the headword with its direction in
        // parentheses.
        Cursor haus = suggestions("hau");
        assertEquals(1, haus.getCount());
        haus.moveToFirst();
        assertEquals("Haus (German-Russian)", haus.getString(haus.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // unregistered: the word and its direction, no translation
        assertEquals("", haus.getString(haus.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        // A Cyrillic prefix is answered from the Russian-German dictionary, so the row's data id
        // carries that dictionary's id rather than GERMAN_RUSSIAN.
        Cursor dom = suggestions("до");
        assertTrue(dom.moveToFirst());
        assertEquals("808465477", dom.getString(dom.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));

        // the search UI sends the picked row to the searchable activity as data/id
        Uri picked = Uri.parse(haus.getString(haus.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/"
                + haus.getString(haus.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        // Start receives the picked suggestion as an ACTION_VIEW intent whose data ends in the id.
        // It is expected to forward it to TranslateActivity once loading finishes.
        Start start = Robolectric.buildActivity(Start.class, new Intent(Intent.ACTION_VIEW, picked)).setup().get();
        // Polls at most 2000 times with 25 ms sleeps, about 50 seconds. Idling the main looper
        // each round delivers what the loading threads post.
        for (int i = 0; i < 2000 && start.widgets == null; i++) { // the screen is built once the bases are loaded
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The word and dictionary id must arrive as extras of an intent started for result, not as
        // the raw URI.
        Intent opened = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(TranslateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Haus", opened.getStringExtra("word"));
        assertEquals(GERMAN_RUSSIAN, opened.getIntExtra("dictId", 0));

        // registered: a provider started afterwards (a new process) suggests the translation
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        // The provider built here must add a translation containing "дом" as text 2, whereas the
        // earlier instance answered an empty text 2.
        Robolectric.setupContentProvider(SearchProvider.class, SearchProvider.authority);
        Cursor registered = suggestions("hau");
        assertTrue(registered.moveToFirst());
        assertTrue(registered.getString(registered.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)).contains("дом"));
    }

    private Cursor widgetWord(String path) {
        return resolver.query(Uri.parse("content://com.evrivo.german_russian.deluxe.widget/" + path), null, null, null, null);
    }

    @Test
    public void widgetProviderAnswersARandomWordWithItsDefinition() {
        // The widget URI carries only the dictionary id. The row's dict_uri column must end in
        // that same id.
        Cursor word = widgetWord(String.valueOf(GERMAN_RUSSIAN));
        assertTrue(word.moveToFirst());
        assertTrue(word.getString(word.getColumnIndex("title")).length() > 0);
        Uri uri = Uri.parse(word.getString(word.getColumnIndex("dict_uri")));
        assertEquals(String.valueOf(GERMAN_RUSSIAN), uri.getLastPathSegment());
        // unregistered: no article text
        assertEquals("", definition(word));

        // registered: a provider started afterwards (a new process) answers the translation without its headword
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        Robolectric.setupContentProvider(WidgetProvider.class, "com.evrivo.german_russian.deluxe.widget");
        Cursor registered = widgetWord(String.valueOf(GERMAN_RUSSIAN));
        assertTrue(registered.moveToFirst());
        String definition = definition(registered);
        // After registration the definition is non-empty and does not start with the title, so the
        // headword has been left out of the article text.
        assertTrue(definition.length() > 0 && !definition.startsWith(registered.getString(registered.getColumnIndex("title"))));

        // no dictionary in the path: the active direction of the app
        app.getSharedPreferences("PREFS_STATE", Context.MODE_PRIVATE).edit().putString("ActiveDirection", "russ-germ").commit();
        Cursor active = widgetWord("");
        assertTrue(active.moveToFirst());
        assertEquals("808465477", Uri.parse(active.getString(active.getColumnIndex("dict_uri"))).getLastPathSegment());

        // An unknown id gives an empty cursor whose first column is named "failure".
        Cursor nothing = widgetWord("999");
        assertEquals(0, nothing.getCount());
        assertEquals("failure", nothing.getColumnName(0));
    }

    /**
     * The definition column holds a hex string of a marshalled Parcel. It is decoded to bytes and
     * unmarshalled. The Parcel is rewound to position 0, because unmarshall leaves it at the end,
     * then read back with TextUtils' CharSequence creator and recycled.
     */
    private static String definition(Cursor word) {
        byte[] bytes = Hex.decode(word.getString(word.getColumnIndex("definition")));
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        CharSequence definition = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return definition.toString();
    }

    @Test
    public void mediaEventsReopenTheProvidersBasesWithWhatIsThere() throws Exception {
        // This first query opens the provider's bases, so the sound base reports loaded before the
        // eject.
        assertEquals(1, entry(GERMAN_RUSSIAN + "?id=0").getCount());
        assertTrue(ClientState.isSoundLoaded());
        // Reads the provider's private static dictionaries field by reflection, to keep the
        // Dictionary object opened before the eject. Later the test checks that this very object
        // was closed.
        Dictionary before = ReflectionHelpers.<DictionaryBundle>getStaticField(DictionaryProvider.class, "dictionaries").getDictionaryById(GERMAN_RUSSIAN);
        int haus = before.lookup("Haus", -1, false).getSoundId();
        assertNotNull(before.getSound(haus));
        // Moving the sound file out of the data folder into the cache directory makes it missing
        // when the provider reopens its bases on the eject.
        File sound = new File(DictionaryLoader.resolveDataDir(app, 1), "Sound_004F.prc");
        File away = new File(app.getCacheDir(), sound.getName());
        Files.move(sound.toPath(), away.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The broadcast is delivered on the main looper, hence the idle. Afterwards the sound base
        // must be unloaded, and the old Dictionary must answer null for the same sound id.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ClientState.isSoundLoaded());
        // the bases opened before are closed
        assertNull(before.getSound(haus));

        // The file is moved back before the mount broadcast so the reopen finds it. The entry
        // query then succeeds again.
        Files.move(away.toPath(), sound.toPath());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClientState.isSoundLoaded());
        assertEquals(1, entry(GERMAN_RUSSIAN + "?id=0").getCount());
    }
}
