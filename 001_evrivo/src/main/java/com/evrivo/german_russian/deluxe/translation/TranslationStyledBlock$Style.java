package com.evrivo.german_russian.deluxe.translation;

import android.graphics.Color;

import com.evrivo.engine.sldTree;
import com.evrivo.german_russian.deluxe.ClientState;

public class TranslationStyledBlock$Style {
    int color;
    int fontSize;
    boolean underline;
    int styleFlags;
    int level;
    int linkType;

    public TranslationStyledBlock$Style(sldTree sldtree) {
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

    public TranslationStyledBlock$Style(TranslationStyledBlock$Style translationstyledblock$style) {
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
            TranslationStyledBlock$Style translationstyledblock$style = (TranslationStyledBlock$Style) obj;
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
