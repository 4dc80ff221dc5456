// Stands for the maker's dictionary engine: its zero-terminated string helpers, and the string manager of a base
// (the collation of the base's language: case and accents are secondary, so "haus" and "Haus" compare equal).
package com.evrivo.engine;

import java.text.Collator;
import java.util.Locale;

public class sldStr {
    private final Collator collator;

    public sldStr(String locale) {
        collator = Collator.getInstance(new Locale(locale));
        collator.setStrength(Collator.SECONDARY);
    }

    public static int strWLen(char[] s) {
        for (int i = 0; i < s.length; i++)
            if (s[i] == 0)
                return i;
        return s.length;
    }

    public static int strWCmp(char[] a, char[] b) {
        int n = strWLen(a), m = strWLen(b);
        for (int i = 0; i < n && i < m; i++)
            if (a[i] != b[i])
                return a[i] - b[i];
        return n - m;
    }

    public synchronized int strWCMP(char[] a, char[] b) {
        return collator.compare(new String(a, 0, strWLen(a)), new String(b, 0, strWLen(b)));
    }

    public void split(char[] src, char[] dst, Object unused) {
        int n = Math.min(strWLen(src), dst.length - 1);
        System.arraycopy(src, 0, dst, 0, n);
        dst[n] = 0;
    }

    public boolean startsWith(char[] s, char[] prefix) {
        int n = strWLen(prefix);
        return strWLen(s) >= n && strWCMP(java.util.Arrays.copyOf(s, n), prefix) == 0;
    }
}
