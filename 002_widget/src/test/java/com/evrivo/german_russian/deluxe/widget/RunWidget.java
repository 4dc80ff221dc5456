package com.evrivo.german_russian.deluxe.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the widget app (README), step 2: a large widget added to a home screen beside the dictionary app; prints the
 * widget's text, loading and loaded, then after an update. The rows that the dictionary app's provider answered in
 * step 1 (RunWidgetWords) come to the widget in turn, as Android passes a cursor from one app to the other.
 * Not a test: run it with -Dtest=RunWidgetWords,RunWidget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evrivo.german_russian.deluxe.widget")
public class RunWidget
{
   /** Answers the rows of target/widget-words.txt in turn. */
   public static class DictionaryAppRows extends WidgetWordTest.DictionaryAppProvider
   {
      /**
       * Shared with the test run that fills it before the provider is registered. Each query takes
       * the first row, so one more query than there are lines makes remove(0) throw.
       */
      static List<String> rows;

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
      {
         MatrixCursor cursor = new MatrixCursor(new String[] {"title", "definition", "dict_uri"});
         // Each line holds title, definition and dict_uri split by tabs. A line without exactly
         // two tabs gives the wrong number of values, and addRow throws.
         cursor.addRow(rows.remove(0).split("\t"));
         return cursor;
      }
   }

   @Test
   public void run() throws Exception
   {
      Application app = RuntimeEnvironment.getApplication();
      // Async tasks run at once on the calling thread, so a fetch ends within the looper idling
      // below.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      // Copied into an ArrayList so that remove(0) is sure to be supported.
      DictionaryAppRows.rows = new ArrayList<String>(Files.readAllLines(Paths.get("target/widget-words.txt")));
      // The authority must be the one the widget queries, which is its own package name.
      Robolectric.setupContentProvider(DictionaryAppRows.class, "com.evrivo.german_russian.deluxe.widget");
      // Without this package installed the widget shows only its no-dictionary message and never
      // queries.
      PackageInfo info = new PackageInfo();
      info.packageName = "com.evrivo.german_russian.deluxe";
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = info.packageName;
      shadowOf(app.getPackageManager()).installPackage(info);

      ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
      int id = home.createWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      print(home.getViewFor(id));
      // Gives the loading state 1555 ms to turn into a word, the same wait the tests use.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1555));
      print(home.getViewFor(id));
      home.getViewFor(id).findViewById(R.id.update).performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(555));
      print(home.getViewFor(id));
   }

   private static void print(View widget)
   {
      System.out.println("--- widget ---");
      for (int viewId : new int[] {R.id.message, R.id.title, R.id.definition})
      {
         TextView view = (TextView) widget.findViewById(viewId);
         // A view the layout lacks, a hidden view or a blank view prints nothing, so the loading
         // state prints only its message.
         if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().trim().length() > 0)
            System.out.println(view.getText());
      }
   }
}
