/*
 * Removes LoadBase dialog 3, the one StepNextClickListener shows when external storage is not
 * mounted.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class NoStorageDialogListener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	NoStorageDialogListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		loadBase.removeDialog(3);
	}
}
