/*
 * Android Handler that turns message code 0 into a sound playback request on the activity's
 * launcher, using the dictId and position from the message bundle.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Message;

final class BaseActivityHandler extends Handler
{
	final BaseActivity activity;

    BaseActivityHandler(BaseActivity activity)
	{
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
        int position = msg.getData().getInt("position");
        switch(msg.what)
        {
        case 0:
            // Removes and returns the holder list stored under this exact Message object, so each
            // message's target is used once.
            ViewHolderList holderList = (ViewHolderList)activity.messageTargets.remove(msg);
            activity.launcher.playSound(msg.getData().getInt("dictId"), position, holderList);
            break;
        }
	}
}
