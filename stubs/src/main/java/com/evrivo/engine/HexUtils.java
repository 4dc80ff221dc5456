// Stands for the maker's dictionary engine: big-endian readers of the PRC container.
package com.evrivo.engine;

import java.io.DataInputStream;
import java.io.IOException;

public class HexUtils {
    public static int readIntPrc(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static int readShortPrc(DataInputStream in) throws IOException {
        return in.readUnsignedShort();
    }

    public static int readUnsignedShort(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }
}
