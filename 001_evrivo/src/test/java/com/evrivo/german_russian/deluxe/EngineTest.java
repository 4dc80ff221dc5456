/*
 * Robolectric tests of the dictionary engine against real bases. Before each test, the preferences
 * are loaded into ClientState and the sound and morphology bases are copied into storage. Each
 * test then loads a DictionaryBundle through DictionaryLoader with its own listeners. The tests
 * cover lookup and filters in both directions, morphology, sounds written as WAV files, and the
 * registration record that gates articles.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrivo.engine.IBrandDictionary;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.translation.builder.SimpleSpannableBuilder;
import com.evrivo.german_russian.deluxe.translation.builder.WrongBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.nio.file.Files;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * The ids that getDictId reports for the two directions of the pair.
     */
    private static final int GERMAN_RUSSIAN = 808465478;
    private static final int RUSSIAN_GERMAN = 808465477;

    private Application app;

    @Before
    public void downloadBases() throws Exception {
        // what LoadBase leaves in the storage folder: the sound and morphology bases packed by data/pack.py
        app = RuntimeEnvironment.getApplication();
        ClientState.loadPreferences(Start.getStartPreferences(app));
        Bases.download(app);
    }

    /**
     * The assertions right after load() read its failure flag and bundle, so load() must have
     * finished by the time it returns.
     */
    private DictionaryBundle load(sldTranslatorListener[] listeners) {
        DictionaryLoader thread = new DictionaryLoader(app, listeners);
        thread.load();
        assertFalse(thread.getFailed());
        return thread.getEngineBundle();
    }

    @Test
    public void typedWordFindsItsPositionInBothDirections() throws Exception {
        DictionaryBundle bundle = load(Start.createDefaultListeners(app, false));
        Dictionary german = bundle.getDictionaryById(GERMAN_RUSSIAN);
        Dictionary russian = german.toPairDictionary();
        assertEquals(RUSSIAN_GERMAN, russian.getDictId());

        WordItem haus = german.lookup("haus", -1, false);
        assertEquals("Haus", haus.getWord());
        // A prefix lands on the first word it begins: "Hau" gives "Haus", and "zzz", which sorts
        // after the list, gives "Zug".
        assertEquals("Haus", german.getWordTextAt(german.getWordIndex("Hau")));
        assertEquals("книга", russian.lookup("книга", -1, false).getWord());
        assertEquals("Zug", german.getWordTextAt(german.getWordIndex("zzz")));
        // A word absent from the list gives -1.
        assertEquals(-1, german.indexOfWord("Hausboot"));

        // Cyrillic typed in the German list: Start switches to the pair direction
        assertTrue(german.testLanguage("книга", 0) < german.testLanguage("книга", 1));
        // homonyms are neighbours: the clipboard translates only unique matches
        assertEquals(2, german.findSameWordIndices(german.lookup("Bank", -1, false)).size());
        // The misspelt "Baun" finds "Baum" first.
        assertEquals("Baum", german.fuzzyFilter("Baun", 1).getWordTextAt(0));
        // Each regexFilter call builds a new list; "ba*" yields the two Bank homonyms before Baum.
        assertEquals(Arrays.asList("Bank", "Bank", "Baum"), Arrays.asList(german.regexFilter("ba*").getWordTextAt(0),
                german.regexFilter("ba*").getWordTextAt(1), german.regexFilter("ba*").getWordTextAt(2)));
    }

    @Test
    public void inflectedFormLeadsToItsBaseFormsEntry() throws Exception {
        // The flag is cleared before loading, so the assert after it shows that loading sets the
        // active flag.
        ClientState.setActive(false);
        Dictionary german = load(Start.createDefaultListeners(app, false)).getDictionaryById(GERMAN_RUSSIAN);
        assertTrue(ClientState.isActive());

        // With the morphology flag on, the inflected "Häuser" resolves to the index of "Haus", and
        // its first form points back to that headword.
        WordItem item = german.lookup("Häuser", -1, true);
        assertEquals(german.indexOfWord("Haus"), item.getIndex());
        MorphoState state = item.getMorphoState();
        assertEquals(5, state.getKind());
        assertEquals("Haus", state.forms[0].word);
        assertTrue(state.forms[0].translate);
        assertTrue(Arrays.asList(state.forms[0].formNames).contains("Nominativ Plural"));
        assertEquals("German", german.getMorphoInfo().getText(0, 7));

        // a headword that is also a form of itself keeps its own entry; the pair direction has no morphology
        assertEquals(1, german.lookup("gehen", -1, true).getMorphoState().getKind());
        assertNull(german.toPairDictionary().lookup("книги", -1, true).getMorphoState());
    }

    @Test
    public void headwordSoundIsWrittenAsWave() throws Exception {
        Dictionary german = load(Start.createDefaultListeners(app, false)).getDictionaryById(GERMAN_RUSSIAN);
        // Loading with the default listeners also loads the sound base.
        assertTrue(ClientState.isSoundLoaded());

        int id = german.getSoundId("Haus");
        assertTrue(id != -1);
        assertEquals(-1, german.getSoundId("Hausboot"));
        File wave = german.getSoundFile(id);
        byte[] bytes = Files.readAllBytes(wave.toPath());
        // The file is a WAV: "RIFF" at byte 0, "data" at byte 36, the sample rate as little-endian
        // bytes 24 and 25, and 44 header bytes before the samples that readSoundData returns.
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(german.getSound(id).freq, (bytes[24] & 0xFF) | (bytes[25] & 0xFF) << 8);
        assertEquals(bytes.length - 44, german.readSoundData(id, wave).length);
        assertTrue(german.toPairDictionary().getSoundId("книга") != -1);
    }

    @Test
    public void articleNeedsARegistrationRecord() throws Exception {
        SimpleSpannableBuilder article = new SimpleSpannableBuilder(RegistrationHandler.getInstance(app), app, 1000);
        // The article builder goes into the listener array, and the second slot holds a
        // WrongBuilder.
        sldTranslatorListener[] listeners = Start.createTranslatorListeners(app, article, false);
        Dictionary german = load(listeners).getDictionaryById(GERMAN_RUSSIAN);
        int haus = german.indexOfWord("Haus");

        // Without a registration record the article builder gets nothing, and the WrongBuilder's
        // text carries the registration link.
        german.getWordAlternate(haus);
        assertNull(article.getSpannable());
        assertTrue(((WrongBuilder) listeners[1]).getResultText().contains("http://Registration/"));
        // info pages are not locked
        ((IBrandDictionary) german.dictionary).getInfoText(0);
        assertTrue(article.getSpannable().toString().startsWith("Über das Wörterbuch"));

        // A record for the German-Russian id lets the same entry render, headword first, with its
        // translation.
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        german.getWordAlternate(haus);
        assertTrue(article.getSpannable().toString().startsWith("Haus"));
        assertTrue(article.getSpannable().toString().contains("дом"));

        // the record is the German-Russian one only
        Dictionary russian = german.toPairDictionary();
        // The Russian-German direction still renders no article that starts with its headword.
        russian.getWordAlternate(russian.indexOfWord("дом"));
        assertFalse(article.getSpannable().toString().startsWith("дом"));
    }
}
