/*
 * Holds one theme dialog entry: the theme, its localized label and the owning dialog. toString
 * returns the label.
 */
package com.evrivo.settings;

import com.evrivo.german_russian.deluxe.ThemeManager;

final class ThemeChoice {
	final PreferenceThemeDialog owner;
	
	String name;
	ThemeManager.Themes theme;
	
	public ThemeChoice(PreferenceThemeDialog owner, String name, ThemeManager.Themes theme) {
		this.owner = owner;
		this.name = name;
		this.theme = theme;
	}
	
	@Override
	public final String toString() {
		return name;
	}
}
