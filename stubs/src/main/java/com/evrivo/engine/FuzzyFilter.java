// Stands for the maker's dictionary engine: the words of a list close to a key (edit distance, case ignored),
// best first. The mode argument is the engine's own (always 1 here).
package com.evrivo.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FuzzyFilter implements IFilteredDictionary {
    final IDictionary base;
    int[] ids;

    FuzzyFilter(IDictionary base) {
        this.base = base;
    }

    public FuzzyFilter(IDictionary base, char[] key, int mode) throws sldExceptionInternal, sldExceptionResource {
        this(base, key, mode, -1);
    }

    FuzzyFilter(IDictionary base, char[] key, int mode, int max) throws sldExceptionInternal, sldExceptionResource {
        this.base = base;
        String k = new String(key, 0, sldStr.strWLen(key)).toLowerCase();
        int limit = max > 0 ? Integer.MAX_VALUE : Math.max(1, k.length() / 4);
        final ArrayList<int[]> found = new ArrayList<int[]>();
        for (int i = 0; i < base.getInfo().getNumberOfWords(); i++) {
            int d = distance(k, word(i).toLowerCase());
            if (d <= limit)
                found.add(new int[] {d, i});
        }
        Collections.sort(found, new Comparator<int[]>() {
            public int compare(int[] a, int[] b) {
                return a[0] != b[0] ? a[0] - b[0] : a[1] - b[1];
            }
        });
        ids = new int[max > 0 ? Math.min(max, found.size()) : found.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = found.get(i)[1];
    }

    String word(int i) throws sldExceptionInternal, sldExceptionResource {
        char[] w = base.getWordCharsByIndex(i, 0);
        return new String(w, 0, sldStr.strWLen(w));
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    public IDictionaryInfo getInfo() {
        final IDictionaryInfo info = base.getInfo();
        return new IDictionaryInfo() {
            public String getText(int langCode, int field) { return info.getText(langCode, field); }

            public int getDictID() { return info.getDictID(); }

            public int getLanguageCode() { return info.getLanguageCode(); }

            public int getPairLanguageCode() { return info.getPairLanguageCode(); }

            public int getNumberOfWords() { return ids.length; }
        };
    }

    public sldStr getStringManager() { return base.getStringManager(); }

    public int getWordByText(char[] text) throws sldExceptionInternal, sldExceptionResource {
        for (int i = 0; i < ids.length; i++)
            if (getStringManager().strWCMP(base.getWordCharsByIndex(ids[i], 0), text) >= 0)
                return i;
        return Math.max(0, ids.length - 1);
    }

    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionInternal, sldExceptionResource {
        if (index < 0 || index >= ids.length)
            throw new sldExceptionResource(516);
        return base.getWordCharsByIndex(ids[index], type);
    }

    public int getOriginalWordId(int filteredIndex) { return ids[filteredIndex]; }
}
