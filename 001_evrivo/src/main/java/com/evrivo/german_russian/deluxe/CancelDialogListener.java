package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class CancelDialogListener
	implements android.content.DialogInterface.OnCancelListener
{
	final android.app.Activity activity;
	
	CancelDialogListener(android.app.Activity activity1)
	{
		super();
		activity = activity1;
	}

	public final void onCancel(DialogInterface dialog)
	{
		Mobile.dismissDialog(dialog);
	}
}
