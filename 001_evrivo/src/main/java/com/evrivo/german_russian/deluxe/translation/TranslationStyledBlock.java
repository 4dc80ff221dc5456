package com.evrivo.german_russian.deluxe.translation;

import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;
import android.graphics.Color;
import com.evrivo.german_russian.deluxe.ClientState;

public class TranslationStyledBlock {
    public boolean isCompound;
    public boolean isSeparated;
    public boolean isMarked;
    public boolean clickable;
    public boolean isUrl;
    public int blockKind;

    public TranslationStyledBlock next;
    public TranslationStyledBlock previous;
    public TranslationStyledBlock.StyledBlockType type;
    public TranslationStyledBlock.Style style;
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
        style = new TranslationStyledBlock.Style(sldtree);
        blockKind = i;
        switch (blockKind) {
            case 2: // '\002'
                type = TranslationStyledBlock.StyledBlockType.BlockTypePhonetic;
                break;
            case 3: // '\003'
                type = TranslationStyledBlock.StyledBlockType.BlockTypeMetaData;
                break;
            default:
                type = TranslationStyledBlock.StyledBlockType.BlockTypeText;
                break;
        }
        Object obj;
        if (type != TranslationStyledBlock.StyledBlockType.BlockTypeMetaData) {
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

    public static class Style {
        int color;
        int fontSize;
        boolean underline;
        int styleFlags;
        int level;
        int linkType;

        public Style(sldTree sldtree) {
            if (sldtree.isBold()) {
                styleFlags = styleFlags | 1;
            }
            if (sldtree.isItalic()) {
                styleFlags = styleFlags | 2;
            }
            underline = sldtree.isUnderline();
            fontSize = sldtree.getFontSize();
            color = sldtree.getColor();
            level = sldtree.getLevel();
            linkType = sldtree.getLinkType();
        }

        public Style(Style translationstyledblock$style) {
            fontSize = translationstyledblock$style.fontSize;
            underline = translationstyledblock$style.underline;
            styleFlags = translationstyledblock$style.styleFlags;
            color = translationstyledblock$style.color;
            level = translationstyledblock$style.level;
            linkType = translationstyledblock$style.linkType;
        }

        private static String toHexByte(int i) {
            String s = Integer.toHexString(i);
            if (s.length() < 2) {
                s = (new StringBuilder()).append("0").append(s).toString();
            }
            return s;
        }

        public final int getStyleFlags() {
            return styleFlags;
        }

        public final boolean getUnderline() {
            return underline;
        }

        public final int getFontSize() {
            return fontSize;
        }

        public final int getColor() {
            return color;
        }

        public final int getLevel() {
            return level;
        }

        public boolean equals(Object obj) {
            boolean flag;
            if (this == obj) {
                flag = true;
            } else if (obj == null) {
                flag = false;
            } else if (getClass() != obj.getClass()) {
                flag = false;
            } else {
                Style translationstyledblock$style = (Style) obj;
                if (color != translationstyledblock$style.color) {
                    flag = false;
                } else if (fontSize != translationstyledblock$style.fontSize) {
                    flag = false;
                } else if (styleFlags != translationstyledblock$style.styleFlags) {
                    flag = false;
                } else if (level != translationstyledblock$style.level) {
                    flag = false;
                } else if (linkType != translationstyledblock$style.linkType) {
                    flag = false;
                } else {
                    flag = underline == translationstyledblock$style.underline;
                }
            }
            return flag;
        }

        public int hashCode() {
            int i;
            if (underline) {
                i = 1231;
            } else {
                i = 1237;
            }
            return ((((((color + 31) * 31 + fontSize) * 31 + styleFlags) * 31 + level) * 31 + linkType) * 31 + i);
        }

        public String toString() {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append((new StringBuilder()).append("{\n").append("\tcolor:#").append(toHexByte(Color.red(color))).append(toHexByte(Color.green(color))).append(toHexByte(Color.blue(color))).append(";").toString());
            if ((styleFlags & 1) != 0) {
                stringbuilder.append("\tfont-weight: bold;\n");
            }
            if ((styleFlags & 2) != 0) {
                stringbuilder.append("\tfont-style: italic;\n");
            }
            int i = ClientState.getFontSize();
            switch (fontSize) {
                case 2: // '\002'
                    stringbuilder.append((new StringBuilder()).append("\tfont-size: ").append((int) ((double) i * 0.75D)).toString());
                    break;

                case 1: // '\001'
                    stringbuilder.append((new StringBuilder()).append("\tfont-size: ").append((int) ((double) i * 1.3D)).toString());
                    break;

                case 0: // '\0'
                    stringbuilder.append((new StringBuilder()).append("\tfont-size: ").append(i).toString());
                    break;
            }
            stringbuilder.append("%;\n");
            switch (level) {
                case 1: // '\001'
                    stringbuilder.append("\tvertical-align: sub;\n");
                    break;

                case 2: // '\002'
                    stringbuilder.append("\tvertical-align: super;\n");
                    break;
            }
            if (underline && level != 2) {
                stringbuilder.append("\ttext-decoration: underline;\n");
            }
            stringbuilder.append("}");
            return stringbuilder.toString();
        }
    }

    public enum StyledBlockType {
        BlockTypeText,
        BlockTypePhonetic,
        BlockTypeMetaData,
        BlockTypeMorphoNoPressed
    }
}
