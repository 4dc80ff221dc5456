// Stands for the maker's sound engine: a sound base read through sldPRC: SNDI 0 (UTF-8 lines "word TAB id") and
// SNDD id (u32 BE sample rate, then 16-bit mono little-endian PCM); writeWave writes it as a WAV (44-byte header).
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldHeader;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.sound.SoundData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class JavaSoundCore implements ISoundCore {
    private sldPRC prc;
    private sldHeader header;
    private String[] words = new String[0];
    private int[] ids;
    private sldStr strings;

    public synchronized void open(String dir, String key, sldTranslatorListener[] l, sldPRC prc) throws sldExceptionResource {
        prc.open(dir, key);
        this.prc = prc;
        header = new sldHeader(prc);
        sldResource r = new sldResource();
        prc.getResource(r, "SNDI", 0);
        String[] lines = new String(r.data, 0, r.size, StandardCharsets.UTF_8).split("\n");
        words = new String[lines.length];
        ids = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split("\t");
            words[i] = f[0];
            ids[i] = Integer.parseInt(f[1].trim());
        }
        header.setNumberOfWords(lines.length);
    }

    public void setStringManager(sldStr strings) { this.strings = strings; }

    public synchronized int getSoundIndex(String word) throws IOException {
        for (int i = 0; i < words.length; i++)
            if (strings != null ? strings.strWCMP(words[i].toCharArray(), word.toCharArray()) == 0 : words[i].equals(word))
                return ids[i];
        return -1;
    }

    private synchronized sldResource page(int id) throws sldExceptionResource {
        sldResource r = new sldResource();
        prc.getResource(r, "SNDD", id);
        return r;
    }

    public SoundData getSoundData(int id) throws sldExceptionResource, IOException {
        return new SoundData(ByteBuffer.wrap(page(id).data).getInt());
    }

    public void writeWave(int id, String path) throws sldExceptionResource, IOException {
        sldResource r = page(id);
        int rate = ByteBuffer.wrap(r.data).getInt(), size = r.size - 4;
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(h.array());
            out.write(r.data, 4, size);
        } finally {
            out.close();
        }
    }

    public IDictionaryInfo getInfo() { return header; }

    public synchronized void close() throws sldExceptionResource {
        if (prc != null)
            prc.close();
    }
}
