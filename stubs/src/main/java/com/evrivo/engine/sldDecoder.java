// Stands for the maker's dictionary engine: one direction of a dictionary, read from its base (a PRC container):
// STYL 0 (a style per line: kind bold italic underline size color level link), WORD 0 (an entry per line:
// headword TAB style:text TAB ...), BRND 0 (info pages, name TAB style:text ...), IMG n (pictures).
// An article goes to listener 0 when listener 0 holds a registration record for the dictionary; else listener 1
// (the registration-needed page) gets only the page's start (type 0) and end (type 2), none of the article's content.
package com.evrivo.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class sldDecoder implements IDictionary2, IPairDictionary, IBrandDictionary, IMultimediaDictionary {
    private sldPRC prc;
    private sldHeader header;
    private sldStr strings;
    private sldTranslatorListener[] listeners;
    private sldTree[] styles;
    private String[][] entries;
    private String[][] infoPages;
    private sldDecoder pair;
    private int filterState, savedFilterState;

    public void open(String dir, String key, sldTranslatorListener[] l, sldPRC prc) throws sldExceptionResource {
        prc.open(dir, key);
        this.prc = prc;
        listeners = l;
        header = new sldHeader(prc);
        strings = new sldStr(header.get("locale"));
        String[] lines = sldHeader.page(prc, "STYL", 0).split("\n");
        styles = new sldTree[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].trim().split(" +");
            styles[i] = new sldTree(Integer.parseInt(f[0]), f[1].equals("1"), f[2].equals("1"), f[3].equals("1"),
                    Integer.parseInt(f[4]), Integer.parseInt(f[5], 16), Integer.parseInt(f[6]), Integer.parseInt(f[7]));
        }
        entries = split(sldHeader.page(prc, "WORD", 0));
        Arrays.sort(entries, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return strWCMP(a[0].toCharArray(), b[0].toCharArray());
            }
        });
        header.setNumberOfWords(entries.length);
        try {
            infoPages = split(sldHeader.page(prc, "BRND", 0));
        } catch (sldExceptionResource e) {
            infoPages = new String[0][];
        }
    }

    private static String[][] split(String page) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (String line : page.split("\n"))
            if (line.length() > 0)
                list.add(line.replace("\\n", "\n").split("\t"));
        return list.toArray(new String[list.size()][]);
    }

    public void setPair(sldDecoder pair) { this.pair = pair; }

    public void close() throws sldExceptionResource {
        prc.close();
    }

    public boolean registerSerialNumber(String serial, String kind) {
        return false; // the maker's key is not part of this replacement: no serial is accepted
    }

    private boolean render(String[] blocks, int begin, sldTranslatorListener l) {
        if (!l.translate(header, null, null, begin, 0))
            return false;
        for (int i = 1; i < blocks.length; i++) {
            int colon = blocks[i].indexOf(':');
            char[] text = blocks[i].substring(colon + 1).toCharArray();
            if (!l.translate(header, styles[Integer.parseInt(blocks[i].substring(0, colon))], text, 1, text.length))
                return false;
        }
        return l.translate(header, null, null, 2, 0);
    }

    public IDictionaryInfo getInfo() { return header; }
    public sldStr getStringManager() { return strings; }

    public int getWordByText(char[] text) {
        int lo = 0, hi = entries.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (strWCMP(entries[mid][0].toCharArray(), text) < 0)
                lo = mid + 1;
            else
                hi = mid;
        }
        return Math.min(lo, entries.length - 1);
    }

    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionInternal, sldExceptionResource {
        if (index < 0 || index >= entries.length)
            throw new sldExceptionResource(516);
        if (type == 1) {
            int[] record = new int[8];
            if (listeners[0].getRegistrationData(header.getDictID(), record))
                render(entries[index], 0, listeners[0]);
            else
                render(new String[] {entries[index][0]}, 0, listeners[1]);
        } else if (type != 0) {
            throw new sldExceptionInternal(type);
        }
        return entries[index][0].toCharArray();
    }

    public int strWCMP(char[] a, char[] b) { return strings.strWCMP(a, b); }
    public int getFilterState() { return filterState; }
    public void setFilterState(int state) { filterState = state; }

    public boolean doFilter(char[] text) {
        return false; // one word list: there is no other list to select
    }

    public boolean hasSearchIndex() { return false; }
    public void saveFilterState() { savedFilterState = filterState; }
    public void restoreFilterState() { filterState = savedFilterState; }

    public int testStringForLanguage(char[] text, int which) {
        sldDecoder d = which == 0 ? this : pair;
        if (d == null)
            return 0;
        String alpha = d.header.get("alpha");
        int n = 0;
        for (int i = 0; i < sldStr.strWLen(text); i++)
            if (alpha.indexOf(Character.toLowerCase(text[i])) >= 0)
                n++;
        return n;
    }

    public IPairDictionary getPair() { return pair; }
    public int getNumberOfInfo() { return infoPages.length; }

    public CharSequence getInfoName(int index) throws sldExceptionResource {
        if (index < 0 || index >= infoPages.length)
            throw new sldExceptionResource(516);
        return infoPages[index][0];
    }

    public void getInfoText(int index) throws sldExceptionInternal, sldExceptionResource {
        if (index < 0 || index >= infoPages.length)
            throw new sldExceptionResource(516);
        render(infoPages[index], 3, listeners[0]);
    }

    public synchronized InputStream getResourceInputStream(String type, int id) throws sldExceptionResource {
        sldResource r = new sldResource();
        synchronized (prc) {
            prc.getResource(r, type, id);
        }
        return new ByteArrayInputStream(r.data, 0, r.size);
    }
}
