// Stands for the maker's dictionary engine: a word list; type 0 reads a headword, type 1 renders its article.
package com.evrivo.engine;

public interface IDictionary {
    IDictionaryInfo getInfo();

    sldStr getStringManager();

    int getWordByText(char[] text) throws sldExceptionInternal, sldExceptionResource;

    char[] getWordCharsByIndex(int index, int type) throws sldExceptionInternal, sldExceptionResource;
}
