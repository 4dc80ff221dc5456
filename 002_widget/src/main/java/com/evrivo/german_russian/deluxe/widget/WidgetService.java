/*
 * Registers three receivers in onCreate and unregisters them in onDestroy. Each receiver forwards
 * its broadcast and context to a matching WidgetWord check method. The service holds no other
 * state and offers no binding.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the word widgets up to date: forwards the time, package and media broadcasts
 * that only a registered receiver gets to the widgets' states.
 */
public class WidgetService extends Service
{
   private final BroadcastReceiver timeReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         WidgetWord.checkOnTimeChanged(context, intent);
      }
   };

   private final BroadcastReceiver packageReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         WidgetWord.checkOnPackageChanged(context, intent);
      }
   };

   private final BroadcastReceiver mediaReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         WidgetWord.checkOnMediaChanged(context, intent);
      }
   };

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Minute ticks, clock changes and time-zone changes all go to one receiver, so
      // checkOnTimeChanged gets all three actions.
      IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
      timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
      timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
      registerReceiver(timeReceiver, timeFilter);

      IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
      packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
      packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
      // Package broadcasts carry a package: data URI; without this scheme the filter would match
      // none of them.
      packageFilter.addDataScheme("package");
      registerReceiver(packageReceiver, packageFilter);

      IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
      mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      // Media broadcasts carry a file: URI of the mount point, so this filter needs the scheme
      // too.
      mediaFilter.addDataScheme("file");
      registerReceiver(mediaReceiver, mediaFilter);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Asks the system to recreate the service after it is killed, which registers the receivers
      // again; the intent may then be null, and it is not used here.
      return START_STICKY;
   }

   @Override
   public IBinder onBind(Intent intent)
   {
      // Returning null means clients can only start this service, not bind to it.
      return null;
   }

   @Override
   public void onDestroy()
   {
      // Each receiver registered in onCreate is released here, so none outlives the service.
      unregisterReceiver(timeReceiver);
      unregisterReceiver(packageReceiver);
      unregisterReceiver(mediaReceiver);
      super.onDestroy();
   }
}
