package com.evrivo.german_russian.deluxe;

import android.view.View;

final class CloseClickListener
	implements android.view.View.OnClickListener
{
	final LoadBase loadBase;

	CloseClickListener(LoadBase loadbase)
	{
		super();
		loadBase = loadbase;
	}

	public final void onClick(View view)
	{
		loadBase.onCloseClick();
	}
}
