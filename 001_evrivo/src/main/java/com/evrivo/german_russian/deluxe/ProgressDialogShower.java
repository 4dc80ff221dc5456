/*
 * Shows ActivationTask's progress dialog when posted, unless the launcher activity is already
 * finishing.
 */
package com.evrivo.german_russian.deluxe;

final class ProgressDialogShower
	implements Runnable
{
	final ActivationTask activationTask;

	ProgressDialogShower(ActivationTask activationTask)
	{
		super();
		this.activationTask = activationTask;
	}

	public final void run()
	{
		if(!activationTask.launcher.activity.isFinishing())
			activationTask.progressDialog.show();
	}
}
