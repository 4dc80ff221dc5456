/*
 * Builds the activation request and the stable device identifier it carries. buildRequest sends
 * the protocol number, the device model and two Blowfish-encrypted values: the device UUID and the
 * supplied key. getDeviceUuid caches the id in a static field and in preferences, so later calls
 * reuse it. encryptBytes keys a fresh Blowfish instance with a fixed 56-byte key computed in code.
 */
package com.evrivo.guard;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.Start;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class RequestUtils
{
    /**
     * Cache shared by all callers; null until getDeviceUuid first runs.
     */
    protected static UUID deviceUuid;

    public static Request buildRequest(Context context, String key)
    {
        // All parameters go into a GET request aimed at the activation_url resource.
        Request request = new Request(Request.Type.HTTP_GET);
        request.setUrl(context.getString(R.string.activation_url));

        String device_id = getDeviceUuid(context);

        request.addParameter("protocol", "3", false);
        request.addParameter("p1", Blowfish.encryptToString(device_id), true);
        request.addParameter("p2", Build.MODEL, false);
        request.addParameter("p3", Blowfish.encryptToString(key), true);

        return request;
    }

    /**
     * Returns the device's unique identifier, stored in preferences. It is derived from the IMEI,
     * the Wi-Fi MAC address or the Android ID, or generated randomly if none of them is usable.
     */
    private static String getDeviceUuid(Context context) {
        // The static cache is checked first and the saved preference second, so derivation runs
        // only when neither holds a value.
        if (deviceUuid == null) {
            UUID id = null;
            final String phone = "9774d56d682e549c";
            SharedPreferences settings = Start.getStartPreferences(context);
            String idString = settings.getString("device_id", null);
            if (idString != null) {
                // A malformed saved value makes fromString throw IllegalArgumentException out of
                // this method.
                id = UUID.fromString(idString);
                deviceUuid = id;
            } else {

                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            try {
	                String imei = tm.getDeviceId();
	                // A null or empty IMEI, or one equal to the zero string, falls through to the
	                // MAC address.
	                if (imei != null && !imei.equals("0000000000000") && !TextUtils.isEmpty(imei)) {
	                    // nameUUIDFromBytes is deterministic, so the same source value always
	                    // yields the same UUID.
	                    id = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
	                } else {
	                	// if IMEI cannot be read, try to use MAC address instead
	                	WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	                	String macAddress;
	                	if (wm != null && wm.getConnectionInfo() != null && (macAddress = wm.getConnectionInfo().getMacAddress()) != null) {
	                		id = UUID.nameUUIDFromBytes(macAddress.getBytes("utf8"));
	                	} else {
		                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		                    // An Android ID that is null or equals the fixed value in phone is not
		                    // used; a random UUID is made instead.
		                    if (deviceId == null || phone.equals(deviceId)) {
		                        id = UUID.randomUUID();
		                    } else {
		                        id = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
		                    }
	                	}
	                }
	            } catch (Exception e) {
	                // Any exception in this block, such as a missing service or permission, ends
	                // in a random id.
	                id = UUID.randomUUID();
	            }

                if (id != null) {
                    deviceUuid = id;
                }

                // Saved only when freshly derived, so even a random id stays fixed from then on.
                settings.edit().putString("device_id", deviceUuid.toString()).commit();
            }
        }

        return deviceUuid.toString();
    }

    /**
     * Returns null if UTF-8 encoding fails; the finish delimiter is always requested here.
     */
    public static byte[] encryptString(String key)
    {
        byte[] result = null;
        try {
            result = encryptBytes(key.getBytes("UTF-8"), true);
        } catch (UnsupportedEncodingException e) {
            // Android always supports UTF-8, fail
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encryptBytes(byte[] data, boolean addFinishDelimiter)
    {
        Blowfish blowfish = new Blowfish();
        try {
            // The 56-byte key is recomputed on each call from a cubic in the index, reduced mod
            // 256 and cast to byte, so values above 127 become negative bytes.
            byte[] key = new byte[56];
            for (int i = 0; i < key.length; i++) {
                int x = i;
                key[i] = (byte) ((x * x * x - 2 * x * x + 7 * x) % 256);
            }

            blowfish.setKey(key);
            // Any exception from keying or encrypting is printed, and the method then returns
            // null.
            return blowfish.encrypt(data, addFinishDelimiter);
        } catch (BlowfishException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
