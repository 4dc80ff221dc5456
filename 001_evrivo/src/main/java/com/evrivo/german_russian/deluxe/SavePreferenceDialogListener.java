/*
 * Dialog button listener that records acceptance when the checkbox is ticked and then closes the
 * dialog.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

final class SavePreferenceDialogListener
	implements DialogInterface.OnClickListener
{
	final CheckBox checkBox;
	final SharedPreferences preferences;
	final Activity activity;

	SavePreferenceDialogListener(CheckBox checkBox, SharedPreferences preferences, Activity activity)
	{
		super();
		this.checkBox = checkBox;
		this.preferences = preferences;
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// Only a ticked box writes anything, and it writes true. Leaving the box unticked never
		// stores false, so an earlier acceptance stays.
		if(checkBox.isChecked())
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("load.accepted", true);
			// commit writes synchronously, so the flag is stored before the dialog closes.
			editor.commit();
		}
		Mobile.dismissDialog(dialog);
	}
}
