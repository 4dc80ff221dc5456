/*
 * Reloads the LoadBase screen and then removes its dialog 0, whichever button was pressed.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class ReloadDialogListener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	ReloadDialogListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		loadBase.reload();
		this.loadBase.removeDialog(0);
	}
}
