/*
 * Builds the settings screen from the preferences XML and wires its entries. The font entry opens
 * PreferenceFontActivity, and the theme entry's title shows the current theme's label. The widget
 * category is removed when the widget package is installed; otherwise its entry gets a click
 * listener. updateThemeTitle is static so PreferenceThemeDialog can refresh the title right after
 * saving a theme. onResume also refreshes it each time the screen returns.
 */
package com.evrivo.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.ThemeManager;

public class PreferenceBaseActivity extends PreferenceActivity {
    @Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		
		this.setContentView(R.layout.prefs);
        this.setTitle(R.string.settings_title);
		this.addPreferencesFromResource(R.xml.preferences);
		
		Preference fontPref = findPreference("key_font");
		// CLEAR_TOP reuses a font screen already in the task and closes anything above it, rather
		// than stacking a second copy.
		fontPref.setIntent(new Intent(this, PreferenceFontActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        // Widget preferences
        Preference widgetCat = findPreference("widget_cat");
        if (isWidgetInstalled()) {
            getPreferenceScreen().removePreference(widgetCat);
        } else {
            Preference widgetPref = findPreference("widget_pref");
            widgetPref.setOnPreferenceClickListener(new WidgetPrefListener(this));
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is rebuilt from the stored theme, giving for example "<theme_title> -
		// <label>".
		updateThemeTitle(findPreference("key_theme"), this);
	}

	public static void updateThemeTitle(Preference pref, Context context) {
		StringBuilder b = new StringBuilder();
		
		b.append(context.getString(R.string.theme_title));
		b.append(" - ");
		b.append(ThemeManager.loadTheme(context).getLabel(context));
		
		pref.setTitle(b.toString());
	}

    private boolean isWidgetInstalled() {
        boolean result = false;
        try {
            // getPackageInfo throws when the package is absent; the catch leaves result false.
            result = (getPackageManager().getPackageInfo("com.evrivo.german_russian.deluxe.widget", 0) != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 1 is handled, and the widget category is rechecked and hidden once
            // the widget package exists.
            case 1 :
                if (isWidgetInstalled())
                    getPreferenceScreen().removePreference(findPreference("widget_cat"));
                break;
            default:
        }
    }
}
