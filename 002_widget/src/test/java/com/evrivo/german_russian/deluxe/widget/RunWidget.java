package com.evrivo.german_russian.deluxe.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the widget app (README): a large widget added to a home screen beside the dictionary app, whose provider
 * is played by the widget tests' stand-in; prints the widget's text. Not a test: run it with -Dtest=RunWidget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evrivo.german_russian.deluxe.widget")
public class RunWidget
{
   @Test
   public void run()
   {
      Application app = RuntimeEnvironment.getApplication();
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      Robolectric.setupContentProvider(WidgetWordTest.DictionaryAppProvider.class, "com.evrivo.german_russian.deluxe.widget");
      PackageInfo info = new PackageInfo();
      info.packageName = "com.evrivo.german_russian.deluxe";
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = info.packageName;
      shadowOf(app.getPackageManager()).installPackage(info);

      ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
      int id = home.createWidget(WidgetWordLarge.class, R.layout.widget_large_message);
      print(home.getViewFor(id));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1555));
      print(home.getViewFor(id));
   }

   private static void print(View widget)
   {
      System.out.println("--- widget ---");
      for (int viewId : new int[] {R.id.message, R.id.title, R.id.definition})
      {
         TextView view = (TextView) widget.findViewById(viewId);
         if (view != null && view.getVisibility() == View.VISIBLE && view.getText().toString().trim().length() > 0)
            System.out.println(view.getText());
      }
   }
}
