/*
 * Exercises Start's screens under Robolectric: history, fuzzy search, dictionary info pages,
 * About, settings, theme, font size, and the lookup card that answers another app's search. Each
 * test calls launch(), which waits until Start has built its screen. Menus are driven through
 * onCreateOptionsMenu and onOptionsItemSelected, and the started intent is taken from the shadow.
 * open() then builds the target activity from that intent and checks its class. Work the app does
 * on its own threads is waited for with await, which idles the main looper between checks.
 * Registration and preference changes made by a test persist in the application for the rest of
 * that test.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.evrivo.settings.PreferenceBaseActivity;
import com.evrivo.settings.PreferenceFontActivity;
import com.evrivo.settings.PreferenceThemeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;





import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private EvriVoApplication app;
    /**
     * Set by each launch() call, so a test can drive Start's later lifecycle steps such as stop
     * and destroy.
     */
    private ActivityController<Start> startController;

    @Before
    public void setUp() throws Exception {
        app = (EvriVoApplication) RuntimeEnvironment.getApplication();
        // the sound and morphology bases as LoadBase leaves them in the storage folder
        Bases.download(app);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the work of the app's threads to reach the main looper (a minute at most). */
    private static void await(BooleanSupplier done) {
        // Up to 1200 rounds of 50 ms. The idle after the loop delivers what the last round posted,
        // then the final assert fails the test on timeout.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * A launcher-category ACTION_MAIN intent starts Start as a home-screen tap would. setup runs
     * create, start and resume.
     */
    private Start launch() {
        startController = Robolectric.buildActivity(Start.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final Start start = startController.get();
        // Start's widgets field is null until its screen is built.
        await(() -> start.widgets != null);
        return start;
    }

    /**
     * A fresh MenuBuilder, filled by onCreateOptionsMenu and then onPrepareOptionsMenu, gives the
     * items with the visibility Start sets for its current state.
     */
    private static Menu menu(Start start) {
        Menu menu = new MenuBuilder(start);
        start.onCreateOptionsMenu(menu);
        start.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Picks the menu item as the user does and returns the activity it started. */
    private static ShadowActivity.IntentForResult choose(Start start, int itemId) {
        Menu menu = menu(start);
        assertTrue(menu.findItem(itemId).isVisible());
        // The item is selected directly and the result read as IntentForResult, so the chosen
        // screen must be started for result.
        start.onOptionsItemSelected(menu.findItem(itemId));
        idle();
        return shadowOf(start).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T open(Intent started, Class<T> type) {
        // Checking the component first makes a wrong target fail here, before any activity is
        // built.
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    /** Taps a row of Start's word list and opens the translation it starts. */
    private static WordItem openRow(Start start, int row) {
        // A row click must start TranslateActivity for result with the row's WordItem as the item
        // extra, which this method returns.
        shadowOf(start.getListView()).performItemClick(row);
        idle();
        Intent started = shadowOf(start).getNextStartedActivityForResult().intent;
        open(started, TranslateActivity.class);
        return (WordItem) started.getSerializableExtra("item");
    }

    /**
     * Returns the data of the view's last loadDataWithBaseURL. It throws if nothing was loaded, so
     * the overload below waits first.
     */
    private static String page(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Waits for the translation thread to show its page. */
    private static String page(TranslateActivity shown) {
        // Waits until the translation's web view has loaded html, which happens after the
        // translation thread finishes.
        await(() -> shadowOf(shown.webView).getLastLoadDataWithBaseURL() != null);
        return page(shown.webView);
    }

    @Test
    public void historyListsOpenedWordsNewestFirstAndOpensOne() {
        Start start = launch();
        // History is hidden while no word has been opened.
        assertFalse(menu(start).findItem(R.id.menuOptionsHistory).isVisible());

        // Rows 3, 5 and then 3 again are opened. The history is expected to hold two entries with
        // row 3's word on top, so reopening a word moves it up instead of adding it twice.
        String first = openRow(start, 3).getWord();
        String second = openRow(start, 5).getWord();
        openRow(start, 3);

        ShadowActivity.IntentForResult started = choose(start, R.id.menuOptionsHistory);
        // History is started with request code 202; fuzzy search uses 203 and info pages 201.
        assertEquals(202, started.requestCode);
        HistoryActivity history = open(started.intent, HistoryActivity.class);
        ListAdapter rows = history.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(first, rows.getItem(0));
        assertEquals(second, rows.getItem(1));

        // Picking a history row starts the translation with a plain start, not for result, and
        // passes that word's WordItem.
        shadowOf(history.getListView()).performItemClick(1);
        Intent translation = shadowOf(history).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), translation.getComponent().getClassName());
        assertEquals(second, ((WordItem) translation.getSerializableExtra("item")).getWord());
    }

    @Test
    public void historyIsKeptAcrossRestart() throws Exception {
        Start start = launch();
        WordItem opened = openRow(start, 4);
        // Stopping and destroying Start saves the history. The test waits until the History key
        // appears in Start's preferences.
        startController.pause().stop().destroy();
        await(() -> Start.getStartPreferences(app).contains("History"));

        // A Launcher built by hand, with the app and an empty activity, must load that saved
        // history. It holds one entry with the opened word, its index and its dictionary id.
        Launcher restarted = new Launcher();
        restarted.init(app);
        restarted.attachActivity(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(restarted.load(false, true));
        History history = restarted.getHistory();
        assertEquals(1, history.getCount());
        assertEquals(opened.getWord(), history.get(0).getShortWord());
        assertEquals(opened.getIndex(), history.get(0).getIndex());
        assertEquals(opened.getDictId(), history.get(0).getDictId());
    }

    @Test
    public void fuzzySearchListsClosestWordsAndOpensOne() throws Exception {
        Start start = launch();
        ShadowActivity.IntentForResult started = choose(start, Start.NEW_OPTINS_FUZZY_SEARCH);
        assertEquals(203, started.requestCode);
        FuzzySearch search = open(started.intent, FuzzySearch.class);

        // "Hauss" is one letter off "Haus". The search runs on searchThread, which is joined for
        // up to a minute before the looper idles its results into the list.
        search.editText.setText("Hauss");
        search.findViewById(R.id.fuzzy_search).performClick();
        search.searchThread.join(60000);
        idle();
        ListView list = search.getListView();
        assertTrue(list.getAdapter().getCount() > 1);
        // More than one candidate is listed, with the closest word first.
        assertEquals("Haus", ((WordItem) list.getAdapter().getItem(0)).getWord());

        // The list is filtered, so a row's position differs from the word's place in the whole
        // dictionary. The intent passed on must carry the fuzzy flag and the index from
        // indexOfWord.
        shadowOf(list).performItemClick(0);
        Intent translation = shadowOf(search).getNextStartedActivityForResult().intent;
        assertTrue(translation.getBooleanExtra("fuzzy", false));
        // the filtered row is opened as the word of the whole dictionary
        WordItem item = (WordItem) translation.getSerializableExtra("item");
        assertEquals(start.getDictionary().indexOfWord("Haus"), item.getIndex());
    }

    @Test
    public void fuzzyClearButtonAndCancelledSearch() throws Exception {
        Start start = launch();
        FuzzySearch search = open(choose(start, Start.NEW_OPTINS_FUZZY_SEARCH).intent, FuzzySearch.class);
        View clear = search.findViewById(R.id.fuzzy_clear);

        search.editText.setText("Hauss");
        search.editText.setSelection(5);
        // With the cursor at the end, a click on clear removes one character, turning "Hauss" into
        // "Haus". A long click empties the field.
        clear.performClick();
        assertEquals("Haus", search.editText.getText().toString());
        clear.performLongClick();
        assertEquals("", search.editText.getText().toString());

        search.editText.setText("Hauss");
        search.findViewById(R.id.fuzzy_search).performClick();
        // Cancelling the dialog the search shows stops the search. Once the thread has ended the
        // list stays empty.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        search.searchThread.join(60000);
        idle();
        assertEquals(0, search.getListView().getAdapter().getCount());
    }

    @Test
    public void dictionaryInfoListsInfoPagesOrOffersAbout() throws Exception {
        Start start = launch();
        Menu menu = menu(start);
        // Item 1003, which later opens AboutActivity, is absent while the dictionary has info
        // pages. Item 1000 opens a list dialog with one row per info page plus one more.
        assertNull(menu.findItem(1003));
        start.onOptionsItemSelected(menu.findItem(1000));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(start.getDictionary().getInfoCount() + 1, rows.getAdapter().getCount());
        // Row 0 is About, which shifts each info page down one row, so row 2 opens info page 1.
        assertEquals("Abkürzungen", rows.getAdapter().getItem(2));

        shadowOf(rows).performItemClick(2);
        ShadowActivity.IntentForResult page = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(201, page.requestCode);
        // Info pages open as TranslateActivity type 102, with the page number in wordId and the
        // current dictionary id.
        assertEquals(102, page.intent.getIntExtra("type", 0));
        assertEquals(1, page.intent.getIntExtra("wordId", -1));
        assertEquals(start.getDictionary().getDictId(), page.intent.getIntExtra("dictId", -1));

        assertTrue(page(open(page.intent, TranslateActivity.class)).contains("Adjektiv"));

        // a dictionary without info pages offers About in their place
        start.launcher.setDictionary(start.getDictionary().regexFilter("H*"));
        menu = menu(start);
        assertNull(menu.findItem(1000));
        start.onOptionsItemSelected(menu.findItem(1003));
        assertEquals(AboutActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionsRegistrationSoundBaseAndOpensLinks() {
        Start start = launch();
        // the first row of the dictionary info list
        start.onOptionsItemSelected(menu(start).findItem(1000));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // About is the info list's first row and opens AboutActivity with a plain start.
        assertEquals(app.getString(R.string.menuOptionAbout), rows.getAdapter().getItem(0));
        shadowOf(rows).performItemClick(0);
        Intent started = shadowOf(start).getNextStartedActivity();

        AboutActivity about = open(started, AboutActivity.class);
        assertEquals(app.getString(R.string.About), ((TextView) about.findViewById(android.R.id.title)).getText());
        WebView web = (WebView) about.findViewById(R.id.about_web_view);
        String html = page(web);
        // The html must show the product and database versions, and the trial-expired notice while
        // unregistered. It must also show the sound base's word count in the
        // About_scan_string_for_audio_file format.
        assertTrue(html.contains("EvriVo German-Russian Deluxe for Android"));
        assertTrue(html.contains("Version 1.0"));
        assertTrue(html.contains("Database version 1.0"));
        assertTrue(html.contains(app.getString(R.string.About_ustring_trial_version_expired)));
        assertTrue(html.contains(app.getString(R.string.About_scan_string_for_audio_file,
                start.getDictionary().sound.getCore().getInfo().getNumberOfWords())));
        // the data's copyrights and web addresses, the morphology base's too
        assertFalse(html, html.contains("© ©") || html.contains("Not found Info"));
        assertTrue(html.contains("German<BR>© 2026 EvriVo sample data"));

        // After setRegistered(true), a newly opened About built from the same intent drops the
        // trial notice.
        RegistrationHandler.getInstance(app).setRegistered(true);
        html = page((WebView) open(started, AboutActivity.class).findViewById(R.id.about_web_view));
        assertFalse(html.contains(app.getString(R.string.About_ustring_trial_version_expired)));

        // The About page's WebViewClient claims http links by returning true, and hands them to a
        // browser as ACTION_VIEW.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.evrivo.com/"));
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.evrivo.com/", browser.getDataString());
    }

    @Test
    public void settingsOfferWidgetUntilItIsInstalled() {
        Start start = launch();
        ShadowActivity.IntentForResult started = choose(start, Start.NEW_OPTINS_PREFERENCE);
        assertEquals(Start.REQUSET_PREFERENCE, started.requestCode);
        PreferenceBaseActivity prefs = open(started.intent, PreferenceBaseActivity.class);
        // The clipboard preference exists, and key_font opens PreferenceFontActivity through its
        // own intent.
        assertNotNull(prefs.findPreference("key_clipboard"));
        assertEquals(PreferenceFontActivity.class.getName(),
                prefs.findPreference("key_font").getIntent().getComponent().getClassName());

        Preference widget = prefs.findPreference("widget_pref");
        // The widget preference starts the widget's store page for result with request code 1.
        // While the widget package is missing, widget_cat remains after the result.
        widget.performClick(prefs.getPreferenceScreen());
        ShadowActivity.IntentForResult market = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(1, market.requestCode);
        assertEquals("market://details?id=com.evrivo.german_russian.deluxe.widget", market.intent.getDataString());

        shadowOf(prefs).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(prefs.findPreference("widget_cat"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.evrivo.german_russian.deluxe.widget";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Once the widget package is installed in the shadow PackageManager, delivering the result
        // again removes widget_cat. A newly opened settings screen lacks it too.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(prefs).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
        assertNull(prefs.findPreference("widget_cat"));
        assertNull(open(started.intent, PreferenceBaseActivity.class).findPreference("widget_cat"));
    }

    @Test
    public void chosenThemeIsStoredAndStartAppliesItOnReturn() {
        Start start = launch();
        ShadowActivity.IntentForResult started = choose(start, Start.NEW_OPTINS_PREFERENCE);
        PreferenceBaseActivity prefs = open(started.intent, PreferenceBaseActivity.class);
        PreferenceThemeDialog theme = (PreferenceThemeDialog) prefs.findPreference("key_theme");

        // The theme dialog lists one row per ThemeManager.Themes value. Picking row 1,
        // THEME_WHITE, stores 1 under key_theme and makes the preference title end with that
        // label.
        theme.performClick(prefs.getPreferenceScreen());
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(ThemeManager.Themes.values().length, rows.getAdapter().getCount());
        String white = ThemeManager.Themes.THEME_WHITE.getLabel(app);
        assertEquals(white, rows.getAdapter().getItem(1).toString());
        shadowOf(rows).performItemClick(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_theme", 0));
        assertTrue(theme.getTitle().toString().endsWith(white));

        // Returning RESULT_OK from settings makes Start apply the stored theme, which for white is
        // Theme_Light_NoTitleBar.
        shadowOf(start).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(android.R.style.Theme_Light_NoTitleBar, start.getThemeResId());
    }

    @Test
    public void fontSizesArePreviewedAndUsedByListAndPages() throws Exception {
        Start start = launch();
        ShadowActivity.IntentForResult started = choose(start, Start.NEW_OPTINS_PREFERENCE);
        PreferenceBaseActivity prefs = open(started.intent, PreferenceBaseActivity.class);
        ActivityController<PreferenceFontActivity> font = Robolectric.buildActivity(PreferenceFontActivity.class,
                prefs.findPreference("key_font").getIntent()).setup();

        ((SeekBar) font.get().findViewById(R.id.seekBarFont)).setProgress(100);
        // The test expects progress 100 on seekBarFont to appear as 150% in the preview html, and
        // progress 8 on seekBarText as a 20 px sample. On pause font_size becomes 150 both in the
        // preferences and in ClientState.
        assertTrue(page((WebView) font.get().findViewById(R.id.fontPreviewWebView)).contains("font-size: 150%"));
        ((SeekBar) font.get().findViewById(R.id.seekBarText)).setProgress(8);
        assertEquals(20f, ((TextView) font.get().findViewById(R.id.sampleText)).getTextSize(), 0.01f);
        font.pause();
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(app).getInt("font_size", 0));
        assertEquals(150, ClientState.getFontSize());

        // After the OK result, Start's list rows use the 20 px text size.
        shadowOf(start).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        ListView list = start.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(20f, ((TextView) row.findViewById(R.id.title)).getTextSize(), 0.01f);

        // Entries 1 to 3 are registered, so the opened translation must show the article html with
        // the 150% font size.
        RegistrationHandler.getInstance(app).setEntry(start.getDictionary().getDictId(), new int[] {1, 2, 3});
        shadowOf(list).performItemClick(0);
        idle();
        Intent translation = shadowOf(start).getNextStartedActivityForResult().intent;
        assertTrue(page(open(translation, TranslateActivity.class)).contains("font-size: 150%"));
    }

    @Test
    public void searchFromAnotherAppShowsLookupCard() throws Exception {
        // Exactly one activity must resolve ACTION_SEARCH with the default match. The intent is
        // then aimed at it by class name and opened as LookupCard.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Buch");
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(search,
                PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(1, targets.size());
        search.setClassName(app, targets.get(0).activityInfo.name);
        LookupCard card = open(search, LookupCard.class);

        ListView list = (ListView) card.findViewById(R.id.lookup_list);
        assertEquals("Buch", card.editText.getText().toString());
        int buch = card.dictionary.indexOfWord("Buch");
        // The card scrolls its list away from the top so that the searched word is visible.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.getFirstVisiblePosition() <= buch && buch <= list.getLastVisiblePosition());
        // typing moves the list to the typed word
        int last = card.dictionary.getWordCount() - 1;
        // Typing the last word's text must scroll the list past "Buch" to the end. idleFor
        // advances the looper 100 ms so delayed updates run.
        card.editText.setText(card.dictionary.getWordTextAt(last));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() > buch && last <= list.getLastVisiblePosition());

        // The row's action button must lead to audio data being written, which ShadowAudioTrack
        // reports to the listener. The listener counts the latch down, and await waits for that.
        final CountDownLatch played = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.countDown());
        View row = list.getAdapter().getView(buch, null, list);
        row.findViewById(R.id.actionButton).performClick();
        await(() -> played.getCount() == 0);

        // A row click starts the translation for result with that row's WordItem.
        shadowOf(list).performItemClick(buch);
        Intent translation = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals("Buch", ((WordItem) translation.getSerializableExtra("item")).getWord());
    }
}
