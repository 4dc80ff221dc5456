// Stands for the maker's dictionary engine: the header of a base, its VERS page (major, minor) and INFO page
// (UTF-8 "key=value" lines: id, lang, pair, locale, alpha and the numbered texts, "n.<lang tag>" for a UI language).
package com.evrivo.engine;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class sldHeader implements IDictionaryInfo {
    private final HashMap<String, String> values = new HashMap<String, String>();
    private final String version;
    private int words;

    public sldHeader(sldPRC prc) throws sldExceptionResource {
        sldResource r = new sldResource();
        prc.getResource(r, "VERS", 0);
        version = HexUtils.readUnsignedShort(r.data, 0) + "." + HexUtils.readUnsignedShort(r.data, 2);
        for (String line : page(prc, "INFO", 0).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0)
                values.put(line.substring(0, eq), line.substring(eq + 1));
        }
    }

    static String page(sldPRC prc, String type, int id) throws sldExceptionResource {
        sldResource r = new sldResource();
        prc.getResource(r, type, id);
        return new String(r.data, 0, r.size, StandardCharsets.UTF_8);
    }

    static int code(String tag) {
        return tag == null ? -1 : (tag.charAt(0) << 24) | (tag.charAt(1) << 16) | (tag.charAt(2) << 8) | tag.charAt(3);
    }

    public String get(String key) { return values.get(key); }
    public String getFileVersion() { return version; }

    public String getText(int langCode, int field) {
        String tag = langCode == -1 ? "" : new String(new char[] {(char) (langCode >>> 24), (char) ((langCode >> 16) & 0xFF),
                (char) ((langCode >> 8) & 0xFF), (char) (langCode & 0xFF)});
        String s = values.get(field + "." + tag);
        return s != null ? s : values.get(String.valueOf(field));
    }

    public int getDictID() {
        return values.containsKey("id") ? Integer.parseInt(values.get("id")) : -1;
    }

    public int getLanguageCode() { return code(values.get("lang")); }
    public int getPairLanguageCode() { return code(values.get("pair")); }
    public int getNumberOfWords() { return words; }
    public void setNumberOfWords(int words) { this.words = words; }
}
