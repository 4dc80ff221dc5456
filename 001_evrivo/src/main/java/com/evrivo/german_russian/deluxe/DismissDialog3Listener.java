package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DismissDialog3Listener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	DismissDialog3Listener(LoadBase loadbase)
	{
		super();
		this.loadBase = loadbase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		loadBase.removeDialog(3);
	}
}
