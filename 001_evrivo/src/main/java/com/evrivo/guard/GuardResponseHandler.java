/*
 * Handles the answer to an activation request on the main looper, then forwards a caller-supplied
 * message. A reply with what 1 carries a numeric status string. Codes 0 and 3 wipe the saved
 * serial and activation time and rebuild registration from its resource entries; codes 1, 2 and 4
 * record the current time as the last activation; other codes change nothing. The forwarded
 * message is sent whatever the outcome, including a parse failure.
 */
package com.evrivo.guard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.Utils;

final class GuardResponseHandler extends Handler
{
    final Context context;
    /**
     * The caller's notification, sent once the answer has been handled.
     */
    final Message message;

    GuardResponseHandler(Looper looper, Context context, Message message) {
        super(looper);
        this.context = context;
        this.message = message;
    }

    @Override
    public final void handleMessage(Message paramMessage)
    {
        super.handleMessage(paramMessage);
        try
        {
            if (paramMessage.what == 1)
            {
                // obj must be a string holding an integer; anything else throws into the catch,
                // which still forwards the message.
                int code = Integer.parseInt(((String) paramMessage.obj).trim());
                Log.i("EvriVo", "Guard answer:" + code);
                switch (code) {
                    case 0:
                    case 3:
                        // reset the stored registration data
                        Context context = this.context;
                        // Passing null to putString removes the saved serial.
                        Helper.saveSerial(context, null);
                        Helper.saveLastActivation(context, 0L);
                        RegistrationHandler registrationHandler = RegistrationHandler.getInstance(context.getApplicationContext());
                        registrationHandler.setRegistered(false);
                        // Registration restarts from the entry named by a string resource,
                        // converted to an int by fourCharsToInt.
                        registrationHandler.addEntry(Utils.fourCharsToInt(context.getString(2131034234)));

                        // the second entry is optional
                        String freeDictId = context.getString(2131034235);
                        if (freeDictId != null && !TextUtils.isEmpty(freeDictId)) {
                            registrationHandler.addEntry(Utils.fourCharsToInt(freeDictId));
                        }
                        // reload runs only after every entry has been added.
                        registrationHandler.reload();
                        break;

                    case 1:
                    case 2:
                    case 4:
                        // store the time of the last activation
                        Helper.saveLastActivation(this.context, System.currentTimeMillis());
                        break;

                    default:
                        break;
                }

                message.sendToTarget();
            }
            else
            {
                message.sendToTarget();
            }
        }
        catch (Exception message)
        {
            // The catch parameter shadows the field, so this.message is needed to reach the
            // caller's message.
            this.message.sendToTarget();
        }
    }
}
