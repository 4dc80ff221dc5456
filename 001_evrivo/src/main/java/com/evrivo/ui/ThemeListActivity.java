/*
 * List-based counterpart of ThemeActivity, calling ThemeManager.applyTheme right after
 * super.onCreate.
 */
package com.evrivo.ui;

import android.app.ListActivity;
import android.os.Bundle;

import com.evrivo.german_russian.deluxe.ThemeManager;

public class ThemeListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.applyTheme(this);
	}

}
