/*
 * Removes dialog 4, which StepNextClickListener shows when loading cannot start, and returns the
 * wizard to step one.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class ResetStateDialogListener
	implements DialogInterface.OnClickListener
{
	final LoadBase loadBase;

	ResetStateDialogListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		loadBase.removeDialog(4);
		// The step is set before showStepOne runs.
		loadBase.step = 1;
		loadBase.showStepOne();
	}
}
