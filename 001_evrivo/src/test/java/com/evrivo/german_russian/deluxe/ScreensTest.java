package com.evrivo.german_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private EvriVoApplication app;

    @Before
    public void setUp() throws Exception {
        app = (EvriVoApplication) RuntimeEnvironment.getApplication();
        // the sound and morphology bases as LoadBase leaves them in the storage folder
        Properties p = new Properties();
        InputStream in = getClass().getResourceAsStream("bases.properties");
        p.load(in);
        in.close();
        for (File f : new File(p.getProperty("dir")).listFiles()) {
            Files.copy(f.toPath(), new File(StartThread.resolveDataDir(app, 1), f.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Start launch() {
        Start start = Robolectric.buildActivity(Start.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 100 && start.widgets == null; i++) {
            idle();
            if (start.widgets == null) {
                try { Thread.sleep(50); } catch (InterruptedException e) { }
            }
        }
        idle();
        return start;
    }

    private static Menu menu(Start start) {
        RoboMenu menu = new RoboMenu(start);
        start.onCreateOptionsMenu(menu);
        start.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Picks the menu item as the user does and returns the activity it started. */
    private static ShadowActivity.IntentForResult choose(Start start, int itemId) {
        Menu menu = menu(start);
        assertTrue(menu.findItem(itemId).isVisible());
        start.onOptionsItemSelected(menu.findItem(itemId));
        return shadowOf(start).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T open(Intent started, Class<T> type) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    /** Taps a row of Start's word list and opens the translation it starts. */
    private WordItem openRow(Start start, int row) {
        ListView list = start.getListView();
        shadowOf(list).performItemClick(row);
        idle();
        Intent started = shadowOf(start).getNextStartedActivityForResult().intent;
        open(started, TranslateActivity.class);
        return (WordItem) started.getSerializableExtra("item");
    }

    @Test
    public void historyListsOpenedWordsNewestFirstAndOpensOne() {
        Start start = launch();
        assertFalse(menu(start).findItem(R.id.menuOptionsHistory).isVisible());

        String first = openRow(start, 3).getWord();
        String second = openRow(start, 5).getWord();
        openRow(start, 3);

        ShadowActivity.IntentForResult started = choose(start, R.id.menuOptionsHistory);
        assertEquals(202, started.requestCode);
        HistoryActivity history = open(started.intent, HistoryActivity.class);
        ListAdapter rows = history.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(first, rows.getItem(0));
        assertEquals(second, rows.getItem(1));

        shadowOf(history.getListView()).performItemClick(1);
        Intent translation = shadowOf(history).getNextStartedActivity();
        assertEquals(TranslateActivity.class.getName(), translation.getComponent().getClassName());
        assertEquals(second, ((WordItem) translation.getSerializableExtra("item")).getWord());
    }
}
