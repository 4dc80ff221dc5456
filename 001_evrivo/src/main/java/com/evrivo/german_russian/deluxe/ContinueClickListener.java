/*
 * Click listener that forwards any click on its view to onStartClick of the LoadBase screen it was
 * built for.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class ContinueClickListener
	implements android.view.View.OnClickListener
{
	final LoadBase loadBase;

	ContinueClickListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(View view)
	{
		loadBase.onStartClick();
	}
}
