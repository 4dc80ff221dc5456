package com.evrivo.german_russian.deluxe.widget;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Streaming encoder interface.
 *
 */
interface Encoder {
   
   /**
    * Encodes the specified range of the specified array into the
    * specified output stream.
    *
    * @param inData the array of binary data to encode.  
    * @param inOffset offset into the array of data to begin.
    * @param inLen the number of bytes within the array to encode.
    * @param out the output stream to contain the encoded result.
    * @return the number of bytes produced.
    * @throws IOException if thrown by <tt>out</tt>.OutputStream.
    */
   int encode(byte[] inData, int inOffset, int inLen, OutputStream out)
      throws IOException;
   
   /**
    * Decodes the specified range of the specified array into the
    * specified output stream.
    *
    * @param inData the array of encoded data.
    * @param offset offset into the array of data to begin.
    * @param length the number of bytes within the array to decode.
    * @param out the output stream to contain the decoded result.
    * @return The number of bytes produced.
    * @throws IOException if thrown by <tt>out</tt>.OutputStream.
    */
   int decode (byte[] inData, int offset, int length, OutputStream out)
      throws IOException;
   
   /**
    * Decodes a string into the output stream.
    * @param in is the encoded string to decode
    * @param out the output stream to contain the decoded result
    * @return The number of bytes produced
    * @throws IOException
    */
   int decode (String in, OutputStream out)
      throws IOException;
}
