/*
 * Forwards loading events to the static LoadBase.instance by message code; unknown codes reach
 * only the base Handler.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Message;

final class LoadBaseHandler
	extends Handler
{
	LoadBaseHandler()
	{
		super();
	}

	public final void handleMessage(Message message)
	{
		switch(message.what)
		{
			case 2:
				LoadBase.instance.finishLoading();
				// Code 2 stores the bundle's Error string before showing dialog 2.
				LoadBase.instance.errorMessage = message.getData().getString("Error");
				LoadBase.instance.showDialog(2);
				break;
			case 1:
				LoadBase.instance.startTask(3);
				break;
			case 3:
				LoadBase.instance.updateProgress();
				break;
			case 0:
				LoadBase.instance.finishLoading();
				break;
		}
        super.handleMessage(message);
	}
}
