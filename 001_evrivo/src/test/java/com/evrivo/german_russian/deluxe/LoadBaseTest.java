package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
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
        Properties properties = new Properties();
        properties.load(getClass().getResourceAsStream("bases.properties"));
        bases = new File(properties.getProperty("dir"));
        storage = new File(StartThread.resolveDataDir(context, 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    private void serve(File folder) throws Exception {
        server = new BaseServer(PORT, folder);
        server.start();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Start startApp() throws InterruptedException {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> start.launcher.isLoaded());
        return start;
    }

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
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoadBase.class.getName(), intent.getComponent().getClassName());
        LoadBase loadBase = Robolectric.buildActivity(LoadBase.class, intent).setup().get();
        assertEquals(View.VISIBLE, loadBase.infoLayout.getVisibility());
        loadBase.findViewById(R.id.load_base_show_list).performClick();
        assertEquals(View.VISIBLE, loadBase.mainLayout.getVisibility());
        return loadBase;
    }

    /** Storage choice, Continue and Next through steps 2 to 4, then Next starts loading. */
    private static void walkToDownload(LoadBase loadBase) {
        assertFalse(loadBase.continueButton.isEnabled());
        loadBase.findViewById(R.id.load_base_storage_card).performClick();
        loadBase.continueButton.performClick();
        assertEquals(2, loadBase.step);
        loadBase.findViewById(R.id.load_base_next).performClick();
        assertEquals(3, loadBase.step);
        loadBase.findViewById(R.id.load_base_next).performClick();
        assertEquals(loadBase.getString(2131034186), loadBase.messageText.getText().toString());
        loadBase.findViewById(R.id.load_base_next).performClick();
    }

    private static void click(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheBasesFromTheMenuAndStartReloads() throws Exception {
        serve(bases);
        Start start = startApp();
        assertFalse(ClientState.isSoundLoaded());
        LoadBase loadBase = openFromMenu(start);
        walkToDownload(loadBase);
        waitFor(loadBase::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(loadBase).getResultCode());
        for (String name : new String[]{"Sound_004F", "Sound_004E", "Morpho_German"}) {
            assertEquals(new File(bases, name + ".prc").length(), new File(storage, name + ".prc").length());
            assertFalse(new File(storage, name + ".tmp").exists());
        }
        assertEquals(1, Start.getStartPreferences(context).getInt("StorageSound", 0));

        shadowOf(start).receiveResult(new Intent(start, LoadBase.class), Activity.RESULT_OK, null);
        waitFor(() -> ClientState.isSoundLoaded() && ClientState.isActive());
        assertFalse(start.isFinishing());
        assertFalse(menu(start).findItem(R.id.menuOptionsChangeLanguagePack).isVisible());
    }
}
