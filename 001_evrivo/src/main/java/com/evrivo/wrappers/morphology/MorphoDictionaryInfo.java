// Stands for the maker's morphology wrapper (kept beside JNIMorphoData, whose field it reads): what a morphology base
// says about itself (language name, copyright).
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;

public class MorphoDictionaryInfo implements IDictionaryInfo {
    private final IDictionaryInfo header;

    public MorphoDictionaryInfo(JNIMorphoData data) {
        header = data.JNI.getHeader();
    }

    public String getText(int langCode, int field) {
        return header.getText(langCode, field);
    }

    public int getDictID() {
        return header.getDictID();
    }

    public int getLanguageCode() {
        return header.getLanguageCode();
    }

    public int getPairLanguageCode() {
        return header.getPairLanguageCode();
    }

    public int getNumberOfWords() {
        return header.getNumberOfWords();
    }
}
