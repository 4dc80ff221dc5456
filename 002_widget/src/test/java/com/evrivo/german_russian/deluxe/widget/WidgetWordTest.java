/*
 * Drives the word widgets end to end under Robolectric. A fake provider, registered under the
 * widget package's authority, plays the dictionary app's content provider. Each test installs the
 * dictionary package or leaves it out, adds a widget through the shadow AppWidgetManager, advances
 * the main looper's clock, then checks the rendered views, toasts, started intents and saved
 * preferences. The provider numbers its answers by the count of queries so far, so a title such as
 * Haus1 or дом2 shows which fetch a widget displays. setUp resets the static state before every
 * test, and AsyncTask work runs inline, so idling the looper is enough to finish a fetch.
 */
package com.evrivo.german_russian.deluxe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The word widgets on a home screen, beside (or without) the dictionary app and its widget provider. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evrivo.german_russian.deluxe.widget") // the widgets read the device's clock
public class WidgetWordTest
{
   /**
    * The package name the tests install to make the dictionary app present; the tap test expects
    * it back as the launch intent's action.
    */
   private static final String DICT_APP = "com.evrivo.german_russian.deluxe";

   /** Answers as the dictionary app's WidgetProvider: title, hex of the parcelled definition, dict: uri. */
   public static class DictionaryAppProvider extends ContentProvider
   {
      /**
       * Static because Robolectric creates the provider instance itself. Its size is both the
       * tests' count of fetches and the number stamped into each answer.
       */
      static final List<Uri> queries = new ArrayList<Uri>();
      /**
       * When set, query answers with a cursor holding only a failure column and no row; the tests
       * expect the widget to report that as no dictionary or no result.
       */
      static boolean failing;

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
      {
         // Logged before the failing check, so a failed query still advances the count that later
         // titles and ids use.
         queries.add(uri);
         if (failing)
            return new MatrixCursor(new String[] {"failure"});
         // An empty path, as in the first fetch's bare authority URI, falls back to 808465478;
         // otherwise the first segment picks the id. Only 808465477 gives Russian titles, e.g. a
         // second query on /808465477 returns дом2.
         String dictId = uri.getPathSegments().isEmpty() ? "808465478" : uri.getPathSegments().get(0);
         String title = (dictId.equals("808465477") ? "дом" : "Haus") + queries.size();
         Parcel parcel = Parcel.obtain();
         // The definition travels as hex text of the marshalled parcel of a SpannableString; the
         // tests expect the widget to show it as plain text, e.g. meaning of Haus1.
         TextUtils.writeToParcel(new SpannableString("meaning of " + title), parcel, 0);
         String definition = new String(Hex.encode(parcel.marshall()));
         // marshall() has already returned the bytes, so the parcel can go back to the pool before
         // the cursor is built.
         parcel.recycle();
         MatrixCursor cursor = new MatrixCursor(new String[] {"title", "definition", "dict_uri"});
         // One row per answer. dict_uri carries the id and the query count, e.g.
         // dict:/808465478?id=1, which the tap test expects in the launch extra.
         cursor.addRow(new Object[] {title, definition, "dict:/" + dictId + "?id=" + queries.size()});
         return cursor;
      }

      @Override public boolean onCreate() { return true; }
      @Override public String getType(Uri uri) { return null; }
      @Override public Uri insert(Uri uri, ContentValues values) { return null; }
      @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
      @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
   }

   private Application app;
   /**
    * Creates widgets from a provider class and layout and renders their current RemoteViews into
    * views that the helpers read.
    */
   private ShadowAppWidgetManager home;

   @Before
   public void setUp()
   {
      app = RuntimeEnvironment.getApplication();
      home = shadowOf(AppWidgetManager.getInstance(app));
      // The widget code keeps its widgets in this static list, which would otherwise carry over
      // from the previous test.
      WidgetBase.widgets.clear();
      DictionaryAppProvider.queries.clear();
      DictionaryAppProvider.failing = false;
      // Runs AsyncTask background work inline on the calling thread, so a fetch completes as soon
      // as the looper reaches it.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      Robolectric.setupContentProvider(DictionaryAppProvider.class, "com.evrivo.german_russian.deluxe.widget");
   }

   /**
    * Makes the package manager report the dictionary app. Without it the widgets show the
    * no-dictionary message and never query the provider.
    */
   private void installDictionaryApp()
   {
      PackageInfo info = new PackageInfo();
      info.packageName = DICT_APP;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = DICT_APP;
      shadowOf(app.getPackageManager()).installPackage(info);
   }

