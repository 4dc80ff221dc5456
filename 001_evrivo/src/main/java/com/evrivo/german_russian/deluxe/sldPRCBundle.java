/*
 * Reads typed, numbered resources from a .prc file in the app's assets. open loads the file, marks
 * its start and reads the page count; getResource then resets to that mark, scans the page
 * directory for a matching type and id, derives the page size and copies its bytes into the
 * caller's sldResource. Each lookup starts over from the mark, so lookups may come in any order
 * after open, and close releases the stream.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class sldPRCBundle implements sldPRC {
    private InputStream _source;
    private DataInputStream _d_source;

    private boolean _is_opened = false;

    private String _prc_file_name;

    private int _page_count;
    private int _file_size;

    private Context context;

    public sldPRCBundle(Context context) {
        this.context = context;
    }

    /**
     * Returns false when skip makes no progress before cbytes bytes are passed, so callers treat a
     * short stream as an error instead of looping forever.
     */
    private final static boolean skipFully(InputStream input, long cbytes)
            throws IOException {
        long skipped = 0;
        long count;

        while (true) {
            count = input.skip(cbytes - skipped);
            if (count == 0)
                return false;

            skipped += count;
            if (skipped >= cbytes)
                break;
        }
        return true;
    }

    /**
     * Reads in chunks of at most 1024 bytes until length bytes arrive or the stream ends; false
     * means the stream ended early.
     */
    private final static boolean readFully(byte[] buffer, InputStream input, int length)
            throws IOException {
        int forRead = length;
        int bytesRead = 0;

        while (true) {
            int read = input.read(buffer, bytesRead, Math.min(forRead - bytesRead, 1024));
            if (read == -1)
                break;
            bytesRead += read;
            if (!(bytesRead < forRead))
                break;
        }

        return bytesRead == forRead;
    }

    @Override
    public void close() throws sldExceptionResource {
        if (_d_source != null)
            try {
                _d_source.close();
            } catch (IOException exc) {
                throw new sldExceptionResource(517);
            }
    }

    @Override
    public void getResource(final sldResource resource, String type, int Id) throws sldExceptionResource {
        // Lookups before a successful open are rejected.
        if (!_is_opened)
            throw new sldExceptionResource(515);

        // Packs the low byte of each of the four type characters into one big-endian int, e.g.
        // "ABCD" gives 0x41424344, to compare with directory entries.
        int n = ((type.charAt(0) & 0xFF) << 24) + ((type.charAt(1) & 0xFF) << 16) + ((type.charAt(2) & 0xFF) << 8)
                + (type.charAt(3) & 0xFF);

        try {
            // страница с данными
            int data_page_offset = 0;
            // размер страницы с данными
            int data_page_size = 0;

            // Rewinds to the mark set in open, so each lookup begins at the file start.
            _d_source.reset();

            // пропускаем заголовок (78 байт) вместе с количеством страниц
            if (!skipFully(_d_source, 78)) {
                throw new sldExceptionResource(516);
            }

            // Each directory entry holds a type, an id and a page offset; entries are scanned in
            // order and the first match wins.
            for (int i = 0; i < _page_count; ++i) {
                int type_n = HexUtils.readIntPrc(_d_source); // тип ресурса
                int id_n = HexUtils.readShortPrc(_d_source); // Id ресурса
                int page_offset = HexUtils.readIntPrc(_d_source); // смещение
                // страницы

                if (type_n == n && id_n == Id) {
                    data_page_offset = page_offset;
                    // если эта страница данных не последняя - ее размер
                    // равен разности между смещениями страниц
                    if (i < _page_count - 1) {
                        @SuppressWarnings("unused")
                        int dummy_n = HexUtils.readIntPrc(_d_source);
                        @SuppressWarnings("unused")
                        int dummy_id = HexUtils.readShortPrc(_d_source);
                        // The next entry is read only for its offset: with offsets 100 and 250 the
                        // page is 150 bytes.
                        int next_page_offset = HexUtils.readIntPrc(_d_source);
                        data_page_size = next_page_offset - page_offset;
                    } else {
                        // если эта страница данных последняя - ее размер
                        // равен разности между размером файла и ее смещением
                        data_page_size = _file_size - page_offset;
                    }
                    // Rewinds again because reading the directory moved the stream past the
                    // entries.
                    _d_source.reset();

                    // пиропускаем до страницы данных
                    if (!skipFully(_d_source, data_page_offset)) {
                        throw new sldExceptionResource(516);
                    }

                    // читаем данные в структуру
                    if (resource != null) {
                        resource.size = data_page_size;
                        // An existing buffer is reused when large enough, so data may be longer
                        // than size and only the first size bytes are valid.
                        if (resource.data == null || resource.size > resource.data.length)
                            resource.data = new byte[resource.size];

                        if (!readFully(resource.data, _d_source, data_page_size))
                            throw new sldExceptionResource(516);
                    }

                    return;
                }
            }
        } catch (IOException exc) {
            // An I/O error is printed and then reported as a missing resource by the throw below.
            exc.printStackTrace();
        }

        // если не нашли ресурс в файле - сообщаем об ошибке
        throw new sldExceptionResource(516);
    }

    @Override
    public void open(String file_name, String file_key) throws sldExceptionResource {
        _prc_file_name = file_key + ".prc";

        try {
            _source = context.getAssets().open(_prc_file_name);
            _d_source = new DataInputStream(_source);

            // available() is taken as the file size and also bounds the mark, so reset stays valid
            // after reading the whole file.
            _file_size = _d_source.available();

            _d_source.mark(_file_size);

            // The page count follows a 76-byte header; getResource skips header and count, 78
            // bytes, to reach the directory.
            if (!skipFully(_d_source, 76)) {
                throw new sldExceptionResource(516);
            }

            _page_count = HexUtils.readShortPrc(_d_source);

        } catch (SecurityException exc) {
            exc.printStackTrace();
            throw new sldExceptionResource(516);
        } catch (IOException exc) {
            exc.printStackTrace();
            throw new sldExceptionResource(516);
        }

        // Set only when nothing was thrown, which getResource checks before any lookup.
        _is_opened = true;
    }

}
