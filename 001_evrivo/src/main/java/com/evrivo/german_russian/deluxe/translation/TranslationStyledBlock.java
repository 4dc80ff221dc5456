package com.evrivo.german_russian.deluxe.translation;

import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;

public class TranslationStyledBlock {
    public boolean isCompound;
    public boolean isSeparated;
    public boolean isMarked;
    public int blockKind;

    public TranslationStyledBlock next;
    public TranslationStyledBlock previous;
    public TranslationStyledBlock$StyledBlockType type;
    public TranslationStyledBlock$Style style;
    public char[] chars;
    public int length;

    public TranslationStyledBlock(int i) {
        chars = new char[i];
        length = i;
    }

    public TranslationStyledBlock(TranslationStyledBlock translationstyledblock, int i) {
        this(translationstyledblock.length - i);
        System.arraycopy(translationstyledblock.chars, i, chars, 0, length);
        style = translationstyledblock.style;
        type = translationstyledblock.type;
        blockKind = translationstyledblock.blockKind;
    }

    public TranslationStyledBlock(char[] ac, sldTree sldtree) {
        this(ac, sldtree, sldtree.getLanguage());
    }

    public TranslationStyledBlock(char[] ac, sldTree sldtree, int i) {
        style = new TranslationStyledBlock$Style(sldtree);
        blockKind = i;
        switch (blockKind) {
            case 2: // '\002'
                type = TranslationStyledBlock$StyledBlockType.BlockTypePhonetic;
                break;
            case 3: // '\003'
                type = TranslationStyledBlock$StyledBlockType.BlockTypeMetaData;
                break;
            default:
                type = TranslationStyledBlock$StyledBlockType.BlockTypeText;
                break;
        }
        Object obj;
        if (type != TranslationStyledBlock$StyledBlockType.BlockTypeMetaData) {
            obj = normalizeChars(ac);
        } else {
            int j = sldStr.strWLen(ac);
            obj = new char[j];
            System.arraycopy(ac, 0, obj, 0, j);
        }
        chars = ((char[]) (obj));
        length = sldStr.strWLen(chars);
    }

    private static char[] normalizeChars(char ac[]) {
        int i = sldStr.strWLen(ac);
        char ac1[] = new char[i];
        int j = 0;
        for (int l = 0; l < i; l++) {
            switch (ac[l]) {
                default:
                    ac1[j] = ac[l];
                    j++;
                    break;

                // zero width joiner and word joiner become zero width no-break space
                case 8205:
                case 8288:
                    ac1[j] = 65279;
                    j++;
                    break;

                case 812:
                    ac1[j] = 814;
                    j++;
                    break;
            }
        }

        return ac1;
    }

    public final String getText() {
        return new String(chars, 0, length);
    }

    public final boolean isSameStyle(TranslationStyledBlock translationstyledblock) {
        return type == translationstyledblock.type && style == translationstyledblock.style && isMarked == translationstyledblock.isMarked && isSeparated == translationstyledblock.isSeparated;
    }
}
