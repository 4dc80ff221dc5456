/*
 * Converts bytes to lowercase hex, two characters per byte, and back, accepting either letter case
 * when decoding. Both directions write to an OutputStream and return the number of bytes produced.
 */
package com.evrivo.german_russian.deluxe.widget;

import java.io.IOException;
import java.io.OutputStream;

public class HexEncoder
    implements Encoder
{
    private static final byte[] encodingTable =
    {
        (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7',
        (byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };

    /*
     * set up the decoding table.
     */
    private static final byte[] decodingTable = new byte[128];

    static
    {
        for (int i = 0; i < encodingTable.length; i++)
        {
            // Maps each hex character to its 4-bit value; other entries stay 0.
            decodingTable[encodingTable[i]] = (byte)i;
        }

        // Uppercase letters decode like lowercase, e.g. 'C' and 'c' both give 12.
        decodingTable['A'] = decodingTable['a'];
        decodingTable['B'] = decodingTable['b'];
        decodingTable['C'] = decodingTable['c'];
        decodingTable['D'] = decodingTable['d'];
        decodingTable['E'] = decodingTable['e'];
        decodingTable['F'] = decodingTable['f'];
    }

    public int encode(byte[] data, int off, int length, OutputStream out)
        throws IOException
    {
        for (int i = off; i < (off + length); i++)
        {
            // Masking with 0xff turns the signed byte into 0..255, e.g. -1 becomes 255 and is
            // written as "ff".
            int v = data[i] & 0xff;

            out.write(encodingTable[(v >>> 4)]);
            out.write(encodingTable[v & 0xf]);
        }

        return length * 2;
    }

    public int decode(byte[] data, int off, int length, OutputStream out)
        throws IOException
    {
        // Reads pairs of characters; an odd trailing one is ignored, and the result is length/2,
        // e.g. 5 characters give 2 bytes.
        for (int i = off; i + 1 < off + length; i += 2)
        {
            out.write((decodingTable[data[i]] << 4) | decodingTable[data[i + 1]]);
        }

        return length / 2;
    }

    public int decode(String data, OutputStream out)
        throws IOException
    {
        for (int i = 0; i + 1 < data.length(); i += 2)
        {
            out.write((decodingTable[data.charAt(i)] << 4) | decodingTable[data.charAt(i + 1)]);
        }

        return data.length() / 2;
    }
}
