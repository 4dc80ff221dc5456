/*
 * When its box becomes checked, enables the continue button and selects storage option 1;
 * unchecking it changes nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.widget.CompoundButton;

final class StorageCardCheckListener
	implements CompoundButton.OnCheckedChangeListener
{
	final LoadBase loadBase;

	StorageCardCheckListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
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
