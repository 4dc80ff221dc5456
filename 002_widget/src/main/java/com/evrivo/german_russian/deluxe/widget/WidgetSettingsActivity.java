/*
 * Shows a preference screen for the word widget's auto-update switch, its update interval and,
 * when more than one dictionary exists, the translation direction. Starting values come from the
 * extras of the launching Intent. Each change goes through the overridden setChecked or setValue,
 * which updates the fields and writes all current choices back into that same Intent. On destroy,
 * that Intent is passed to WidgetWord.extSettingsChanged, so the Intent is the state shared by
 * setup, edits and reporting.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * Settings Activity Widget.
 */
public class WidgetSettingsActivity extends PreferenceActivity
{
   /**
    * These fields hold the current selections, seeded in onCreate before the screen is built,
    * because the first setChecked call already reads them through updateIntentExtras.
    */
   private boolean updateIntervalEnabled;
   private WidgetWord.UpdateInterval updateIntervalValue;
   private CheckBoxPreference autoupdateChbx;
   private ListPreference autoupdateList;
   /**
    * This stays null on single-dictionary setups, since the direction category is then skipped;
    * directionValue is still written back unchanged.
    */
   private ListPreference directionList;
   private WidgetWord.Direction directionValue;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      setTitle(R.string.shdd_widget_word_settings);
      super.onCreate(savedInstanceState);
      
      updateIntervalEnabled = getIntent().getBooleanExtra(WidgetWord.EXTRA_UPDATE_INTERVAL_ENABLED, true);
      updateIntervalValue = WidgetWord.UpdateInterval.valueOf(getIntent().getStringExtra(WidgetWord.EXTRA_UPDATE_INTERVAL_VALUE));
      directionValue = WidgetWord.DirectionManager.getDirectionByDictId(getIntent().getStringExtra(WidgetWord.EXTRA_DIRECTION_VALUE));
      setPreferenceScreen(createSettingsScreen());
      // Rewrites the extras so the Intent holds the interval id and direction dictId even if the
      // user changes nothing.
      updateIntentExtras();
   }


   private PreferenceScreen createSettingsScreen()
   {
      final PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
      
      PreferenceCategory categoryAutoupdate = new PreferenceCategory(this);
      categoryAutoupdate.setTitle(R.string.shdd_widget_word_settings_autoupdate);
      root.addPreference(categoryAutoupdate);
      
      autoupdateChbx = new CheckBoxPreference(this)
      {
         @Override
         public void setChecked(boolean checked)
         {
            super.setChecked(checked);
            // On the first call, made while the screen is being built, the list does not exist
            // yet, so its enabled state is set separately once it is created.
            if (autoupdateList != null)
               autoupdateList.setEnabled(isChecked());
            updateIntentExtras();
         }
      }; 
      autoupdateChbx.setTitle(R.string.shdd_widget_word_settings_autoupdate_chbx_title);
      autoupdateChbx.setSummary(R.string.shdd_widget_word_settings_autoupdate_chbx_message);
      autoupdateChbx.setDefaultValue(updateIntervalEnabled);
      autoupdateChbx.setChecked(updateIntervalEnabled);
      categoryAutoupdate.addPreference(autoupdateChbx);
      
      
      // The static context is assigned here, ahead of the first toString calls on the intervals
      // just below.
      WidgetWord.UpdateInterval.ctx = this;

      final String[] updateIntervalValues = asStringArray(WidgetWord.UPDATE_INTERVALS); 
      autoupdateList = new ListPreference(this)
      {
         @Override
         public void setValue(String value)
         {
            super.setValue(value);
            // Maps the chosen label back by index, since entries and values are the same strings.
            // For example, if the label equals UPDATE_INTERVALS[2].toString(), the match is at i =
            // 2 and that interval becomes current. The first match wins, and with no match the
            // field and summary stay as they were.
            for (int i = 0; i < updateIntervalValues.length; i++)
            {
               if (updateIntervalValues[i].equals(value))
               {
                  updateIntervalValue = WidgetWord.UPDATE_INTERVALS[i];
                  setSummary(updateIntervalValue.toString());
                  break;
               }
            }
            updateIntentExtras();
         }
      }; 
      autoupdateList.setTitle(R.string.shdd_widget_word_settings_autoupdate_interval_title);
      autoupdateList.setEntries(updateIntervalValues);
      autoupdateList.setEntryValues(updateIntervalValues);
      // This call also runs the override above, which resolves the same interval again and
      // rewrites the extras.
      autoupdateList.setValue(updateIntervalValue.toString());
      autoupdateList.setDefaultValue(updateIntervalValue.toString());
      autoupdateList.setSummary(updateIntervalValue.toString());
      autoupdateList.setDialogTitle(R.string.shdd_widget_word_settings_autoupdate_interval_select_title);
      // Needed because the checkbox was set while this list was still null.
      autoupdateList.setEnabled(autoupdateChbx.isChecked());
      categoryAutoupdate.addPreference(autoupdateList);

      if (WidgetWord.DirectionManager.isSingleDictionary() == false)
         createCategoryDirection(root);
      return root;
   }
   
   
   private void createCategoryDirection(PreferenceScreen root)
   {
      WidgetWord.DirectionManager.ctx = this;
      PreferenceCategory categoryDirection = new PreferenceCategory(this);
      categoryDirection.setTitle(R.string.shdd_widget_word_settings_direction);
      root.addPreference(categoryDirection);
      
      final String[] directionValues = asStringArray(WidgetWord.DirectionManager.getDirections()); 
      directionList = new ListPreference(this)
      {
         @Override
         public void setValue(String value)
         {
            super.setValue(value);
            for (int i = 0; i < directionValues.length; i++)
            {
               if (directionValues[i].equals(value))
               {
                  // This relies on getDirections returning the same order as when directionValues
                  // was built.
                  directionValue = WidgetWord.DirectionManager.getDirections()[i];
                  setSummary(directionValue.toString());
                  break;
               }
            }
            updateIntentExtras();
         }
      }; 
      directionList.setTitle(R.string.shdd_widget_word_settings_direction_title);
      directionList.setEntries(directionValues);
      directionList.setEntryValues(directionValues);
      directionList.setValue(directionValue.toString());
      directionList.setDefaultValue(directionValue.toString());
      directionList.setSummary(directionValue.toString());
      directionList.setDialogTitle(R.string.shdd_widget_word_settings_direction_select_title);
      categoryDirection.addPreference(directionList);
   }

   
   
   /**
    * Converts each element through toString in order; an empty input gives an empty array.
    */
   private String[] asStringArray(Object[] fromAr)
   {
      String[] ar = new String[fromAr.length];
      for (int i = 0; i < fromAr.length; i++)
      {
         ar[i] = fromAr[i].toString();
      }
      return ar;
   }


   /**
    * Stores the live state in this activity's own Intent, which onDestroy later reports.
    */
   private void updateIntentExtras()
   {
      getIntent().putExtra(WidgetWord.EXTRA_UPDATE_INTERVAL_ENABLED, autoupdateChbx.isChecked());
      getIntent().putExtra(WidgetWord.EXTRA_UPDATE_INTERVAL_VALUE, updateIntervalValue.id);
      getIntent().putExtra(WidgetWord.EXTRA_DIRECTION_VALUE, directionValue.dictId);
   }

   @Override
   protected void onUserLeaveHint()
   {
      super.onUserLeaveHint();
      // Finishing when the user leaves makes onDestroy run, which is where the settings are
      // reported.
      finish();
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Reports the final Intent, whose extras reflect the last change made.
      WidgetWord.extSettingsChanged(WidgetSettingsActivity.this, getIntent());
   }
}
