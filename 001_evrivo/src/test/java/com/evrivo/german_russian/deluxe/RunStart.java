/*
 * Launches Start from a launcher intent and waits for its screen. If the word property is set, it
 * types that word into the search field. It then prints the title bar, the search text and the
 * list rows around the selected position. With the open property it sends Enter to the search
 * field, builds the TranslateActivity that Start asked for, and prints the page's text with the
 * html removed.
 */
package com.evrivo.german_russian.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts the dictionary app (README): Start as the launcher starts it, with -Dword typed into its search field;
 * prints the screen, and with -Dopen=true the translation page of the word. Not a test: run it with -Dtest=RunStart.
 */
@RunWith(RobolectricTestRunner.class)
public class RunStart {
    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        // Waits in 25 ms steps, with no limit, until Start has built its screen.
        while (start.widgets == null)
            idle(25);
        String word = System.getProperty("word", "");
        EditText input = (EditText) start.findViewById(R.id.input);
        if (word.length() > 0) {
            input.requestFocus();
            input.setText(word);
            input.setSelection(word.length());
            // 400 ms of looper time and real time lets the list follow the typed text before it is
            // printed.
            idle(400);
        }
        System.out.println("title:  " + ((TextView) start.findViewById(R.id.title_bar)).getText());
        System.out.println("search: " + input.getText());
        ListView list = start.getListView();
        int selected = ClientState.getSelectedPosition();
        // Prints from two rows above the selection to seven below it, clamped to the list. For
        // example, with selection 1 and 5 rows it prints rows 0 to 4.
        for (int i = Math.max(0, selected - 2); i < Math.min(list.getCount(), selected + 8); i++)
            System.out.println((i == selected ? " > " : "   ") + ((WordItem) list.getItemAtPosition(i)).getWord());

        if (Boolean.getBoolean("open")) {
            // Only an ACTION_DOWN Enter event is sent. A null started intent means Start opened
            // nothing for it.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            Intent opened = shadowOf(start).getNextStartedActivity();
            System.out.println("--- translation ---");
            if (opened == null) {
                System.out.println("(Enter opened nothing: the word has no entry)");
                return;
            }
            TranslateActivity page = Robolectric.buildActivity(TranslateActivity.class, opened).setup().get();
            ShadowWebView web = shadowOf(page.webView);
            // Waits at most 400 rounds, and stops early if the page finishes itself instead of
            // loading.
            for (int i = 0; i < 400 && web.getLastLoadDataWithBaseURL() == null && !page.isFinishing(); i++)
                idle(25);
            System.out.println(web.getLastLoadDataWithBaseURL() == null ? "(no page)"
                    : Html.fromHtml(web.getLastLoadDataWithBaseURL().data).toString().trim());
        }
    }

    /**
     * Advances the main looper's clock by ms and then sleeps as long in real time, so delayed
     * posts and background threads both make progress.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
