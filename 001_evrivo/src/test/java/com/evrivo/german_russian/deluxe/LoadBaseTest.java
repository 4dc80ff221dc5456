/*
 * Robolectric tests of the LoadBase download wizard as Start opens it. Each test registers a
 * mounted external storage with room and may serve a base folder over HTTP on PORT. startApp,
 * openFromMenu and walkToDownload drive the screens in order, waitFor pumps the main looper while
 * downloads run, and dialogOf and click handle the wizard's dialogs. The cases cover a full load
 * with Start's reload, closing the wizard, a main base that cannot be opened, cancelling, a failed
 * file with retry, no room or no storage, and an outdated base after an update.
 */
package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.evrivo.download.BaseServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoadBaseTest {
    private static final int PORT = 47231; // the port of R.string.load_base_url

    private Context context;
    private File bases;
    private File storage;
    private BaseServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        bases = Bases.folder();
        // This is the same folder that Bases.download fills, and it is where the downloaded files
        // are expected.
        storage = new File(DictionaryLoader.resolveDataDir(context, 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Plenty of free and available blocks, so the room check passes unless a test registers
        // smaller stats.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Only tests that called serve have a server to stop.
        if (server != null)
            server.stop();
    }

    private void serve(File folder) throws Exception {
        server = new BaseServer(PORT, folder);
        server.start();
    }

    /**
     * Polls up to 3000 times with 20 ms sleeps, about a minute, and runs the main looper each time
     * so posted callbacks and results are handled. The last idle and assert fail the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Start startApp() throws InterruptedException {
        // setup drives the activity through create, start and resume.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> start.widgets != null); // the screen is built once the bases are loaded
        return start;
    }

    /**
     * A fresh menu each time, created and then prepared, so item visibility reflects the
     * activity's current state.
     */
    private static Menu menu(Start start) {
        Menu menu = new MenuBuilder(start);
        start.onCreateOptionsMenu(menu);
        start.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Opens LoadBase as the menu item does and brings it to the option list. */
    private static LoadBase openFromMenu(Start start) {
        assertTrue(menu(start).findItem(R.id.menuOptionsChangeLanguagePack).isVisible());
        start.onOptionsItemSelected(menu(start).findItem(R.id.menuOptionsChangeLanguagePack));
        // getNextStartedActivityForResult consumes the recorded start, and the wizard is built
        // from that very intent.
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoadBase.class.getName(), intent.getComponent().getClassName());
        LoadBase loadBase = Robolectric.buildActivity(LoadBase.class, intent).setup().get();
        assertEquals(View.VISIBLE, loadBase.infoLayout.getVisibility());
        // The info screen comes first; the show-list button switches to the main layout with the
        // base list.
        loadBase.findViewById(R.id.load_base_show_list).performClick();
        assertEquals(View.VISIBLE, loadBase.mainLayout.getVisibility());
        return loadBase;
    }

    /** Storage choice, Continue and Next through steps 2 to 4, then Next starts loading. */
    private static void walkToDownload(LoadBase loadBase) {
        // Picking the storage card is what enables Continue, which is disabled on arrival.
        loadBase.findViewById(R.id.load_base_storage_card).performClick();
        loadBase.continueButton.performClick();
        assertEquals(2, loadBase.step);
        loadBase.findViewById(R.id.load_base_next).performClick();
        assertEquals(3, loadBase.step);
        // Back from step 3 returns to step 2, so two more Next clicks reach the last step before
        // loading.
        loadBase.findViewById(R.id.load_base_back).performClick();
        assertEquals(2, loadBase.step);
        loadBase.findViewById(R.id.load_base_next).performClick();
        loadBase.findViewById(R.id.load_base_next).performClick();
        assertEquals(loadBase.getString(2131034186), loadBase.messageText.getText().toString());
        loadBase.findViewById(R.id.load_base_next).performClick();
    }

    /** The showing dialog of LoadBase (Start shows its own notice too). */
    private static AlertDialog dialogOf(Activity owner) {
        // Idles first so a dialog posted by the wizard is showing; a dialog owned by another
        // activity, such as Start's notice, gives null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == owner ? (AlertDialog) dialog : null;
    }

    private static void click(LoadBase loadBase, int which) {
        // Idles after the click so the button's handler, and whatever it posts, runs before the
        // test checks.
        dialogOf(loadBase).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheBasesFromTheMenuAndStartReloads() throws Exception {
        serve(bases);
        Start start = startApp();
        // No sound base is loaded yet, so the menu offers the language pack.
        assertFalse(ClientState.isSoundLoaded());
        LoadBase loadBase = openFromMenu(start);
        assertFalse(loadBase.continueButton.isEnabled());
        // The sound text shows the sum of the two sound sizes from resources, formatted by
        // Formatter.formatFileSize.
        long sizes = Long.parseLong(context.getString(R.string.first_sound_newsize)) + Long.parseLong(context.getString(R.string.second_sound_newsize));
        assertTrue(((TextView) loadBase.findViewById(R.id.load_base_sound)).getText().toString().contains(Formatter.formatFileSize(context, sizes)));
        walkToDownload(loadBase);
        waitFor(loadBase::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(loadBase).getResultCode());
        // Each served file ends up in storage at its full length, with no .tmp file left behind.
        for (String name : new String[]{"Sound_004F", "Sound_004E", "Morpho_German"}) {
            assertEquals(new File(bases, name + ".prc").length(), new File(storage, name + ".prc").length());
            assertFalse(new File(storage, name + ".tmp").exists());
        }
        // The storage choice is saved as 1 under StorageSound.
        assertEquals(1, Start.getStartPreferences(context).getInt("StorageSound", 0));

        // Hands Start the OK result the wizard returned. Start then reloads until sound and
        // morphology are active; after that, lookups carry a sound id and a morphology state, and
        // the menu item is hidden.
        shadowOf(start).receiveResult(new Intent(start, LoadBase.class), Activity.RESULT_OK, null);
        waitFor(() -> ClientState.isSoundLoaded() && ClientState.isActive());
        assertFalse(start.isFinishing());
        assertTrue(start.getDictionary().lookup("Haus", -1, false).getSoundId() >= 0);
        assertNotNull(start.getDictionary().lookup("Häuser", -1, true).getMorphoState());
        assertFalse(menu(start).findItem(R.id.menuOptionsChangeLanguagePack).isVisible());
    }

    @Test
    public void closingTheWizardKeepsStartWithItsWordBase() throws Exception {
        // No server runs here, because the wizard is closed before any download.
        Start start = startApp();
        Intent intent = new Intent(start, LoadBase.class);
        LoadBase loadBase = openFromMenu(start);
        loadBase.findViewById(R.id.load_base_close).performClick();
        assertTrue(loadBase.isFinishing());
        // Closing ends the wizard with result code 2, after which Start stays open with its word
        // base.
        assertEquals(2, shadowOf(loadBase).getResultCode());
        shadowOf(start).receiveResult(intent, 2, null);
        assertFalse(start.isFinishing());
    }

    /** The app whose package names a main base that it does not hold. */
    public static class NoBaseApplication extends EvriVoApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources r = super.getResources();
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.first_base_filename ? "0000" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    @Config(application = NoBaseApplication.class)
    public void mainBaseThatCannotBeOpenedOpensLoadBaseAndClosingItExits() throws Exception {
        // Start is told a base was there before, so a base that fails to open sends it to
        // LoadBase, and result 2 from the wizard finishes Start.
        ClientState.setWordBase(true); // as saved by a run that had the base
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        assertEquals(LoadBase.class.getName(), shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(start).receiveResult(new Intent(start, LoadBase.class), 2, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void cancelStopsTheDownloadAndOffersToStartAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // A server on the same loopback port announces 100000 bytes, sends 1000 and holds the rest
        // until the latch is released, which keeps the download in progress while the test cancels
        // it.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 100000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                release.await();
                out.write(new byte[99000]);
            } catch (Exception e) {
            }
            exchange.close();
        });
        slow.start();
        try {
            LoadBase loadBase = openFromMenu(startApp());
            walkToDownload(loadBase);
            TextView status = (TextView) loadBase.findViewById(R.id.load_base_status);
            // Waits until the status shows downloaded progress, so some bytes have arrived before
            // Cancel.
            waitFor(() -> status.getText().toString().startsWith(loadBase.getString(R.string.progress_downloaded)));
            loadBase.findViewById(R.id.load_base_cancel).performClick();
            // Releasing the latch lets the server thread finish its response.
            release.countDown();
            waitFor(() -> dialogOf(loadBase) != null);
            assertEquals(View.GONE, loadBase.findViewById(R.id.load_base_progress).getVisibility());
            assertEquals(loadBase.getString(R.string.load_base_stopped), shadowOf(dialogOf(loadBase)).getMessage().toString());
            // The negative button keeps the wizard open, and no base file is left in storage.
            click(loadBase, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(loadBase.isFinishing());
            assertFalse(new File(storage, "Sound_004F.prc").exists());
        } finally {
            // Runs even when an assert fails, so the port is freed for later tests; stop(0) waits
            // for no exchange to finish.
            release.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void aFailedFileShowsTheErrorAndRetryLoads() throws Exception {
        // Serves only the two sound bases, so the morphology file answers 404.
        File folder = Files.createTempDirectory("bases").toFile();
        for (String name : new String[]{"Sound_004F", "Sound_004E"})
            Files.copy(new File(bases, name + ".prc").toPath(), new File(folder, name + ".prc").toPath());
        serve(folder);
        LoadBase loadBase = openFromMenu(startApp());
        walkToDownload(loadBase);
        waitFor(() -> dialogOf(loadBase) != null);
        assertTrue(shadowOf(dialogOf(loadBase)).getMessage().toString().contains("Morpho_German.prc: 404"));
        // No .tmp of a sound file remains after the failure.
        assertFalse(new File(storage, "Sound_004F.tmp").exists());

        // Once the missing file is served, the positive button retries and the wizard finishes
        // with OK.
        Files.copy(new File(bases, "Morpho_German.prc").toPath(), new File(folder, "Morpho_German.prc").toPath());
        click(loadBase, DialogInterface.BUTTON_POSITIVE);
        waitFor(loadBase::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loadBase).getResultCode());
        assertTrue(new File(storage, "Morpho_German.prc").exists());
    }

    @Test
    public void noRoomOrNoStorageStopsBeforeLoading() throws Exception {
        LoadBase loadBase = openFromMenu(startApp());
        // With no free or available blocks, the room check stops Next with a dialog, and its
        // positive button returns to step 1 with the list shown.
        ShadowStatFs.registerStats(storage, 100, 0, 0);
        walkToDownload(loadBase);
        assertEquals(loadBase.getString(R.string.load_base_no_room), shadowOf(dialogOf(loadBase)).getMessage().toString());
        click(loadBase, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, loadBase.step);
        assertEquals(View.VISIBLE, loadBase.findViewById(R.id.load_base_list).getVisibility());

        // With storage removed, the wizard reports no storage before loading, and the progress
        // stays hidden.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        walkToDownload(loadBase);
        assertEquals(loadBase.getString(R.string.load_base_no_storage), shadowOf(dialogOf(loadBase)).getMessage().toString());
        click(loadBase, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, loadBase.findViewById(R.id.load_base_progress).getVisibility());
    }

    @Test
    public void afterAnAppUpdateAnOutdatedBaseIsDeletedAndLoadBaseOpens() throws Exception {
        // A stored version code of 0 makes this run look like the first one after an update.
        Start.getStartPreferences(context).edit().putInt("versionCode", 0).commit();
        File sound = new File(storage, "Sound_004F.prc");
        // The storage folder may not exist yet in a fresh run.
        storage.mkdirs();
        Files.copy(new File(bases, sound.getName()).toPath(), sound.toPath());
        // The copied sound base keeps its content, but its version field is replaced, and Start
        // deletes the base as outdated.
        try (RandomAccessFile file = new RandomAccessFile(sound, "rw")) {
            file.seek(84); // the offset of the first page, VERS: version 0.9
            file.seek(file.readInt());
            file.writeShort(0);
            file.writeShort(9);
        }
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        assertEquals(LoadBase.class.getName(), shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(sound.exists());

        // Even with result 2, Start stays open here and its launcher finishes loading.
        ClientState.setWordBase(true); // as saved by the run before the update
        shadowOf(start).receiveResult(new Intent(start, LoadBase.class), 2, null);
        waitFor(() -> start.launcher.isLoaded());
        assertFalse(start.isFinishing());
    }
}
