/*
 * Click listener that forwards any click on its view to onCloseClick of the LoadBase screen it was
 * built for.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class CloseClickListener
	implements View.OnClickListener
{
	final LoadBase loadBase;

	CloseClickListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(View view)
	{
		loadBase.onCloseClick();
	}
}
