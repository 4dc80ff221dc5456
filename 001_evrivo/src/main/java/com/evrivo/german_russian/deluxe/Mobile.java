/*
 * Shows the notice only while the default preferences lack load.accepted as true, with a checked
 * box whose state goes to the OK listener together with the preferences and activity. The created
 * dialog is kept in a static field so dismissDialog can close it later from elsewhere.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/**
 * The notice of the first start: the dictionary loads its bases over the (mobile) network.
 */
final class Mobile {
	private static Dialog dialog;

	private Mobile() {
	}

	static void showAcceptDialog(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean("load.accepted", false))
			return;
		CheckBox checkBox = new CheckBox(activity);
		checkBox.setText(R.string.mobile_accept_check);
		checkBox.setChecked(true);
		dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.mobile_accept_title)
				.setMessage(R.string.mobile_accept_message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(checkBox)
				.setPositiveButton(android.R.string.ok, new SavePreferenceDialogListener(checkBox, prefs, activity))
				.setOnCancelListener(new CancelDialogListener(activity))
				.create();
		dialog.show();
	}

	static void dismissDialog() {
		if (dialog != null)
			dismissDialog(dialog);
	}

	static void dismissDialog(DialogInterface d) {
		d.dismiss();
		// The field is cleared only when the dismissed dialog is the stored one, so closing
		// another dialog leaves the stored one in place.
		if (d == dialog)
			dialog = null;
	}
}
