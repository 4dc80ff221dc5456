/*
 * Handles the cancelling of a dialog by passing that dialog to Mobile.dismissDialog; it holds the
 * activity it was built with.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelDialogListener
	implements DialogInterface.OnCancelListener
{
	final Activity activity;
	
	CancelDialogListener(Activity activity)
	{
		super();
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		Mobile.dismissDialog(dialog);
	}
}
