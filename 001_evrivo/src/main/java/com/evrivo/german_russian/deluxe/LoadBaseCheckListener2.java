package com.evrivo.german_russian.deluxe;

import android.widget.CompoundButton;

final class LoadBaseCheckListener2
	implements CompoundButton.OnCheckedChangeListener
{
	final LoadBase loadBase;

	LoadBaseCheckListener2(LoadBase loadbase)
	{
		super();
		loadBase = loadbase;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		if(flag)
		{
			loadBase.continueButton.setEnabled(true);
            loadBase.selectOption(1);
		}
	}

}
