package com.evrivo.german_russian.deluxe;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintWriter;

/**
 * The widget app's start, step 1 (README): asks the dictionary app's widget provider for words as the widget asks
 * and writes the rows (title TAB definition TAB dict_uri) to 002_widget/target/widget-words.txt, where RunWidget
 * hands them to the widget. Not a test: run it with -Dtest=RunWidgetWords,RunWidget.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWidgetWords {
    @Test
    public void run() throws Exception {
        // The path is relative to the working directory, which must be the 001_evrivo folder for
        // the widget module to find the file.
        File rows = new File("../002_widget/target/widget-words.txt");
        rows.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(rows, "UTF-8")) {
            // The empty id asks for the app's active direction; the other two name each direction.
            for (String dictId : new String[] {"", "808465478", "808465477"}) {
                Cursor word = RuntimeEnvironment.getApplication().getContentResolver().query(
                        Uri.parse("content://com.evrivo.german_russian.deluxe.widget/" + dictId), null, null, null, null);
                word.moveToFirst();
                // Columns are read by position: title, definition, dict_uri, in that order.
                out.println(word.getString(0) + "\t" + word.getString(1) + "\t" + word.getString(2));
                word.close();
            }
        }
    }
}
