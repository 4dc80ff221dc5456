/*
 * Lists theme choices as single-choice dialog rows and keeps the PreferenceThemeDialog that owns
 * them.
 */
package com.evrivo.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

final class ThemeChoiceAdapter extends ArrayAdapter {
	final PreferenceThemeDialog owner;

	public ThemeChoiceAdapter(PreferenceThemeDialog owner, Context context, List items) {
		super(context, android.R.layout.select_dialog_singlechoice, items);
		this.owner = owner;
	}
}
