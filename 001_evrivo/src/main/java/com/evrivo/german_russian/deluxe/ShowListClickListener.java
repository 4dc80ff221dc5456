/*
 * Leaves the info page for the main list and puts the wizard at step 1.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class ShowListClickListener
	implements View.OnClickListener
{
	final LoadBase loadBase;

	ShowListClickListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(View view)
	{
		loadBase.infoLayout.setVisibility(View.GONE);
		loadBase.mainLayout.setVisibility(View.VISIBLE);
        loadBase.step = 1;
	}
}
