/*
 * Static helpers that pass byte arrays and strings through one shared HexEncoder. Its output is
 * collected in an in-memory stream and returned as a new byte array.
 */
package com.evrivo.german_russian.deluxe.widget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Hex
{
    private static final Encoder encoder;
    static {
        encoder = new HexEncoder();
    }

    public static byte[] encode(byte[] data)
    {
        return encodeWithLength(data, data.length);
    }

    /**
     * Encodes bytes 0 to length into a fresh buffer. An IOException from the encoder is rethrown
     * unchecked, so callers need no throws clause.
     */
    private static byte[] encodeWithLength(byte[] data, int length)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            encoder.encode(data, 0, length, out);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return out.toByteArray();
    }

    /**
     * Decoding mirrors encoding: output gathers in memory, and an IOException becomes a
     * RuntimeException.
     */
    public static byte[] decode(String data)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            encoder.decode(data, out);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }

        return out.toByteArray();
    }
}
