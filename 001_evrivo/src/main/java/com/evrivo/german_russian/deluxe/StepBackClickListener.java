/*
 * Moves the LoadBase wizard one page back; a click at step 1 or any other step does nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class StepBackClickListener
	implements android.view.View.OnClickListener
{
	final LoadBase loadBase;

	StepBackClickListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(View view)
	{
		switch(loadBase.step)
		{
			case 2:
				loadBase.showStepOne();
				loadBase.step = 1;
				break;
			case 3:
				// Going from step 3 to step 2 restores the saved step-two text instead of
				// rebuilding the page.
				loadBase.clearPage();
				loadBase.messageText.setText(loadBase.stepTwoText);
				loadBase.step = 2;
				break;
			// At step 4 this listener does not set step; it only redraws page three.
			case 4:
				loadBase.clearPage();
				loadBase.showStepThree();
				break;
		}
	}
}
