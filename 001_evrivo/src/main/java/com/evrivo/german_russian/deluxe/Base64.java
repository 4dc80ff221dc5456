package com.evrivo.german_russian.deluxe;

/**
 * Base64 text of binary data (images embedded in the pages)
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
