// Stands for the maker's dictionary engine: collation compare, filter state and the language test of a word list.
package com.evrivo.engine;

public interface IDictionary2 extends IDictionary {
    int strWCMP(char[] a, char[] b);

    int getFilterState();

    void setFilterState(int state);

    boolean doFilter(char[] text);

    boolean hasSearchIndex();

    void saveFilterState();

    void restoreFilterState();

    int testStringForLanguage(char[] text, int which);
}
