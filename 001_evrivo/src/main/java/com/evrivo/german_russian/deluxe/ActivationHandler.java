/*
 * Android Handler that, on any message, calls complete(true) on its ActivationTask, ignoring the
 * message's contents.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Message;

final class ActivationHandler extends Handler
{
	final ActivationTask activationTask;

	ActivationHandler(ActivationTask activationtask)
	{
		super();
		activationTask = activationtask;
	}

	public final void handleMessage(Message message)
	{
            activationTask.complete(true);
	}
}
