/*
 * Starts an activation request and stores its results in the start preferences. sendRequest builds
 * the request and hands it to HttpEngine with a GuardResponseHandler bound to the main looper;
 * that handler later sends a message obtained for mHandler. Both save methods commit synchronously
 * and return whether the write reached storage.
 */
package com.evrivo.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrivo.german_russian.deluxe.Start;

public class Helper
{
	public static void sendRequest(Context ctx, String key, Handler mHandler)
    {
        // The message targets mHandler, so mHandler hears back only after GuardResponseHandler has
        // processed the answer.
        Message msg = Message.obtain(mHandler);
        Request request = RequestUtils.buildRequest(ctx, key);
        HttpEngine httpEngine = new HttpEngine();
        httpEngine.execute(request, new GuardResponseHandler(Looper.getMainLooper(), ctx, msg));
    }

    public static boolean saveLastActivation(Context context, long time)
    {
        SharedPreferences settings = Start.getStartPreferences(context);
        SharedPreferences.Editor settingsEdit = settings.edit();
        settingsEdit.putLong("lastActivation", time);

        // ensure that settings have been really saved
        if (!settingsEdit.commit()) {
            return false;
        }
        return true;
    }

    public static boolean saveSerial(Context context, String serial) {
        SharedPreferences settings = Start.getStartPreferences(context);
        SharedPreferences.Editor settingsEdit = settings.edit();
        settingsEdit.putString("sn", serial);
        
        // ensure that settings have been really saved
        if (!settingsEdit.commit()) {
            return false;
        }
        return true;
    }
}
