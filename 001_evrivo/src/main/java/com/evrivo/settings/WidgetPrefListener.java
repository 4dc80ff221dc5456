/*
 * Click listener for a preference that opens the widget app's store page through the activity,
 * using request code 1 so the activity can recognise the result.
 */
package com.evrivo.settings;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class WidgetPrefListener implements Preference.OnPreferenceClickListener {
	final PreferenceBaseActivity activity;

	public WidgetPrefListener(PreferenceBaseActivity activity) {
		this.activity = activity;
	}

	// Offers the widget application; PreferenceBaseActivity drops the entry once it is installed
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.evrivo.german_russian.deluxe.widget")), 1);
		// true marks the click as handled.
		return true;
	}
}
