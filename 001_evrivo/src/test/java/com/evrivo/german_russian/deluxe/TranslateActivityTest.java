/*
 * Drives the translation screen under Robolectric: each test starts TranslateActivity from a plain
 * host activity through the same Utils calls the app uses, then waits for the background
 * translation to load its HTML into the WebView and inspects that page. Links on the page are
 * followed by calling the WebView client's shouldOverrideUrlLoading directly, and the activities
 * or dialogs they start are read back from the shadows. setUp runs before every test; it loads
 * preferences, places the bases in storage and obtains the licensed Launcher, whose bundle, lock
 * and progress the helpers and tests share. Whether an article or the register offer is shown
 * depends on registration, so tests that check articles call register first.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;





import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    /**
     * Dictionary ids used in lookups, intents and link addresses; the word link test expects the
     * pair direction of GERMAN_RUSSIAN to report the value of RUSSIAN_GERMAN as its dictionary id.
     */
    private static final int GERMAN_RUSSIAN = 808465478;
    private static final int RUSSIAN_GERMAN = 808465477;

    private EvriVoApplication app;
    private Activity host;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        // Preferences are loaded before the bases are placed and before the launcher is requested;
        // host is an empty activity used only to start TranslateActivity and to read back the
        // intents it starts.
        app = (EvriVoApplication) RuntimeEnvironment.getApplication();
        ClientState.loadPreferences(Start.getStartPreferences(app));
        // the sound and morphology bases as LoadBase leaves them in the storage folder
        Bases.download(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher = app.getLicensedLauncher(host);
    }

    /**
     * Stores a registration entry for the German-Russian dictionary, so that the translation
     * thread renders full articles rather than the register offer.
     */
    private void register() {
        RegistrationHandler.getInstance(app).setEntry(GERMAN_RUSSIAN, new int[] {1, 2, 3});
    }

    /**
     * Looks the text up in the German-Russian dictionary of the launcher's bundle, with the same
     * -1 and true arguments as every other lookup in these tests.
     */
    private WordItem word(String text) {
        return launcher.getBundle().getDictionaryById(GERMAN_RUSSIAN).lookup(text, -1, true);
    }

    private TranslateActivity open(Intent started) {
        // Checks the target before building, so an intent aimed elsewhere fails here rather than
        // later as a missing page.
        assertEquals(TranslateActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TranslateActivity.class, started).setup().get();
    }

    private TranslateActivity openTranslation(WordItem item) {
        // Utils.openTranslation starts the screen for a result from host; the started intent is
        // taken from host's shadow, and the activity is built from that intent.
        Utils.openTranslation(host, item);
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /** Waits for the translation thread to hand the page to the WebView, returns the page after `previous`. */
    private String page(TranslateActivity activity, String previous) throws InterruptedException {
        // Polls up to 2000 times with 25 ms sleeps, about 50 seconds, and idles the main looper
        // each round so that posted loadDataWithBaseURL calls run. The last load stays recorded,
        // so callers pass the page they already have as previous, and the loop then waits for a
        // different one after a link is followed.
        ShadowWebView web = shadowOf(activity.webView);
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL last = web.getLastLoadDataWithBaseURL();
            if (last != null && !last.data.equals(previous)) {
                assertTrue(last.baseUrl.startsWith("fake:/translation"));
                // the translation thread holds the lock until its progress is finished
                synchronized (launcher.lock) {
                }
                // Idles once more after the lock is free, so that whatever the thread posted at
                // its end, such as hiding the waiting message, has run before the test checks the
                // views.
                shadowOf(Looper.getMainLooper()).idle();
                return last.data;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no page");
    }

    private boolean click(TranslateActivity activity, String url) {
        WebView view = activity.webView;
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void unregisteredPageOffersRegisterBuyAndSupport() throws Exception {
        TranslateActivity activity = openTranslation(word("Haus"));
        String html = page(activity, null);
        assertTrue(html, html.contains("href=\"http://Registration/com.evrivo.german_russian.deluxe\">Register</a>"));
        assertTrue(html.contains(">Buy</a>"));
        assertTrue(html.contains("support"));
        // Without registration the article text itself must not appear on the page.
        assertFalse(html.contains("дом"));

        // the Register link opens the registration dialog over the page
        assertTrue(click(activity, "http://Registration/com.evrivo.german_russian.deluxe"));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up through the shadow, since it is shown over the activity and not
        // started as one.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeredArticleHasTitleSoundIconAndWordLinks() throws Exception {
        register();
        WordItem haus = word("Haus");
        TranslateActivity activity = openTranslation(haus);
        String html = page(activity, null);
        assertTrue(html, html.contains("<div class='line title'>Немецко-русский словарь</div>"));
        assertTrue(html.contains("<img class='sound'"));
        // The sound link carries the dictionary id and the word's sound id; the sound test later
        // follows this link.
        assertTrue(html.contains("sound:/" + GERMAN_RUSSIAN + "?id=" + haus.getSoundId()));
        // target words link to the pair direction: g('<word>', 1)
        assertTrue(html.contains("g('%D0%B4%D0%BE%D0%BC',1)"));
        assertTrue(html.contains("дом"));
        // A plain noun article has no inflection table; the table link is tested with the verb
        // sein instead.
        assertFalse(html.contains("<table"));
        // Opening the article also makes it the current word in ClientState, and the waiting
        // message is hidden once the page is done.
        assertEquals(haus.getWord(), ClientState.getCurrentWord().getWord());
        assertEquals(View.GONE, activity.findViewById(R.id.translate_message).getVisibility());
    }

    @Test
    public void inflectedFormShowsTheFormsAroundTheArticle() throws Exception {
        register();
        // The inflected form is opened through the word search by its text, not from a WordItem.
        Utils.openWordSearch(host, "Häuser", GERMAN_RUSSIAN);
        TranslateActivity activity = open(shadowOf(host).getNextStartedActivityForResult().intent);
        String html = page(activity, null);
        int forms = html.indexOf(">Akkusativ<");
        assertTrue(html, forms > 0);
        // kind 5: the forms come before the article of the base form
        assertTrue(forms < html.indexOf("дом"));
        // The current word is the searched form, not the base form whose article follows the
        // forms.
        assertEquals("Häuser", ClientState.getCurrentWord().getWord());
    }

    @Test
    public void slowTranslationShowsTheWaitingMessageUntilItIsDone() throws Exception {
        register();
        TranslateActivity activity = openTranslation(word("Haus"));
        page(activity, null);
        View message = activity.findViewById(R.id.translate_message);
        // A separate progress object on the same launcher drives the waiting message directly,
        // without a real translation.
        ITranslationProgress progress = new Launcher.TranslationProgress(launcher);
        progress.onStart();
        progress.onProgress(0);
        // 500 ms after onProgress the message is still hidden, and after a further 600 ms (1100 ms
        // in all) it is shown, so the delay before showing falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, message.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(View.VISIBLE, message.getVisibility());
        // While the message is shown, the progress is not ready until onFinish or onError.
        assertFalse(progress.isReady());
        progress.onFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, message.getVisibility());
        assertTrue(progress.isReady());

        // a translation that fails half way removes the message and is ready for the next word
        progress.onStart();
        progress.onProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, message.getVisibility());
        progress.onError();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, message.getVisibility());
        assertTrue(progress.isReady());
    }

    @Test
    public void failedTranslationDoesNotBlockTheNextWord() throws Exception {
        register();
        // A copy of Haus whose index is set to 100000, which this test treats as an entry that the
        // translation cannot complete.
        WordItem missing = new WordItem(word("Haus"));
        missing.setIndex(100000);
        TranslateActivity activity = openTranslation(missing);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to about 50 seconds for the launcher to create its progress, then for the
        // translation thread to release the lock, before checking that the failed run left the
        // progress ready.
        for (int i = 0; i < 2000 && launcher.progress == null; i++) {
            Thread.sleep(25);
        }
        synchronized (launcher.lock) {
        }
        assertTrue(launcher.progress.isReady());
        // A dict link to Buch must then produce a new page, which shows that the failed run does
        // not hold up the next word.
        assertTrue(click(activity, "dict:/" + GERMAN_RUSSIAN + "?lang=0#Buch"));
        assertTrue(page(activity, null).contains("книга"));
    }

    @Test
    public void wordLinksOpenTheWordInTheSameOrThePairDirection() throws Exception {
        register();
        TranslateActivity activity = openTranslation(word("Haus"));
        String html = page(activity, null);
        // lang=1 selects the pair direction; the fragment carries the percent-encoded Russian
        // word, and the current word moves to the Russian-German dictionary.
        assertTrue(click(activity, "dict:/" + GERMAN_RUSSIAN + "?lang=1#%D0%B4%D0%BE%D0%BC"));
        html = page(activity, html);
        assertEquals("дом", ClientState.getCurrentWord().getWord());
        assertEquals(808465477, ClientState.getCurrentWord().getDictId());

        // link: another entry, scrolled to its label
        assertTrue(click(activity, "link:/" + GERMAN_RUSSIAN + "?label=Haus#Geb%C3%A4ude"));
        html = page(activity, html);
        assertEquals("Gebäude", ClientState.getCurrentWord().getWord());
        // The label parameter becomes the anchor that the new page scrolls to through
        // location.href.
        assertTrue(html.contains("location.href='#Haus'"));

        // info: the article's link to an info page of the dictionary
        assertTrue(click(activity, link(html, "info:/")));
        html = page(activity, html);
        assertTrue(html.contains("Maskulinum"));
    }

    /** The first link of the page whose address starts with `prefix`. */
    private static String link(String html, String prefix) {
        // Starts right after the first "location='" that is followed by prefix and reads up to the
        // closing quote; for location='info:/x' it returns info:/x. The page has to contain such a
        // link.
        int start = html.indexOf("location='" + prefix) + "location='".length();
        return html.substring(start, html.indexOf('\'', start));
    }

    @Test
    public void tableAndImageLinksOpenWebImage() throws Exception {
        // the resource server takes the ports from 4000 up: start at a free one, other programs may hold those
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // The probe socket is closed again before the resource server binds, so its port only
            // marks a starting point that was free a moment earlier.
            ReflectionHelpers.setStaticField(ResourceServer.class, "nextPort", free.getLocalPort());
        }
        register();
        // The verb sein is used because its article carries a table link.
        TranslateActivity activity = openTranslation(word("sein"));
        String html = page(activity, null);
        assertTrue(click(activity, link(html, "table:/")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The table link starts WebImage tagged table, which renders the table HTML itself, with
        // word links in the same direction (lang 0).
        assertEquals("table", intent.getStringExtra("tag"));
        WebImage tablePage = Robolectric.buildActivity(WebImage.class, intent).setup().get();
        String rendered = shadowOf((WebView) tablePage.findViewById(R.id.web_image_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(rendered.contains("<table"));
        assertTrue(rendered.contains("g('sind',0)"));

        // Haus is opened again because its article carries an image link.
        assertTrue(click(activity, "dict:/" + GERMAN_RUSSIAN + "?lang=0#Haus"));
        html = page(activity, html);
        assertTrue(click(activity, link(html, "image://")));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("img", intent.getStringExtra("tag"));
        String url = intent.getStringExtra("url");
        // Images are served by the local resource server, so the image address points at localhost
        // on the server's port.
        assertTrue(url.startsWith("http://localhost:"));
        WebImage imagePage = Robolectric.buildActivity(WebImage.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) imagePage.findViewById(R.id.web_image_view)).getLastLoadedUrl());

        // the resource server answers the picture, and a missing one with 404
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/jpg", c.getContentType());
        assertTrue(c.getInputStream().read() != -1);
        IResourceProvider provider = launcher.getBundle().getDictionaryById(GERMAN_RUSSIAN).getResourceProvider();
        // Registers one more name, none, whose request the test expects the server to answer with
        // 404.
        ResourceServer.getServer(provider).registerResource("none", "PICT7");
        c = (java.net.HttpURLConnection) new java.net.URL(url.replace("/Haus", "/none")).openConnection();
        assertEquals(404, c.getResponseCode());
        // a request other than GET: one 404, then the connection ends
        try (java.net.Socket socket = new java.net.Socket("localhost", new java.net.URL(url).getPort())) {
            socket.getOutputStream().write("POST /Haus HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
            java.io.InputStream in = socket.getInputStream();
            // Exactly 18 bytes of status line and blank line are read; the following read
            // returning -1 shows that the server closed the socket.
            assertEquals("HTTP/1.0 404 ERR\n\n", new String(in.readNBytes(18), "US-ASCII"));
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void mailAndWebLinksLeaveTheApp() throws Exception {
        // the info page "Über das Wörterbuch", opened as the dictionary info list opens it
        TranslateActivity activity = open(new Intent(host, TranslateActivity.class)
                .putExtra("type", 102).putExtra("dictId", GERMAN_RUSSIAN).putExtra("wordId", 0));
        String html = page(activity, null);
        assertTrue(click(activity, link(html, "mailto:")));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto link becomes an ACTION_SENDTO intent whose scheme-specific part is the mail
        // address.
        assertEquals("support@evrivo.com", mail.getData().getSchemeSpecificPart());
        assertTrue(click(activity, link(html, "http://")));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.evrivo.com", web.getDataString());
        // Any other scheme is left to the WebView, so click returns false.
        assertFalse(click(activity, "file:///android_asset/x.html"));
    }

    @Test
    public void soundIconPlaysTheWordsSound() throws Exception {
        register();
        WordItem haus = word("Haus");
        TranslateActivity activity = openTranslation(haus);
        String html = page(activity, null);
        // The sound plays on another thread, so the captured buffers go into a synchronized list,
        // and the test polls up to about 50 seconds for the first one.
        final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        assertTrue(click(activity, link(html, "sound:/")));
        for (int i = 0; i < 2000 && played.isEmpty(); i++) {
            Thread.sleep(25);
        }
        Dictionary german = launcher.getBundle().getDictionaryById(GERMAN_RUSSIAN);
        // The expected PCM is read straight from the dictionary with the same sound id that the
        // link carries, and it must equal the first buffer written to the AudioTrack.
        byte[] pcm = german.readSoundData(haus.getSoundId(), german.getSoundFile(haus.getSoundId()));
        assertArrayEquals(pcm, played.get(0));
    }

    @Test
    public void typedKeyGoesBackToTheSearchAndBackReturnsToTheWord() throws Exception {
        register();
        // The real Start activity is used so that TranslateActivity's result reaches its input
        // field; its widgets are set up asynchronously, hence the polling.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        for (int i = 0; i < 2000 && (start.widgets == null || !start.widgets.isInitialized()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        EditText input = start.widgets.getInput().getEditText();

        Utils.openTranslation(start, word("Haus"));
        Intent started = shadowOf(start).getNextStartedActivityForResult().intent;
        TranslateActivity activity = open(started);
        page(activity, null);
        // the page's key listener, as the WebView hands it the keys it does not use
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(activity.webView, "getListenerInfo"), "mOnKeyListener");
        // A printable key on the page finishes the translation with RESULT_FIRST_USER, and feeding
        // that result back to Start puts the typed character into the search input.
        keys.onKey(activity.webView, KeyEvent.KEYCODE_K, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        shadowOf(start).receiveResult(started, Activity.RESULT_FIRST_USER, null);
        assertEquals("k", input.getText().toString());

        Utils.openTranslation(start, word("Buch"));
        started = shadowOf(start).getNextStartedActivityForResult().intent;
        activity = open(started);
        page(activity, null);
        // Back finishes with RESULT_CANCELED, and Start then puts the word back into the input and
        // selects its position in the list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(start).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("Buch", input.getText().toString());
        assertEquals(word("Buch").getPosition(), start.getListView().getSelectedItemPosition());
    }

    @Test
    public void mailAddressAfterASpaceIsALink() throws Exception {
        // адрес: "E-Mail:", then " post@evrivo.com" in the link style
        RegistrationHandler.getInstance(app).setEntry(RUSSIAN_GERMAN, new int[] {1, 2, 3});
        String html = page(openTranslation(launcher.getBundle().getDictionaryById(RUSSIAN_GERMAN).lookup("адрес", -1, true)), null);
        assertTrue(html, html.contains("window.location='mailto:post%40evrivo.com'"));
    }

    @Test
    public void providerAnswersAnArticleEndingInATranscription() throws Exception {
        // ёж ends in "\n" and the transcription [ˈiːɡl̩]
        RegistrationHandler.getInstance(app).setEntry(RUSSIAN_GERMAN, new int[] {1});
        int id = launcher.getBundle().getDictionaryById(RUSSIAN_GERMAN).lookup("ёж", -1, true).getIndex();
        // The query goes to the app's content provider, addressed by dictionary id and word index,
        // not through the activity; the html column of the first row must contain the article.
        android.database.Cursor row = app.getContentResolver().query(android.net.Uri.parse(
                "content://com.evrivo.german_russian.deluxe.dict/dict/" + RUSSIAN_GERMAN + "?id=" + id), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(row.getColumnIndex("html")).contains("Igel"));
    }
}
