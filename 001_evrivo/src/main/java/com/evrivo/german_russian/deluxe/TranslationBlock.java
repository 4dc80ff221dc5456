package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;

public final class TranslationBlock {
    int language;
    int languageIndex;

    public TranslationBlock() {
    }


    public TranslationBlock(int start, int length, TranslationBlock$Style style, int language) {
        this.start = start;
        this.length = length;
        this.style = style;
        this.language = language;
    }


    public TranslationBlock(char[] chars, sldTree token) {
        this.length = sldStr.strWLen(chars);
        this.chars = new char[length];

        for (int i = 0; i < length; i++) {
            char c = chars[i];
            switch (c) {
            case '\u2060':
                c = '\u200D';
                break;
            }
            this.chars[i] = c;

        }

        language = token.getLanguage();
        switch (token.getLanguage()) {
        case 0:
            languageIndex = 0;
            break;
        case 1:
            languageIndex = 1;
            break;
        case 2:
            languageIndex = 2;
            break;
        }

        style = new TranslationBlock$Style(token);
    }

    public final boolean sameAs(TranslationBlock translationBlock) {
        return this.languageIndex == translationBlock.languageIndex
                && language == translationBlock.language &&
                style == translationBlock.style
                && selected == translationBlock.selected;
    }

    int start;
    int length;
    TranslationBlock$Style style;
    boolean selected;
    char[] chars;
}
