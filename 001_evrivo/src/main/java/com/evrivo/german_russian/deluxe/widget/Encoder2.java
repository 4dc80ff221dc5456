/*
 * Declares an interface that encodes a byte array of a given length into an output stream.
 */
package com.evrivo.german_russian.deluxe.widget;

import java.io.IOException;
import java.io.OutputStream;

interface Encoder2
{
    int encode(byte[] data, int length, OutputStream out) throws IOException;
}
