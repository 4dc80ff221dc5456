/*
 * Adds the second option's size to the total download size when its checkbox is checked, and
 * subtracts it when unchecked. It then redraws the size and the selected option.
 */
package com.evrivo.german_russian.deluxe;

import android.widget.CompoundButton;

final class MorphologyOptionCheckListener
	implements CompoundButton.OnCheckedChangeListener
{
	final LoadBase loadBase;

	MorphologyOptionCheckListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		// While ignoreChecks is set, toggles leave the total and the flag untouched.
		if(!loadBase.ignoreChecks)
		{
			loadBase.secondOptionChecked = flag;
			int i = flag ? 1 : -1;
			// With a total of 100 and a size of 30, checking gives 130 and unchecking returns it
			// to 100.
			loadBase.totalSize = loadBase.totalSize + i * loadBase.secondOptionSizes[0];
			loadBase.updateSize();
			loadBase.selectOption(loadBase.selectedOption);
		}
	}
}
