/*
 * Maps a theme index stored under key_theme in the default preferences to one of two themes and
 * applies its style to an activity; index 0, the default, is black.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public final class ThemeManager {

	public enum Themes {
		THEME_BLACK(android.R.style.Theme_Black_NoTitleBar, R.string.theme_black),
		THEME_WHITE(android.R.style.Theme_Light_NoTitleBar, R.string.theme_white);

		final int style;
		final int label;

		Themes(int style, int label) {
			this.style = style;
			this.label = label;
		}

		public String getLabel(Context context) {
			return context.getString(label);
		}
	}

	private ThemeManager() {
	}

	public static Themes loadTheme(Context context) {
		int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("key_theme", 0);
		// The stored int is used as an ordinal, so it must be 0 or 1, or the array access throws.
		return Themes.values()[index];
	}

	public static void applyTheme(Activity activity) {
		activity.setTheme(loadTheme(activity).style);
	}
}
