package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class SavePreferenceDialogListener
	implements DialogInterface.OnClickListener
{
	final android.widget.CheckBox checkBox;
	final android.content.SharedPreferences preferences;
	final android.app.Activity activity;

	SavePreferenceDialogListener(android.widget.CheckBox checkbox, android.content.SharedPreferences sharedpreferences, android.app.Activity activity1)
	{
		super();
		checkBox = checkbox;
		preferences = sharedpreferences;
		activity = activity1;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		if(checkBox.isChecked())
		{
			android.content.SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("load.accepted", true);
			editor.commit();
		}
		Mobile.dismissDialog(dialog);
	}
}
