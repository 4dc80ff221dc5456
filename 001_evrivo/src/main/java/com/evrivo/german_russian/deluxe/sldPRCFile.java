/*
 * Loads a record table from a fixed header offset of the opened file into parallel arrays, then
 * serves each resource by seeking to its offset and reading up to the next record's start. The
 * methods are synchronized because they share one file pointer, and getResource needs a successful
 * open first.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a base file dir/key.prc from the storage folder (the file twin of sldPRCBundle).
 */
public class sldPRCFile implements sldPRC {
    private RandomAccessFile file;
    private int types[];
    private int ids[];
    private int offsets[];

    @Override
    public synchronized void open(String dir, String key) throws sldExceptionResource {
        try {
            file = new RandomAccessFile(new File(dir, key + ".prc"), "r");
            // The record count is a big-endian unsigned short at byte 76, followed by 10-byte
            // entries: int type, unsigned short id, int offset.
            file.seek(76);
            int count = file.readUnsignedShort();
            types = new int[count];
            ids = new int[count];
            // One extra slot holds the file length, so every record's size is the next offset
            // minus its own and the last record ends at the end of the file.
            offsets = new int[count + 1];
            for (int i = 0; i < count; ++i) {
                types[i] = file.readInt();
                ids[i] = file.readUnsignedShort();
                offsets[i] = file.readInt();
            }
            offsets[count] = (int) file.length();
        } catch (IOException exc) {
            throw new sldExceptionResource(516);
        }
    }

    @Override
    public synchronized void getResource(sldResource resource, String type, int id) throws sldExceptionResource {
        if (file == null)
            throw new sldExceptionResource(515);
        // The type name is turned into an int to compare with the stored types; the first record
        // matching both type and id is read.
        int n = Utils.fourCharsToInt(type);
        for (int i = 0; i < types.length; ++i) {
            if (types[i] == n && ids[i] == id) {
                resource.size = offsets[i + 1] - offsets[i];
                // The caller's buffer is reused when big enough, so bytes past size may be stale;
                // size gives the valid length.
                if (resource.data == null || resource.size > resource.data.length)
                    resource.data = new byte[resource.size];
                try {
                    file.seek(offsets[i]);
                    file.readFully(resource.data, 0, resource.size);
                } catch (IOException exc) {
                    throw new sldExceptionResource(516);
                }
                return;
            }
        }
        // A missing type and id pair fails with the same exception as a read error.
        throw new sldExceptionResource(516);
    }

    @Override
    public synchronized void close() throws sldExceptionResource {
        try {
            if (file != null)
                file.close();
        } catch (IOException exc) {
            throw new sldExceptionResource(517);
        }
    }
}
