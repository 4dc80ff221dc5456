/*
 * Exercises, under Robolectric, the two ways another app reaches the dictionary: the bound remote
 * service and the intent API, which answers by broadcast. Before each test the bases are
 * downloaded into app storage and a fresh RemoteEvriVoService is created; tearDown destroys it.
 * Bound tests call onBind with the package name plus an interface suffix and cast the returned
 * binder to that interface. Intent tests go through ask, which starts the API service with a reply
 * action and polls the main looper until a broadcast with that action arrives. Registration state
 * set through RegistrationHandler stays in force for later calls in the same test, so the order of
 * steps inside a test matters.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;

import com.evrivo.german_russian.deluxe.remote.EvrivoService;
import com.paragon.Iservice.IEvrivoService;
import com.paragon.Iservice.IRemoteService;
import com.paragon.Iservice.IRemoteServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import java.nio.file.Files;

import java.util.ArrayList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Ids of the two dictionaries: after setup the bound service reports the first as current and
     * the second as secondary, and the intent API lists both.
     */
    private static final int GERMAN_RUSSIAN = 808465478;
    private static final int RUSSIAN_GERMAN = 808465477;
    /**
     * A word URI whose fragment carries the word; the same URI without the fragment resolves to no
     * word id (-1), as the first test checks.
     */
    private static final Uri HAUS = Uri.parse("dict:/808465478?id=0&state=0#Haus");

    private Application app;
    private ServiceController<RemoteEvriVoService> controller;
    private RemoteEvriVoService service;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application gives the service and RegistrationHandler the cache
        // directory, storage and preferences they read and write during the tests.
        app = RuntimeEnvironment.getApplication();
        // the sound and morphology bases as LoadBase leaves them in the storage folder
        Bases.download(app);
        // create() runs onCreate before any test binds, and the controller is kept so tearDown can
        // destroy this same instance.
        controller = Robolectric.buildService(RemoteEvriVoService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Runs onDestroy, so every test works with a service created in its own setUp.
        controller.destroy();
    }

    /** What another app's bindService with this action gets back. */
    private Object bind(String action) {
        // The action is the package name followed by the suffix, so ".IEvrivoService" yields
        // "<package>.IEvrivoService"; an unknown suffix such as ".Other" binds to null, as the
        // callback test shows.
        return service.onBind(new Intent(app.getPackageName() + action));
    }

    @Test
    public void boundServiceAnswersAnotherApp() throws Exception {
        IEvrivoService evrivo = (IEvrivoService) bind(".IEvrivoService");
        assertEquals(GERMAN_RUSSIAN, evrivo.getCurrentDictId());
        assertEquals(RUSSIAN_GERMAN, evrivo.getSecondaryDictId());
        assertFalse(evrivo.isRegistered());

        // The word id found for HAUS is then passed, with the dictionary id, to getWordFrequency
        // and loadSound.
        int sound = evrivo.getWordIdFromUri(HAUS);
        assertTrue(sound != -1);
        assertEquals(-1, evrivo.getWordIdFromUri(Uri.parse("dict:/808465478?id=0&state=0")));
        assertTrue(evrivo.getWordFrequency(sound, GERMAN_RUSSIAN) > 0);
        File wave = new File(app.getCacheDir(), "haus.wav");
        assertTrue(evrivo.loadSound(wave.getPath(), sound, GERMAN_RUSSIAN));
        // A WAV file begins with the four ASCII bytes "RIFF", so reading just those bytes shows
        // loadSound wrote a wave file at the given path.
        assertEquals("RIFF", new String(Files.readAllBytes(wave.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void pageNeedsRegistrationAndIsCachedOnceRegistered() throws Exception {
        IEvrivoService evrivo = (IEvrivoService) bind(".IEvrivoService");
        // Without registration the page carries the registration link instead of the article, and
        // it is not put in the cache.
        assertTrue(evrivo.getHtml(HAUS, true).contains("http://Registration/"));
        assertFalse(RemoteEvriVoService.pageCache.containsKey(HAUS));

        // setEntry for this dictionary unlocks the article text ("дом" appears), yet the page
        // stays out of pageCache until setRegistered(true); only then does getHtml store it under
        // its URI, and a second call returns the same string.
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        String page = evrivo.getHtml(HAUS, true);
        assertTrue(page.contains("дом"));
        assertFalse(RemoteEvriVoService.pageCache.containsKey(HAUS));
        RegistrationHandler.getInstance(app).setRegistered(true);
        page = evrivo.getHtml(HAUS, true);
        assertTrue(RemoteEvriVoService.pageCache.containsKey(HAUS));
        assertEquals(page, evrivo.getHtml(HAUS, true));
        // With the flag false the result starts with the headword, its gender mark and its
        // translation, "Haus n дом".
        assertTrue(evrivo.getHtml(HAUS, false).startsWith("Haus n дом"));
    }

    @Test
    public void loadUriCallsBackTheRegisteredClients() throws Exception {
        // The latch lets the test wait up to a minute for onPageRendered after loadUri returns,
        // instead of expecting the callback before the call ends.
        final CountDownLatch rendered = new CountDownLatch(1);
        IRemoteServiceCallback client = new IRemoteServiceCallback.Stub() {
            @Override
            public void onPageRendered(String page, boolean alt) {
                rendered.countDown();
            }
        };
        ((IRemoteService) bind(".IRemoteService")).registerCallback(client);
        ((IEvrivoService) bind(".IEvrivoService")).loadUri(HAUS);
        // The callback registered through the remote interface is reached by loadUri called
        // through the dictionary interface.
        assertTrue(rendered.await(60, TimeUnit.SECONDS));
        assertEquals(null, bind(".Other"));
    }

    @Test
    public void mediaEjectClosesAndMountReopensTheBases() throws Exception {
        IEvrivoService evrivo = (IEvrivoService) bind(".IEvrivoService");
        // Broadcasts are delivered on the main looper, so it is idled before checking; after the
        // eject the current dictionary id is -1, and the mount brings back the German-Russian id.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, evrivo.getCurrentDictId());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GERMAN_RUSSIAN, evrivo.getCurrentDictId());
    }

    /** Starts the intent API as another app does and waits for the broadcast to its reply action. */
    private Intent ask(String action, Intent request) throws InterruptedException {
        // A one-element array lets the anonymous receiver hand the reply intent back to this
        // method.
        final Intent[] reply = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = intent;
            }
        };
        // The request's "action" extra names the broadcast the API replies with, so the receiver
        // is registered for that same "test.REPLY" action before the service starts.
        app.registerReceiver(receiver, new IntentFilter("test.REPLY"));
        request.setAction(action).putExtra("action", "test.REPLY");
        // startCommand(0, 1) hands the request to onStartCommand with flags 0 and start id 1.
        ServiceController<EvrivoService> api = Robolectric.buildService(EvrivoService.class, request).create().startCommand(0, 1);
        // Up to 6000 rounds of 10 ms, about a minute, idling the main looper each round so the
        // reply broadcast is delivered; null is returned if none arrives in that time.
        for (int i = 0; i < 6000 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Destroying the service and unregistering the receiver keep a later ask in the same test
        // from picking up this reply.
        api.destroy();
        app.unregisterReceiver(receiver);
        return reply[0];
    }

    private Intent translate(String word, String type) throws InterruptedException {
        // Only "text/plain" and "text/html" give a translation; the tests show "text/rtf" answers
        // error "1".
        return ask(EvrivoService.ACTION_GET_TRANSLATION, new Intent().putExtra("word", word).putExtra("type", type));
    }

    @Test
    public void intentApiListsBothDictionaries() throws Exception {
        Intent reply = ask(EvrivoService.ACTION_GET_DICTIONARIES, new Intent());
        // The reply holds two names and one bundle per dictionary, keyed by the package name plus
        // ".1" or ".2", with the id, the direction code and the display name.
        assertEquals(2, reply.getStringArrayExtra("names").length);
        Bundle german = reply.getBundleExtra("com.evrivo.german_russian.deluxe.1");
        assertEquals(GERMAN_RUSSIAN, german.getInt("dictId"));
        assertEquals("de-ru", german.getString("dir"));
        assertEquals("German-Russian Dictionary", german.getString("dictName"));
        assertEquals(RUSSIAN_GERMAN, reply.getBundleExtra("com.evrivo.german_russian.deluxe.2").getInt("dictId"));
    }

    @Test
    public void intentApiTranslatesAWordAsTextOrHtml() throws Exception {
        // Before registration a plain-text lookup returns the help text with its three
        // placeholders filled in, not the article.
        assertEquals(app.getString(R.string.help_info).replace("$Registration$", "Register").replace("$Buy$", "Buy")
                .replace("$Support$", "www.vendor-support.example/support"),
                translate("Haus", "text/plain").getStringArrayListExtra("data").get(0));
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1});
        ArrayList<String> text = translate("Haus", "text/plain").getStringArrayListExtra("data");
        assertTrue(text.get(0).startsWith("Haus") && text.get(0).contains("дом"));
        assertTrue(translate("Haus", "text/html").getStringArrayListExtra("data").get(0).contains("<"));
        // homonyms: one text per entry
        assertEquals(2, translate("Bank", "text/plain").getStringArrayListExtra("data").size());
    }

    @Test
    public void intentApiAnswersSimilarWordsOrAnErrorCode() throws Exception {
        // A misspelt word gets error "4" with similar words such as "Haus" in data; an unsupported
        // type, an unknown wordId and requests lacking a word all get "1".
        Intent miss = translate("Hauz", "text/plain");
        assertEquals("4", miss.getStringExtra("error"));
        assertTrue(miss.getStringArrayListExtra("data").contains("Haus"));
        assertEquals("1", translate("Haus", "text/rtf").getStringExtra("error"));
        assertEquals("1", ask(EvrivoService.ACTION_GET_TRANSLATION, new Intent().putExtra("wordId", 999)
                .putExtra("type", "text/plain")).getStringExtra("error"));
        assertEquals("1", ask(EvrivoService.ACTION_GET_WORD, new Intent()).getStringExtra("error"));
        assertEquals("1", ask(EvrivoService.ACTION_GET_TRANSLATION_IDS, new Intent()).getStringExtra("error"));
    }

    @Test
    public void intentApiGivesAWordByIdAndTheTranslationIdsOfAWord() throws Exception {
        // "Bank" has two entries in the "de-ru" direction, so two ids come back, and the second
        // one resolves to "Bank" again through ACTION_GET_WORD with the dictionary id.
        Intent ids = ask(EvrivoService.ACTION_GET_TRANSLATION_IDS, new Intent().putExtra("word", "Bank")
                .putExtra("dir", "de-ru"));
        ArrayList<Integer> data = ids.getIntegerArrayListExtra("data");
        assertEquals(2, data.size());
        Intent word = ask(EvrivoService.ACTION_GET_WORD, new Intent().putExtra("wordId", data.get(1))
                .putExtra("dictId", GERMAN_RUSSIAN));
        assertEquals("Bank", word.getStringExtra("data"));
    }
}
