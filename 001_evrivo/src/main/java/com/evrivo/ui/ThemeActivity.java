/*
 * Base activity that calls ThemeManager.applyTheme right after super.onCreate, for subclasses that
 * call super first.
 */
package com.evrivo.ui;

import android.app.Activity;
import android.os.Bundle;

import com.evrivo.german_russian.deluxe.ThemeManager;

public class ThemeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeManager.applyTheme(this);
	}

}
