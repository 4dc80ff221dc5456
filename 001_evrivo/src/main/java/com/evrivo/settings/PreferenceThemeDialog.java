/*
 * Theme picker preference that replaces the default dialog with a single-choice list of every
 * ThemeManager.Themes value, in enum order. showDialog must run first: it loads the stored index
 * into selectedIndex, which onClick compares against. A new choice is saved as that list position,
 * and the theme title is refreshed through PreferenceBaseActivity.updateThemeTitle.
 */
package com.evrivo.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PreferenceThemeDialog extends DialogPreference {
	private int selectedIndex;

	public PreferenceThemeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private List buildThemeItems() {
		ArrayList result = new ArrayList();
		Context context = getContext();
		
		for (ThemeManager.Themes theme : ThemeManager.Themes.values()) {
			result.add(new ThemeChoice(this, theme.getLabel(context), theme));
		}
		
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
			
		// List taps pass the item position (0 or more), while Cancel passes BUTTON_NEGATIVE.
		if (which != DialogInterface.BUTTON_NEGATIVE) {
			// Tapping the already stored theme writes nothing; for example, with stored 1, tapping
			// item 1 is skipped.
			if (which != selectedIndex) {
				SharedPreferences.Editor e = getEditor();
				e.putInt(getKey(), which);
				e.commit();
				
				Preference pref = findPreferenceInHierarchy("key_theme");
				PreferenceBaseActivity.updateThemeTitle(pref, getContext());
			}
		}
		
		// Tapping a single-choice item does not close the dialog by itself.
		dialog.dismiss();
	}
	
	@Override
	protected void showDialog(Bundle state) {
		Context context = getContext();
		
		SharedPreferences prefs = getSharedPreferences();
		// When nothing is stored yet, the default 0 preselects the first theme.
		selectedIndex = prefs.getInt(getKey(), 0);
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.theme_dialog_title);
		b.setIcon(android.R.drawable.ic_dialog_info);
		b.setNegativeButton(R.string.cancel, this);
		
		b.setSingleChoiceItems(new ThemeChoiceAdapter(this, context, buildThemeItems()), selectedIndex, this);
		
		AlertDialog d = b.create();
		d.show();
	}
}
