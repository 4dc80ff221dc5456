/*
 * Routes app-widget broadcasts to per-widget state objects kept in static maps shared by every
 * provider class. Each concrete provider registers itself in widgetStateFactories from its
 * constructor, keyed by its class, and checkExists later finds or lazily creates the WidgetState
 * for a class and widget ID through that registered instance, caching it in widgets. onReceive
 * sends the platform delete broadcast and the prefixed custom actions to handlers that read the
 * widget ID from the intent extras, then starts WidgetService. A provider of a class must have
 * been constructed before states of that class are looked up.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Base widget provider that keeps a state object per widget ID.
 * 
 */
public abstract class WidgetBase extends AppWidgetProvider
{
   /**
    * Built once from widgetName; every custom action is this prefix plus a suffix, so providers
    * with different names get distinct actions, e.g. name "large" gives an update action ending in
    * ".large.action.UPDATE".
    */
   protected final String ACTION_PREFIX;
   protected final String widgetName;

   /**
    * Rebuilt on each call from ACTION_PREFIX; onReceive compares incoming actions against these
    * strings.
    */
   protected String ACTION_WIDGET_APP_LAUNCH() { return ACTION_PREFIX + ".APP_LAUNCH"; }
   protected String ACTION_WIDGET_UPDATE() { return ACTION_PREFIX + ".UPDATE"; }
   protected String ACTION_WIDGET_SETTINGS() { return ACTION_PREFIX + ".SETTINGS"; }
   protected String ACTION_WIDGET_SETTINGS_CB() { return ACTION_PREFIX + ".SETTINGS_CB"; }
   protected String ACTION_WIDGET_REINIT() { return ACTION_PREFIX + ".REINIT"; }
   
   /**
    * Called by checkExists on the instance registered for the widget class, only when no cached
    * state exists for the ID.
    */
   protected abstract WidgetState createWidgetState(Context ctx, int appWidgetId);
   
   /**
    * Holds one instance per provider class; the constructor puts this under getClass(), so a later
    * construction replaces the earlier factory. extUpdateViews also uses the keys as the list of
    * classes to refresh.
    */
   protected static final HashMap<Class<? extends WidgetBase>, WidgetBase> widgetStateFactories =
         new HashMap<Class<? extends WidgetBase>, WidgetBase>();
   
   public WidgetBase(String widgetName)
   {
      this.widgetName = widgetName;
      this.ACTION_PREFIX = "com.evrivo.german_russian.deluxe.widget." + widgetName + ".action";
      widgetStateFactories.put(this.getClass(), this);
   }
   
   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
   {
      for (int i = 0; i < appWidgetIds.length; i++)
      {
         int appWidgetId = appWidgetIds[i];
         // The first call for an ID creates and caches its state, then fresh views are pushed.
         checkExists(context, this.getClass(), appWidgetId).updateViews(context);
      }
   }
   
   /** Called when a widget is deleted. */
   @Override
   public void onDeleted(Context context, int[] appWidgetIds)
   {
      for (int i = 0; i < appWidgetIds.length; i++)
      {
         int appWidgetId = appWidgetIds[i];
         deleteWidgetState(context, this.getClass(), appWidgetId);
      }
   }

   @Override
   public void onEnabled(Context context)
   {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // Fetches every ID currently placed for this provider class and runs the normal update over
      // them, so states exist for them.
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
      if (appWidgetIds != null)
         onUpdate(context, appWidgetManager, appWidgetIds);
   }

   /** Called when a last widget is disabled. */
   @Override
   public void onDisabled(Context context)
   {
      // Calls deleteState on each cached state of this class, then empties its set.
      deleteAll(context, this.getClass());
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      final String action = intent.getAction();
      // The delete broadcast is handled here with a single ID from EXTRA_APPWIDGET_ID instead of
      // being passed to super; a missing extra gives INVALID_APPWIDGET_ID and nothing is deleted.
      if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
      {
         final int appWidgetId = extractAppWidgetIdOnAction(context, intent);
         if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
         {
            this.onDeleted(context, new int[] { appWidgetId } );
         }
      }
      else
      if (ACTION_WIDGET_UPDATE().equals(action))
      {
         onActionUpdate(context, intent);
      }
      else
      if (ACTION_WIDGET_SETTINGS().equals(action))
      {
         onActionSettings(context, intent);
      }
      else
      if (ACTION_WIDGET_SETTINGS_CB().equals(action))
      {
         onActionSettingsCallback(context, intent);
      }
      else
      if (ACTION_WIDGET_APP_LAUNCH().equals(action))
      {
         onAppLaunch(context, intent);
      }
      else
      if (ACTION_WIDGET_REINIT().equals(action))
      {
         onActionReinit(context, intent);
      }
      else
      {
         // ACTION_APPWIDGET_ENABLED, ACTION_APPWIDGET_UPDATE, ...
         super.onReceive(context, intent);
      }
   
      // Runs after every branch, including the one passed to super, so every broadcast this
      // provider gets also starts WidgetService.
      context.startService(new Intent(context, WidgetService.class));
   }

