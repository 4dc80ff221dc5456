/*
 * Drives the launcher activity Start under Robolectric, from the first launch through typing, list
 * taps, the menu, sound playback, voice input, the clipboard and incoming intents, up to rotation
 * and the state saved on exit. Before each test the bases are downloaded into app storage. launch
 * builds the activity with setup() and then idles the main looper and sleeps until start.widgets
 * is no longer null, so checks run only after the engine's threads have posted their work. Results
 * are read from the views, the selected position held in ClientState, the shadow dialogs and the
 * activities the shadow records as started. Tests that launch more than once finish and destroy
 * the previous controller first, and preferences written by one launch are read by the next.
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
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioTrack;
import com.android.internal.view.menu.MenuBuilder;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;





import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The same two dictionary ids the service test uses; launches start in the German-Russian one.
     */
    private static final int GERMAN_RUSSIAN = 808465478;
    private static final int RUSSIAN_GERMAN = 808465477;

    private Application app;
    private ActivityController<Start> controller;

    @Before
    public void downloadBases() throws Exception {
        // what LoadBase leaves in the storage folder: the sound and morphology bases packed by data/pack.py
        app = RuntimeEnvironment.getApplication();
        Bases.download(app);
    }

    /**
     * idleFor runs the messages due now on the paused main looper and those that come due within
     * ms, so idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** waits for the work of the engine's threads to reach the main looper (a minute at most) */
    private static void await(java.util.function.BooleanSupplier done) {
        // 2400 rounds of 25 ms come to about a minute; the last idle and the assertion fail the
        // test if done is still false by then.
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            idle(0);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle(0);
        assertTrue(done.getAsBoolean());
    }

    private Start launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept for later pause, stop, destroy and configuration changes.
        controller = Robolectric.buildActivity(Start.class, intent).setup();
        final Start start = controller.get();
        // The lambda reads the field on each check, so it sees the value set once loading has
        // reached the main looper.
        await(() -> start.widgets != null);
        return start;
    }

    private Start launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void addActivity(Context c, String action, String pkg) {
        // Registers a resolvable activity for the action with the shadow package manager, so code
        // that queries for the action finds a handler; its class name is the package plus ".Main".
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
    }

    private static EditText input(Start start) {
        return (EditText) start.findViewById(R.id.input);
    }

    private static void type(Start start, String text) {
        // The field gets focus first so the text counts as the user's input, the cursor goes to
        // the end, and idle(400) lets work posted with a delay after the edit run before the test
        // checks the list.
        EditText input = input(start);
        input.requestFocus();
        input.setText(text);
        input.setSelection(text.length());
        idle(400);
    }

    private static WordItem selected(Start start) {
        // The selected row comes from the position stored in ClientState, not from the list view's
        // own selection.
        return (WordItem) start.getAdapter().getItem(ClientState.getSelectedPosition());
    }

    private void copy(String text) {
        ((android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private Intent nextStarted(Start start) {
        // Each call takes the next recorded started intent off the shadow, so successive calls see
        // successive starts, and null when none is left.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void startUpShowsTitleSearchFieldListAndTheNoticeOnce() {
        Start start = launch();
        assertFalse(start.isFinishing());
        assertEquals("Немецко-русский словарь", ((TextView) start.findViewById(R.id.title_bar)).getText().toString());
        assertTrue(input(start).isShown());
        // After loading the list holds 36 words and begins with "Apfel".
        assertEquals(36, start.getListView().getCount());
        assertEquals("Apfel", ((WordItem) start.getListView().getItemAtPosition(0)).getWord());

        // Accepting the first-run notice stores "load.accepted"; after reset clears the shadow's
        // record, the second launch shows no dialog at all.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("load.accepted", false));
        start.finish();
        controller.pause().stop().destroy();

        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "nokeys")
    public void firstStartWithoutHardwareKeyboardOffersTheSoftKeyboard() {
        controller = Robolectric.buildActivity(Start.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        final Start start = controller.get();
        ShadowActivity.IntentForResult prompt = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(IncomingMessageDialog.class.getName(), prompt.intent.getComponent().getClassName());
        assertTrue(start.onCreateOptionsMenu(new MenuBuilder(start))); // the dictionary isn't loaded yet
        // The dialog is built from the prompt intent; checking "don't ask" and tapping install
        // starts a view of the soft keyboard's store page.
        IncomingMessageDialog dialog = Robolectric.buildActivity(IncomingMessageDialog.class, prompt.intent).setup().get();
        ((CheckBox) dialog.findViewById(R.id.keyboard_dont_ask)).setChecked(true);
        dialog.findViewById(R.id.keyboard_install).performClick();
        assertEquals("market://details?id=com.evrivo.ime.softkeyboard", shadowOf(dialog).getNextStartedActivity().getDataString());

        // the answer given, the dictionary loads and "don't ask again" is kept
        shadowOf(start).receiveResult(prompt.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        await(() -> start.widgets != null);
        assertEquals(36, start.getListView().getCount());
        start.finish();
        controller.pause().stop().destroy();
        // The checked box leaves "ShowLoadKeyboard" false in Start's preferences once the activity
        // is destroyed.
        assertFalse(Start.getStartPreferences(app).getBoolean("ShowLoadKeyboard", true));
    }

    @Test
    public void debuggableBuildFinishesAtOnce() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The installed package is not debuggable by default; setting FLAG_DEBUGGABLE and
        // reinstalling the package makes Start finish during setup.
        assertEquals(0, info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
        info.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(start.isFinishing());
    }

    @Test
    public void typingMovesTheListShowsWordFormsAndSwitchesDirection() {
        Start start = launch();
        // A prefix moves the selection to a matching word: "Sta" selects "Stadt".
        type(start, "Sta");
        assertEquals("Stadt", selected(start).getWord());

        // an inflected form gets its own row, with the morphology of its base form
        type(start, "Häuser");
        WordItem form = selected(start);
        // The form row carries a morphology state, and its extra row raises the count from 36 to
        // 37.
        assertNotNull(form.getMorphoState());
        assertEquals(37, start.getListView().getCount());
        // its translation gets the item through the intent, which the system parcels
        start.getListView().performItemClick(null, ClientState.getSelectedPosition(), 0);
        idle(0);
        // Writing the started intent to a Parcel and reading it back shows the WordItem and its
        // morphology survive serialization, with the base form "Haus" first in forms.
        Parcel parcel = Parcel.obtain();
        nextStarted(start).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WordItem sent = (WordItem) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("item");
        assertEquals("Haus", sent.getMorphoState().forms[0].word);

        // Russian text in the German list switches the direction by itself
        type(start, "книга");
        // The Cyrillic text makes Russian-German the current dictionary, selects "книга" and
        // changes the title bar to the Russian title.
        assertEquals(RUSSIAN_GERMAN, start.getDictionary().getDictId());
        assertEquals("книга", selected(start).getWord());
        assertEquals("Русско-немецкий словарь", ((TextView) start.findViewById(R.id.title_bar)).getText().toString());
    }

    @Test
    public void backspaceDeletesLongPressClearsHighlightShowsEnterOpens() {
        Start start = launch();
        type(start, "Haus");
        View backspace = start.findViewById(R.id.btn_clear);
        // A click removes the last character ("Haus" becomes "Hau") while the selection stays on
        // "Haus"; a long click empties the field.
        backspace.performClick();
        idle(400);
        assertEquals("Hau", input(start).getText().toString());
        assertEquals("Haus", selected(start).getWord());
        backspace.performLongClick();
        idle(400);
        assertEquals("", input(start).getText().toString());

        // the highlight moved in the list (focus there) shows its word in the field
        ListView list = start.getListView();
        list.requestFocus();
        // The selection listener is called directly with position 3 while the list holds focus,
        // and the word of that row, "Bank", appears in the field.
        list.getOnItemSelectedListener().onItemSelected(list, null, 3, 3);
        idle(0);
        assertEquals("Bank", input(start).getText().toString());

        // Enter in the field opens the typed word
        type(start, "Buch");
        input(start).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter starts TranslateActivity with the word and dictionary id as extras, whereas the
        // row tap below passes the whole WordItem under "item".
        Intent translate = nextStarted(start);
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("Buch", translate.getStringExtra("word"));
        assertEquals(GERMAN_RUSSIAN, translate.getIntExtra("dictId", 0));

        // a tap on a row opens its translation
        list.performItemClick(null, 2, 2);
        idle(0);
        translate = nextStarted(start);
        assertEquals("Auto", ((WordItem) translate.getSerializableExtra("item")).getWord());
    }

    @Test
    public void menuShowsItemsByTheRulesAndSwitchesDirection() {
        Start start = launch();
        // A MenuBuilder lets the test create and prepare the options menu without a window;
        // onPrepareOptionsMenu sets which items are visible.
        MenuBuilder menu = new MenuBuilder(start);
        assertTrue(start.onCreateOptionsMenu(menu));
        start.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuOptionsReloadDictionary).isVisible());
        assertFalse(menu.findItem(R.id.menuOptionsHistory).isVisible());
        assertTrue(menu.findItem(R.id.menu_registration).isVisible());
        assertTrue(menu.findItem(R.id.menu_purchase).isVisible());
        assertTrue(menu.findItem(R.id.menuOptionsFlashCards).isVisible());
        assertFalse(menu.findItem(R.id.menuOptionsChangeLanguagePack).isVisible());
        assertNotNull(menu.findItem(Start.NEW_OPTINS_FUZZY_SEARCH));
        assertNotNull(menu.findItem(Start.NEW_OPTINS_PREFERENCE));
        assertNotNull(menu.findItem(1000)); // the dictionary has info pages: "Dictionary info", not "About"
        assertNull(menu.findItem(1003));
        assertNull(menu.findItem(1005)); // market only with realize_primary_feature

        // In this state the reload item switches to the other direction, so Russian-German becomes
        // current.
        start.onOptionsItemSelected(menu.findItem(R.id.menuOptionsReloadDictionary));
        idle(0);
        assertEquals(RUSSIAN_GERMAN, start.getDictionary().getDictId());

        start.onOptionsItemSelected(menu.findItem(Start.NEW_OPTINS_FUZZY_SEARCH));
        // The fuzzy search item starts the FuzzySearch activity.
        assertEquals(FuzzySearch.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void rowSpeakerPlaysTheWordsSound() {
        // Each track that receives non-empty audio data is recorded; the list is synchronized
        // because await reads it while the data may come from another thread.
        final List<AudioTrack> played = Collections.synchronizedList(new ArrayList<AudioTrack>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (data.length > 0) played.add(track);
        });
        Start start = launch();
        View row = start.getAdapter().getView(5, null, start.getListView()); // not the selected word: its sound is preloaded
        ViewHolderList holder = (ViewHolderList) row.getTag();
        assertEquals(View.VISIBLE, holder.actionButton.getVisibility());
        synchronized (start.getDictionary()) { // the player renders the sound once it has the dictionary
            holder.actionButton.performClick();
            idle(20);
            // Checked while the dictionary's monitor is still held, before the player can finish
            // rendering, so the progress bar is still showing.
            assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
        }
        await(() -> !played.isEmpty());
        // Once audio data has been written the progress bar is hidden again.
        assertEquals(View.GONE, holder.progressBar.getVisibility());

        // the next sound releases the track of the one before
        holder.actionButton.performClick();
        idle(20);
        // Waits until a track other than the first receives data; by then the first track has been
        // released and reports STATE_UNINITIALIZED.
        await(() -> played.get(played.size() - 1) != played.get(0));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, played.get(0).getState());
    }

    @Test
    public void voiceInputSearchesOneResultAndOffersSeveral() {
        // With no activity for ACTION_RECOGNIZE_SPEECH the speak button is hidden; after
        // addActivity registers one, a new launch shows it.
        assertEquals(View.GONE, launch().findViewById(R.id.btn_speak).getVisibility());
        controller.get().finish();
        controller.pause().stop().destroy();

        addActivity(app, RecognizerIntent.ACTION_RECOGNIZE_SPEECH, "com.example.voice");
        Start start = launch();
        View speak = start.findViewById(R.id.btn_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.performClick();
        Intent recognize = nextStarted(start);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        // The recognizer is asked for German, matching the German-Russian dictionary that is
        // current at launch.
        assertEquals("de", recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // A single result goes straight into the field and selects that word; two results open a
        // choice dialog, and picking item 1 puts "Milch" in the field.
        shadowOf(start).receiveResult(recognize, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Katze"))));
        idle(400);
        assertEquals("Katze", input(start).getText().toString());
        assertEquals("Katze", selected(start).getWord());

        shadowOf(start).receiveResult(recognize, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Mann", "Milch"))));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getCount());
        shadowOf(choice).clickOnItem(1);
        idle(400);
        assertEquals("Milch", input(start).getText().toString());
    }

    @Test
    public void clipboardWordWithOneMatchOpensItsTranslation() {
        // At launch a clipboard word with exactly one entry starts TranslateActivity with its
        // WordItem; "Bank" has two entries and only fills the field, and with "key_clipboard"
        // false nothing opens.
        copy("Buch");
        Start start = launch();
        Intent translate = nextStarted(start);
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("Buch", ((WordItem) translate.getSerializableExtra("item")).getWord());
        start.finish();
        controller.pause().stop().destroy();

        // two entries: the list shows the word instead
        copy("Bank");
        start = launch();
        assertNull(nextStarted(start));
        assertEquals("Bank", input(start).getText().toString());
        start.finish();
        controller.pause().stop().destroy();

        // switched off in the settings
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_clipboard", false).commit();
        copy("Hund");
        assertNull(nextStarted(launch()));
    }

    @Test
    public void wordWithNoEntryOpensNothingAndTheClipboardPutsItInTheField() {
        // "Fahrrad" has no entry, so nothing opens and the clipboard text fills the field; Enter
        // on "Kuchen" opens nothing either.
        copy("Fahrrad");
        Start start = launch();
        assertNull(nextStarted(start));
        assertEquals("Fahrrad", input(start).getText().toString());

        type(start, "Kuchen");
        input(start).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(nextStarted(start));
    }

    @Test
    public void intentsOpenTheWordTheRegistrationOrJustTheList() {
        // The "dict" extra holds the word and a word URI; the launch opens TranslateActivity for
        // that word in the German-Russian dictionary named in the URI.
        Intent widget = new Intent("com.evrivo.german_russian.deluxe")
                .putExtra("dict", new String[]{"Haus", "dict:/808465478?id=12&state=0#Haus"});
        Intent translate = nextStarted(launch(widget));
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("Haus", translate.getStringExtra("word"));
        assertEquals(GERMAN_RUSSIAN, translate.getIntExtra("dictId", 0));
        controller.get().finish();
        controller.pause().stop().destroy();

        // The "reg" flag shows the registration dialog kept by DialogUtils instead of opening a
        // word.
        launch(new Intent("com.evrivo.german_russian.deluxe").putExtra("reg", true));
        assertTrue(DialogUtils.getInstance().isShowing());
        controller.get().finish();
        controller.pause().stop().destroy();

        // A view intent with a "suggest:/word/dictId" URI opens that word in the dictionary it
        // names, here Russian-German.
        translate = nextStarted(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("suggest:/Stadt/" + RUSSIAN_GERMAN))));
        assertEquals("Stadt", translate.getStringExtra("word"));
        assertEquals(RUSSIAN_GERMAN, translate.getIntExtra("dictId", 0));
        controller.get().finish();
        controller.pause().stop().destroy();

        // the widget without a word: the list
        Start start = launch(new Intent("com.evrivo.german_russian.deluxe"));
        assertNull(nextStarted(start));
        assertEquals(36, start.getListView().getCount());
    }

    @Test
    public void longPressOffersFlashCardsOrTheirInstallation() {
        Start start = launch();
        ListView list = start.getListView();
        // A long press returns true and offers a list; with no flash cards app installed, its
        // first item leads to a message whose positive button starts an ACTION_VIEW intent.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.flash_message), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Intent.ACTION_VIEW, nextStarted(start).getAction());
        start.finish();
        controller.pause().stop().destroy();

        // Once an activity for the RUN action is registered, the menu item starts it, and the
        // first long-press item sends an INSERT intent whose card holds the word at index 0 and
        // its word URI at index 2, with the sound flag set.
        addActivity(app, "com.paragon.all_flash.action.RUN", "com.paragon.all_flash");
        start = launch();
        MenuBuilder menu = new MenuBuilder(start);
        start.onCreateOptionsMenu(menu);
        start.onOptionsItemSelected(menu.findItem(R.id.menuOptionsFlashCards));
        assertEquals("com.paragon.all_flash.action.RUN", nextStarted(start).getAction());
        list = start.getListView();
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent insert = nextStarted(start);
        assertEquals("com.paragon.all_flash.action.INSERT", insert.getAction());
        String[] card = insert.getStringArrayExtra("card");
        assertEquals("Apfel", card[0]);
        assertEquals("dict:/808465478?id=0&state=0#Apfel", card[2]);
        assertTrue(insert.getBooleanExtra("sound", false));
    }

    @Test
    public void rotationKeepsTheSearchAndLeavingSavesTheState() {
        Start start = launch();
        type(start, "книга");
        // Only the orientation of a copy of the current configuration changes; the controller
        // keeps the same activity instance (asserted), so the typed word and the selection survive
        // the change.
        Configuration rotated = new Configuration(start.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        idle(400);
        assertEquals(start, controller.get());
        assertEquals("книга", input(start).getText().toString());
        assertEquals("книга", selected(start).getWord());

        // On destroy, PREFS_STATE holds the word and the "russ-germ" direction; the history
        // preference is polled with await because it may be written after destroy returns, and it
        // must begin with the Russian-German word URI.
        start.launcher.getHistory().add(selected(start));
        start.finish();
        controller.pause().stop().destroy();
        assertEquals("книга", start.getSharedPreferences("PREFS_STATE", 0).getString("TranslationWord", null));
        assertEquals("russ-germ", start.getSharedPreferences("PREFS_STATE", 0).getString("ActiveDirection", null));
        await(() -> Start.getStartPreferences(app).getString("History", "").startsWith("dict:/" + RUSSIAN_GERMAN));

        // Even after switchDictionary on the finished activity's launcher, the new launch restores
        // the saved Russian-German direction and puts "книга" back in the field, with the
        // clipboard text in ClientState cleared beforehand.
        start.launcher.switchDictionary();
        ClientState.setClipboardText("");
        start = launch();
        assertEquals(RUSSIAN_GERMAN, start.getDictionary().getDictId());
        assertEquals("книга", input(start).getText().toString());
    }
}
