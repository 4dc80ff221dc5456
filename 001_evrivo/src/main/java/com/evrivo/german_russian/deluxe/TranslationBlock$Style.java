package com.evrivo.german_russian.deluxe;

import android.graphics.Color;

import com.evrivo.engine.sldTree;

public class TranslationBlock$Style {
    int color;
    int fontSizeLevel;
    int flags;
    int level;
    int linkType;
    boolean underline;

    public TranslationBlock$Style(sldTree token) {
        if (token.isBold()) {
            flags |= 1;

        }

        if (token.isItalic()) {
            flags |= 2;

        }

        underline = token.isUnderline();
        fontSizeLevel = token.getFontSize();
        color = token.getColor();
        level = token.getLevel();
        linkType = token.getLinkType();
    }


    private static String toHexByte(int i) {

        String s = Integer.toHexString(i);
        if (s.length() < 2) {
            s = "0" + s;
        }
        return s;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {

            return false;
        }
        if (getClass() != obj.getClass()) {

            return false;
        }
        TranslationBlock$Style other = (TranslationBlock$Style) obj;
        if (color != other.color) {

            return false;
        }
        if (fontSizeLevel != other.fontSizeLevel) {

            return false;
        }
        if (flags != other.flags) {

            return false;
        }
        if (level != other.level) {

            return false;
        }
        if (linkType != other.linkType) {

            return false;
        }
        if (underline != other.underline) {
            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {

        int result = 31 + color;
        result = 31 * result + fontSizeLevel;
        result = 31 * result + flags;
        result = 31 * result + level;
        result = 31 * result + linkType;
        result = 31 * result + (underline ? 1231 : 1237);
        return result;
    }


    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();
        result.append("{\n").append("\t").append("color:#").append(toHexByte(Color.red(color)))
                .append(toHexByte(Color.green(color)))
                .append(toHexByte(Color.blue(color))).append(";");

        if ((flags & 1) != 0) {
            result.append("\t").append("font-weight: bold;").append("\n");
        }
        if ((flags & 2) != 0) {
            result.append("\t").append("font-style: italic;").append("\n");
        }
        int fontSize = ClientState.getFontSize();
        switch (fontSizeLevel) {

            case 1:
                result.append("\t").append("font-size: ").append((int) (fontSize * 1.3));
                break;
            case 0:
                result.append("\t").append("font-size: ").append(fontSize);
                break;
            case 2:
                result.append("\t").append("font-size: ").append((int) (fontSize * .75));
                break;
        }
        result.append("%;").append("\n");

        switch (level) {
            case 1:
                result.append("\t").append("vertical-align: sub;").append("\n");
                break;
            case 2:
                result.append("\t").append("vertical-align: super;").append("\n");
                break;
        }
        if (underline && level != 2) {

            result.append("\t").append("text-decoration: underline;").append("\n");
        }
        result.append("}");

        return result.toString();
    }
}
