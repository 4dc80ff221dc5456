/*
 * Holds one styled run of translation text, built in one of two ways. The first is an offset-based
 * span described by start, length, style and language. The second is a private copy of a token's
 * characters, with its formatting captured in a nested Style. The token constructor measures the
 * text with sldStr.strWLen, copies it while remapping one character, records the token's language
 * and builds the Style from the same token. Style compares and hashes its six formatting fields
 * and renders itself as a CSS-like rule block, sized from ClientState's current font size. sameAs
 * tells whether two blocks agree on language, style and selection.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;
import android.graphics.Color;

public final class TranslationBlock {
    int language;
    int languageIndex;

    public TranslationBlock() {
    }


    /**
     * Offset-based block: chars stays null and languageIndex keeps its default of 0, so only
     * start, length, style and language describe the run.
     */
    public TranslationBlock(int start, int length, TranslationBlock.Style style, int language) {
        this.start = start;
        this.length = length;
        this.style = style;
        this.language = language;
    }


    public TranslationBlock(char[] chars, sldTree token) {
        // The length comes from sldStr.strWLen rather than chars.length, so the source buffer may
        // be longer than the text; only the first length characters are copied.
        this.length = sldStr.strWLen(chars);
        this.chars = new char[length];

        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // Only one specific character is swapped for another before storage; every other
            // character is copied unchanged.
            switch (c) {
            case '\u2060':
                c = '\u200D';
                break;
            }
            this.chars[i] = c;

        }

        language = token.getLanguage();
        // languageIndex mirrors language only for values 0 to 2; any other language leaves
        // languageIndex at 0 for a newly built block.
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

        style = new TranslationBlock.Style(token);
    }

    /**
     * Styles are compared with == here rather than Style.equals, so blocks built from separate
     * tokens match only when they hold the same Style instance.
     */
    public final boolean sameAs(TranslationBlock other) {
        return this.languageIndex == other.languageIndex
                && language == other.language &&
                style == other.style
                && selected == other.selected;
    }

    /**
     * start and length locate the run for the offset constructor; chars is filled only by the
     * token constructor; selected is not assigned in this class and starts false.
     */
    int start;
    int length;
    TranslationBlock.Style style;
    boolean selected;
    char[] chars;

    public static class Style {
        int color;
        int fontSizeLevel;
        int flags;
        int level;
        int linkType;
        boolean underline;

        /**
         * Bold and italic are packed as bits 1 and 2 of flags, so a bold italic token gives flags
         * 3; toString tests the same bits.
         */
        public Style(sldTree token) {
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


        /**
         * Pads a one-digit hex value to two digits, e.g. 10 gives "0a" and 200 gives "c8";
         * Color.red, green and blue return 0 to 255, so the result is always two digits here.
         */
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
            Style other = (Style) obj;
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

            // 31-multiplier hash over the same six fields equals compares, using 1231 and 1237 for
            // the boolean as Boolean.hashCode does, so equal styles hash equally.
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
            // The colour is written as six hex digits in red, green, blue order; the alpha channel
            // is not included.
            result.append("{\n").append("\t").append("color:#").append(toHexByte(Color.red(color)))
                    .append(toHexByte(Color.green(color)))
                    .append(toHexByte(Color.blue(color))).append(";");

            if ((flags & 1) != 0) {
                result.append("\t").append("font-weight: bold;").append("\n");
            }
            if ((flags & 2) != 0) {
                result.append("\t").append("font-style: italic;").append("\n");
            }
            // Size level 1 multiplies the client font size by 1.3, level 2 by 0.75 and level 0
            // keeps it, truncated to int. For example, 20 gives 26, 15 and 20. Any other level
            // writes no size value, but "%;" is appended regardless.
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

            // Level 1 maps to subscript and 2 to superscript; underline is left out for
            // superscript text.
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
}
