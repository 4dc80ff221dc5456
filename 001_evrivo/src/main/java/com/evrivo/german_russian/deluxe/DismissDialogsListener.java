/*
 * Dialog button listener that removes both LoadBase managed dialogs, id 2 and then id 0, whichever
 * button was pressed.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DismissDialogsListener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	DismissDialogsListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		loadBase.removeDialog(2);
		loadBase.removeDialog(0);
	}
}