   protected void onActionUpdate(Context ctx, Intent intent)
   {
      // Every on-action handler follows this pattern: read the ID, ignore the intent if it is
      // absent, otherwise get or create the state and forward to it.
      final int appWidgetId = extractAppWidgetIdOnAction(ctx, intent);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         checkExists(ctx, this.getClass(), appWidgetId).actionUpdate(ctx);
      }
   }

   protected void onActionSettings(Context ctx, Intent intent)
   {
      final int appWidgetId = extractAppWidgetIdOnAction(ctx, intent);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         checkExists(ctx, this.getClass(), appWidgetId).actionSettings(ctx);
      }
   }

   protected void onActionSettingsCallback(Context ctx, Intent intent)
   {
      final int appWidgetId = extractAppWidgetIdOnAction(ctx, intent);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         checkExists(ctx, this.getClass(), appWidgetId).actionSettingsCallback(ctx, intent);
      }
   }

   protected void onAppLaunch(Context ctx, Intent intent)
   {
      final int appWidgetId = extractAppWidgetIdOnAction(ctx, intent);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         checkExists(ctx, this.getClass(), appWidgetId).actionAppLaunch(ctx, intent);
      }
   }

   protected void onActionReinit(Context ctx, Intent intent)
   {
      final int appWidgetId = extractAppWidgetIdOnAction(ctx, intent);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
      {
         checkExists(ctx, this.getClass(), appWidgetId).actionReinit(ctx);
      }
   }

   /**
    * Deletes the state of a widget.
    * 
    * @param context
    * @param widgetClass
    * @param appWidgetId
    */
   protected static void deleteWidgetState(Context context, Class<? extends WidgetBase> widgetClass, int appWidgetId)
   {
      // Delete the widget state
      checkExists(context, widgetClass, appWidgetId).deleteState(context);

      // Delete links to the Widget.
      HashSet<WidgetStateEntry> wsEntries = widgets.get(widgetClass);
      // If the ID was not cached, checkExists just above created and added a state, which
      // deleteState then handles and this loop removes. The break right after remove matters:
      // continuing to iterate the HashSet after a removal would throw
      // ConcurrentModificationException.
      if (wsEntries != null)
      for (WidgetStateEntry wsEntry : wsEntries)
      {
         if (wsEntry.widgetId == appWidgetId)
         {
            wsEntries.remove(wsEntry);
            break;
         }
      }
   }

   /**
    * Remove all widgets saved state.
    * 
    * @param context
    * @param widgetClass
    */
   protected static void deleteAll(Context context, Class<? extends WidgetBase> widgetClass)
   {
      // States are deleted while iterating and the set is cleared only afterwards, so the loop
      // never sees a structural change.
      HashSet<WidgetStateEntry> wsEntries = widgets.get(widgetClass);
      if (wsEntries != null)
      {
         for (WidgetStateEntry wsEntry : wsEntries)
         {
            // The ID comes from the same cached set, so checkExists returns the existing state
            // here.
            checkExists(context, widgetClass, wsEntry.widgetId).deleteState(context);
         }
         wsEntries.clear();
      }
   }
   
   private static WidgetState checkExists(Context ctx, Class<? extends WidgetBase> widgetClass, int appWidgetId)
   {
      // Compares class identity against each key and searches only the matching entry for the ID;
      // a new entry is added below only after this search misses, so one class holds at most one
      // entry per ID through this path.
      for (Map.Entry<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>> widgetsWidgetsEntry : widgets.entrySet())
      {
         if (widgetClass != widgetsWidgetsEntry.getKey()) continue;
         
         // Exists in cache
         for (WidgetStateEntry wsEntry : widgetsWidgetsEntry.getValue())
         {
            if (wsEntry.widgetId == appWidgetId)
               return wsEntry.widgetState;
         }
      }
      
      if (widgets.get(widgetClass) == null)
         widgets.put(widgetClass, new HashSet<WidgetStateEntry>());

      // Creating and persist a new Widget
      HashSet<WidgetStateEntry> wsEntries = widgets.get(widgetClass);
      // The factory lookup returns null if no instance of widgetClass has been constructed, and
      // the call then throws NullPointerException.
      final WidgetState widgetState = widgetStateFactories.get(widgetClass).createWidgetState(ctx, appWidgetId);
      wsEntries.add(new WidgetStateEntry(appWidgetId, widgetState));
      return widgetState;
   }

   /**
    * Pairs a widget ID with its state; equals is not overridden, so sets of these are searched by
    * scanning widgetId rather than with contains.
    */
   protected static class WidgetStateEntry
   {
      public final int widgetId;
      public final WidgetState widgetState;

      public WidgetStateEntry(int widgetId, WidgetState widgetState)
      {
         this.widgetId = widgetId;
         this.widgetState = widgetState;
      }
   }

   protected abstract static class WidgetState
   {
      /**
       * Computed once at class load: true when ViewFlipper carries the RemoteViews.RemoteView
       * annotation, i.e. it may be used inside RemoteViews; any Error thrown by the check leaves
       * it false.
       */
      public static final boolean IS_FLIPPER_SUPPORTS = isFlipperSupported();
      /**
       * Cleared by cancel; when it is set is left to subclasses.
       */
      protected boolean isUpdating;
      public final int appWidgetId;

      private static boolean isFlipperSupported()
      {
          boolean result = false;
          try
          {
             result = ViewFlipper.class.isAnnotationPresent(RemoteViews.RemoteView.class);
          }
          catch (Error e) {}
          return result;
      }

      public WidgetState(Context ctx, int appWidgetId)
      {
         this.appWidgetId = appWidgetId;
      }
      
      public static final String PREFS = "WIDGET";

      public void actionAppLaunch(Context ctx, Intent intent) {}

      public void actionUpdate(Context ctx) { }

      public void actionUpdateCallback(Context ctx, int resultCode, Object resultObject) {}

      public void actionSettings(Context ctx){ }

      public void actionSettingsCallback(Context ctx, Intent intent){ }
      /**
       * Recreates the widget views.
       */
      public void actionReinit(Context ctx)
      {
         // Populates with isUpdating true, unlike updateViews, which passes false.
         RemoteViews views = populate(ctx, true);
         AppWidgetManager.getInstance(ctx).updateAppWidget(appWidgetId, null);// clear the views first
         AppWidgetManager.getInstance(ctx).updateAppWidget(appWidgetId, views);
      }
      
      public abstract void deleteState(Context ctx);
      public abstract void saveState(Context ctx);
      protected abstract void restoreState(Context ctx);
      protected abstract RemoteViews populate(Context ctx, boolean isUpdating,  Object... params);
      
      public abstract RemoteViews createRemoteViews(Context ctx, Object... params);
      
      public PendingIntent prepareOnClickPendingIntent(Context ctx, String action)
      {
         Intent intent = new Intent(action);
         intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         // Using the widget ID as request code gives each widget its own PendingIntent per action;
         // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing one.
         return PendingIntent.getBroadcast(ctx, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      
      public void updateViews(Context ctx)
      {
         // Passes isUpdating false, so the regular rather than updating layout is built.
         RemoteViews views = populate(ctx, false);
         AppWidgetManager.getInstance(ctx).updateAppWidget(this.appWidgetId, views);
      }
      
      public void cancel(Context ctx)
      {
         this.isUpdating = false;
      }
   }
   
   /** Key - widget class, Value - states of its widgets */
   protected static HashMap<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>> widgets =
         new HashMap<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>>(); 

   /**
    * Returns INVALID_APPWIDGET_ID when the intent has no extras or lacks the key, which every
    * caller treats as a signal to ignore the intent.
    */
   private static int extractAppWidgetIdOnAction(Context ctx, Intent intent)
   {
      final Bundle extras = intent.getExtras();
      if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
      {
         return extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
      }
      return AppWidgetManager.INVALID_APPWIDGET_ID;
   }

   protected final static boolean isInitialized()
   {
      // True once any provider has been constructed in this process.
      return widgetStateFactories.isEmpty() == false; 
   }

   public static void extSettingsChanged(Context ctx, Intent extras)
   {
      // The incoming intent's settings_cb_action extra becomes the action of a new broadcast that
      // carries all its extras; if that extra is absent, the new intent has a null action.
      Intent intent = new Intent(extras.getStringExtra("settings_cb_action"));
      intent.putExtras(extras);
      ctx.sendBroadcast(intent);
   }

   public static void extUpdateViews(Context ctx)
   {
      // Without a registered provider there is no factory to create states, so nothing is done.
      if (isInitialized())
      {
         final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
         for (Map.Entry<Class<? extends WidgetBase>, WidgetBase> wsfEntry : widgetStateFactories.entrySet())
         {
            Class<? extends WidgetBase> widgetClass = wsfEntry.getKey();
            // IDs come from the system for each registered class, so states are also created for
            // widgets not yet seen in this process.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, widgetClass));
            if (appWidgetIds != null)
            for (int i = 0; i < appWidgetIds.length; i++)
            {
               int appWidgetId = appWidgetIds[i];
               checkExists(ctx, widgetClass, appWidgetId).updateViews(ctx);
            }
         }
      }
   }
}