   /**
    * Advances 1555 ms, the wait after which the first test sees the loading message replaced by
    * the first word.
    */
   private int addWidget(Class<? extends WidgetWord> widgetClass, int initialLayout)
   {
      int id = home.createWidget(widgetClass, initialLayout);
      idle(1555);
      return id;
   }

   /**
    * Moves the paused main looper's clock forward and runs every message due by then; the service
    * tests rely on this to make hours or days pass.
    */
   private void idle(long millis)
   {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   private String text(int widgetId, int viewId)
   {
      return ((TextView) home.getViewFor(widgetId).findViewById(viewId)).getText().toString();
   }

   private int visibility(int widgetId, int viewId)
   {
      return home.getViewFor(widgetId).findViewById(viewId).getVisibility();
   }

   private void click(int widgetId, int viewId)
   {
      // Idling after the click runs the work it posted but does not advance time, so tests still
      // idle(555) to let the resulting fetch finish.
      home.getViewFor(widgetId).findViewById(viewId).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void addingAWidgetShowsLoadingThenAWordFromTheDictionary()
   {
      installDictionaryApp();
      // Calls createWidget directly, not addWidget, so the loading state and the requested service
      // start can be checked before any time passes.
      int id = home.createWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      assertEquals(app.getString(R.string.shdd_widget_word_loading), text(id, R.id.message));
      assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

      idle(1555);
      assertEquals("Haus1", text(id, R.id.title));
      assertEquals("meaning of Haus1", text(id, R.id.definition));
      assertEquals(View.GONE, visibility(id, R.id.message));
      // The first fetch carries no id in the path, so the provider uses its default id.
      assertEquals("content://com.evrivo.german_russian.deluxe.widget/", DictionaryAppProvider.queries.get(0).toString());
   }

   @Test
   public void withoutTheDictionaryAppTheWidgetSaysSo()
   {
      int id = addWidget(WidgetWordSmall.class, R.layout.widget_small_message);
      assertEquals(app.getString(R.string.shdd_widget_word_no_dictionary), text(id, R.id.message));
      // No package means no query: the app check comes before the provider is asked.
      assertTrue(DictionaryAppProvider.queries.isEmpty());

      click(id, R.id.update);
      idle(555);
      assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.shdd_widget_word_update_error_no_app), R.id.message));
   }

   @Test
   public void theUpdateButtonFetchesAnotherWordShowingTheAnimation()
   {
      installDictionaryApp();
      int id = addWidget(WidgetWordSmall.class, R.layout.widget_small_message);
      click(id, R.id.update);
      // Between the click and the end of the fetch, the update button is swapped for the animated
      // view, and the container holds a layout animation.
      assertEquals(View.VISIBLE, visibility(id, R.id.update_ani));
      assertEquals(View.GONE, visibility(id, R.id.update));
      assertNotNull(((ViewGroup) home.getViewFor(id).findViewById(R.id.updatec)).getLayoutAnimation());

      idle(555);
      assertEquals("Haus2", text(id, R.id.title));
      // The second fetch names the dictionary in its path, and its answer is numbered 2 because it
      // is the second query.
      assertEquals("content://com.evrivo.german_russian.deluxe.widget/808465478", DictionaryAppProvider.queries.get(1).toString());
      assertEquals(View.GONE, visibility(id, R.id.update_ani));
      assertEquals(View.VISIBLE, visibility(id, R.id.update));
   }

   @Test
   public void aDictionaryWithoutAnAnswerIsReported()
   {
      installDictionaryApp();
      DictionaryAppProvider.failing = true;
      int id = addWidget(WidgetWordSmall.class, R.layout.widget_small_message);
      // With the app installed but the provider giving no row, the widget still shows the
      // no-dictionary message; a manual update then reports no result instead of no app.
      assertEquals(app.getString(R.string.shdd_widget_word_no_dictionary), text(id, R.id.message));

      click(id, R.id.update);
      idle(555);
      assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.shdd_widget_word_update_error_no_result), R.id.message));
   }

   @Test
   public void theWordOutlivesTheWidgetProcess()
   {
      installDictionaryApp();
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      // Emptying the static list stands in for a new widget process. The update broadcast must
      // then restore the word without asking the provider again, hence exactly one query.
      WidgetBase.widgets.clear();
      app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setClass(app, WidgetWordLarge.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("meaning of Haus1", text(id, R.id.definition));
      assertEquals(1, DictionaryAppProvider.queries.size());
   }

   @Test
   public void leavingTheSettingsSavesAndAppliesThem()
   {
      installDictionaryApp();
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      click(id, R.id.settings);
      Intent settings = shadowOf(app).getNextStartedActivity();
      assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());

      ActivityController<WidgetSettingsActivity> controller = Robolectric.buildActivity(WidgetSettingsActivity.class, settings).setup();
      WidgetSettingsActivity activity = controller.get();
      PreferenceCategory autoupdate = (PreferenceCategory) activity.getPreferenceScreen().getPreference(0);
      ((CheckBoxPreference) autoupdate.getPreference(0)).setChecked(false);
      ListPreference interval = (ListPreference) autoupdate.getPreference(1);
      assertFalse(interval.isEnabled());
      // Interval entry 1 is saved as 15min, and direction entry 0 as 808465477, the id whose
      // answers carry Russian titles.
      interval.setValue(interval.getEntryValues()[1].toString());
      ListPreference direction = (ListPreference) ((PreferenceCategory) activity.getPreferenceScreen().getPreference(1)).getPreference(0);
      assertEquals("German-Russian", direction.getSummary());
      direction.setValue(direction.getEntryValues()[0].toString());
      // Leaving the activity saves the settings and refreshes the widget: the new direction
      // triggers a second fetch, shown as дом2.
      controller.userLeaving().pause().stop().destroy();
      shadowOf(Looper.getMainLooper()).idle();

      SharedPreferences prefs = app.getSharedPreferences("WIDGET", 0);
      // Keys are the widget id plus a suffix, and the suffix spelling (inverval) must match the
      // widget code exactly.
      assertFalse(prefs.getBoolean(id + "_update_inverval_enabled", true));
      assertEquals("15min", prefs.getString(id + "_update_inverval_value", null));
      assertEquals("808465477", prefs.getString(id + "_direction", null));
      assertEquals("дом2", text(id, R.id.title));

      // With auto update off, two days and a time tick pass while the service runs, and the title
      // stays дом2.
      Robolectric.buildService(WidgetService.class).create();
      idle(Duration.ofDays(2).toMillis());
      app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      idle(555);
      assertEquals("дом2", text(id, R.id.title));
   }

   @Test
   public void tappingTheWidgetOpensTheDictionaryOnTheWord()
   {
      installDictionaryApp();
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      click(id, R.id.widget);
      Intent launch = shadowOf(app).getNextStartedActivity();
      assertEquals(DICT_APP, launch.getAction());
      String[] dict = launch.getStringArrayExtra("dict");
      // The dict extra is a pair: the shown title, then the dict_uri of the answer.
      assertEquals("Haus1", dict[0]);
      assertEquals("dict:/808465478?id=1", dict[1]);
   }

   @Test
   public void tappingWithoutTheDictionaryAppShowsAMessage()
   {
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      click(id, R.id.widget);
      assertNull(shadowOf(app).getNextStartedActivity());
      assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.shdd_widget_word_cant_launch_no_app), R.id.message));
   }

   @Test
   public void theServiceFetchesANewWordWhenTheIntervalHasPassed()
   {
      installDictionaryApp();
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class).create();

      // A tick 23 hours after the first word changes nothing, while one 61 minutes later (24 h 1
      // min in all) fetches Haus2. So the default interval expires after 23 h and no later than 24
      // h 1 min.
      idle(Duration.ofHours(23).toMillis());
      app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      idle(555);
      assertEquals("Haus1", text(id, R.id.title));

      idle(Duration.ofMinutes(61).toMillis());
      app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
      idle(555);
      assertEquals("Haus2", text(id, R.id.title));
      service.destroy();
   }

   @Test
   public void theServiceRetriesWhenTheDictionaryAppIsInstalled()
   {
      int id = addWidget(WidgetWordSmall.class, R.layout.widget_small_message);
      Robolectric.buildService(WidgetService.class).create();
      installDictionaryApp();
      // The widget was added before the app existed, so no query was made. PACKAGE_ADDED for the
      // dictionary package makes the service retry, and that first query shows Haus1.
      app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DICT_APP)));
      idle(555);
      assertEquals("Haus1", text(id, R.id.title));
   }

   @Test
   public void theServiceRetriesWhenAStorageIsMounted()
   {
      installDictionaryApp();
      DictionaryAppProvider.failing = true;
      int id = addWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      Robolectric.buildService(WidgetService.class).create();
      DictionaryAppProvider.failing = false;
      // The failed first fetch counted as query 1, so the retry after MEDIA_MOUNTED shows Haus2.
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
      idle(555);
      assertEquals("Haus2", text(id, R.id.title));
   }
}
