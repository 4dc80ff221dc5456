/*
 * Encrypts byte data with Blowfish in ECB mode with no cipher padding, so the data is zero-filled
 * to whole 8-byte blocks here. setKey must run before encrypt, because encrypt uses the cipher
 * that setKey builds. encryptToString passes text to RequestUtils and Base64-encodes the bytes it
 * returns.
 */
package com.evrivo.guard;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Blowfish
{
    private Cipher cipher;

    public void setKey(byte[] key) throws BlowfishException
    {
        try {
            cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            // ENCRYPT_MODE is fixed, so an instance only encrypts; calling encrypt before setKey
            // finds cipher still null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        } catch (GeneralSecurityException e) {
            throw new BlowfishException(e);
        }
    }

    /** Encrypts the data, zero-padded to whole 8-byte blocks; the finish delimiter is a 0 byte after the data. */
    public byte[] encrypt(byte[] data, boolean addFinishDelimiter) throws BlowfishException
    {
        int length = data.length + (addFinishDelimiter ? 1 : 0);
        // Rounds up to a multiple of 8, e.g. 13 bytes plus delimiter gives 14, which becomes 16;
        // exactly 8 bytes plus delimiter gives 16, without it 8.
        byte[] block = new byte[(length + 7) / 8 * 8];
        System.arraycopy(data, 0, block, 0, data.length);
        try {
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new BlowfishException(e);
        }
    }

    public static String encryptToString(String text)
    {
        byte[] encrypted = RequestUtils.encryptString(text);
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
