// Stands for the maker's native morphology library: reads a morphology base file "<dir><name>.prc" (a PRC container
// with VERS, INFO and MORF 0: UTF-8 lines "form TAB base TAB form name") and gives the base forms of a word.
package com.evrivo.morphology.jni;

import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldHeader;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

public class Native {
    private HashMap<String, ArrayList<String>> forms;
    private sldHeader header;

    public int open(String dir, String name) {
        try {
            final ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(dir + name + ".prc").toPath()));
            sldPRC prc = new sldPRC() {
                public void open(String dir, String key) {}
                public void close() {}
                public void getResource(sldResource r, String type, int id) throws sldExceptionResource {
                    for (int i = 0, n = file.getShort(76); i < n; i++) {
                        int at = 78 + i * 10;
                        if (new String(file.array(), at, 4, StandardCharsets.ISO_8859_1).equals(type) && file.getShort(at + 4) == id) {
                            r.size = (i < n - 1 ? file.getInt(at + 16) : file.capacity()) - file.getInt(at + 6);
                            r.data = new byte[r.size];
                            System.arraycopy(file.array(), file.getInt(at + 6), r.data, 0, r.size);
                            return;
                        }
                    }
                    throw new sldExceptionResource(516);
                }
            };
            header = new sldHeader(prc);
            sldResource r = new sldResource();
            prc.getResource(r, "MORF", 0);
            forms = new HashMap<String, ArrayList<String>>();
            for (String line : new String(r.data, 0, r.size, StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split("\t");
                String key = f[0].toLowerCase();
                if (!forms.containsKey(key))
                    forms.put(key, new ArrayList<String>());
                forms.get(key).add(f[1]);
                forms.get(key).add(f[2]);
            }
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public void close() {
        forms = null;
    }

    public String[] getBaseForms(String word) {
        ArrayList<String> list = forms == null ? null : forms.get(word.toLowerCase());
        return list == null ? null : list.toArray(new String[list.size()]);
    }

    public sldHeader getHeader() {
        return header;
    }
}
