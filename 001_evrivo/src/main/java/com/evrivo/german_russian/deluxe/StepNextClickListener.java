/*
 * Moves the LoadBase wizard forward. At step 2 it shows page three, and at step 3 it shows the
 * start text and sets step 4. At step 4 it starts the load task, but only when external storage is
 * mounted and canLoad agrees.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Environment;
import android.view.View;

final class StepNextClickListener
	implements android.view.View.OnClickListener
{
	final LoadBase loadBase;

	StepNextClickListener(LoadBase loadBase)
	{
		super();
		this.loadBase = loadBase;
	}

	public final void onClick(View view)
	{
		switch(loadBase.step)
		{
			// This case redraws page three but leaves step unchanged.
			case 2:
				loadBase.clearPage();
				loadBase.showStepThree();
				break;
			case 3:
				loadBase.clearPage();
				loadBase.messageText.setText(loadBase.getString(R.string.load_base_start_text));
				loadBase.step = 4;
				break;
			case 4:
				// With storage unmounted, dialog 3 is shown. With storage mounted but canLoad
				// false, dialog 4 is shown.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					if(loadBase.canLoad())
						loadBase.startTask(4);
					else
						loadBase.showDialog(4);
				} else
				{
					loadBase.showDialog(3);
				}
				break;
		}
	}

}
