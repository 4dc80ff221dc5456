package com.evrivo.german_russian.deluxe;

import android.view.View;

final class ShowListClickListener
	implements android.view.View.OnClickListener
{
	final LoadBase loadBase;

	ShowListClickListener(LoadBase loadbase)
	{
		super();
		loadBase = loadbase;
	}

	public final void onClick(View view)
	{
		loadBase.infoLayout.setVisibility(View.GONE);
		loadBase.mainLayout.setVisibility(View.VISIBLE);
        loadBase.step = 1;
	}
}
