/*
 * Dialog button listener that removes LoadBase's managed dialog with id 0, whichever button was
 * pressed.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DismissDialogListener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	DismissDialogListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// removeDialog also drops the saved dialog, so the next showDialog(0) builds it again.
		loadBase.removeDialog(0);
	}
}
