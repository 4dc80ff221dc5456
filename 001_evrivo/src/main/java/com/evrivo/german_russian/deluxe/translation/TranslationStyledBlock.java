/*
 * Holds one run of translation text with its kind, block type and a Style taken from an engine
 * token, plus next and previous links so blocks form a chain. Building a block maps the kind to a
 * StyledBlockType and copies the text; non-metadata text is normalized one character at a time.
 * Style stores the token's formatting, compares by value with matching equals and hashCode, and
 * turns itself into CSS-like rules sized from ClientState.getFontSize().
 */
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
    /**
     * Holds the kind given at construction; with the two-argument constructor this is the token's
     * language.
     */
    public int blockKind;

    public TranslationStyledBlock next;
    public TranslationStyledBlock previous;
    public TranslationStyledBlock.StyledBlockType type;
    public TranslationStyledBlock.Style style;
    public char[] chars;
    /**
     * Number of used characters in chars, always set from the copied text.
     */
    public int length;

    public TranslationStyledBlock(int size) {
        chars = new char[size];
        length = size;
    }

    /**
     * Copies the tail from offset, so a block of 10 chars split at 3 gives a new block of 7; the
     * Style object itself is shared, while the flags and links are not copied.
     */
    public TranslationStyledBlock(TranslationStyledBlock source, int offset) {
        this(source.length - offset);
        System.arraycopy(source.chars, offset, chars, 0, length);
        style = source.style;
        type = source.type;
        blockKind = source.blockKind;
    }

    public TranslationStyledBlock(char[] text, sldTree token) {
        this(text, token, token.getLanguage());
    }

    /**
     * Kind 2 makes a phonetic block, kind 3 a metadata block, and any other kind a text block.
     */
    public TranslationStyledBlock(char[] text, sldTree token, int kind) {
        style = new TranslationStyledBlock.Style(token);
        blockKind = kind;
        switch (blockKind) {
            case 2:
                type = TranslationStyledBlock.StyledBlockType.BlockTypePhonetic;
                break;
            case 3:
                type = TranslationStyledBlock.StyledBlockType.BlockTypeMetaData;
                break;
            default:
                type = TranslationStyledBlock.StyledBlockType.BlockTypeText;
                break;
        }
        char[] content;
        // Metadata text is copied unchanged; other text goes through normalizeChars.
        if (type != TranslationStyledBlock.StyledBlockType.BlockTypeMetaData) {
            content = normalizeChars(text);
        } else {
            int textLength = sldStr.strWLen(text);
            content = new char[textLength];
            System.arraycopy(text, 0, content, 0, textLength);
        }
        chars = content;
        length = sldStr.strWLen(chars);
    }

    /**
     * Each input character writes exactly one output character, so the result has the same length
     * as the measured input and positions do not shift.
     */
    private static char[] normalizeChars(char text[]) {
        int textLength = sldStr.strWLen(text);
        char result[] = new char[textLength];
        int j = 0;
        for (int i = 0; i < textLength; i++) {
            switch (text[i]) {
                default:
                    result[j] = text[i];
                    j++;
                    break;

                // zero width joiner and word joiner become zero width no-break space
                case 8205:
                case 8288:
                    result[j] = 65279;
                    j++;
                    break;

                // One further code point is replaced by another, again one for one.
                case 812:
                    result[j] = 814;
                    j++;
                    break;
            }
        }

        return result;
    }

    public final String getText() {
        return new String(chars, 0, length);
    }

    /**
     * The Style is compared by reference, so two blocks match only when they hold the very same
     * Style object, as blocks cut with the copying constructor do.
     */
    public final boolean isSameStyle(TranslationStyledBlock other) {
        return type == other.type && style == other.style && isMarked == other.isMarked && isSeparated == other.isSeparated;
    }

    public static class Style {
        int color;
        int fontSize;
        boolean underline;
        int styleFlags;
        int level;
        int linkType;

        public Style(sldTree token) {
            if (token.isBold()) {
                styleFlags = styleFlags | 1;
            }
            if (token.isItalic()) {
                styleFlags = styleFlags | 2;
            }
            underline = token.isUnderline();
            fontSize = token.getFontSize();
            color = token.getColor();
            level = token.getLevel();
            linkType = token.getLinkType();
        }

        public Style(Style other) {
            fontSize = other.fontSize;
            underline = other.underline;
            styleFlags = other.styleFlags;
            color = other.color;
            level = other.level;
            linkType = other.linkType;
        }

        /**
         * Pads to two hex digits, so 10 gives "0a" and 255 gives "ff".
         */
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

        /**
         * Two styles are equal only when color, font size, style flags, level, link type and
         * underline all match.
         */
        public boolean equals(Object obj) {
            boolean flag;
            if (this == obj) {
                flag = true;
            } else if (obj == null) {
                flag = false;
            } else if (getClass() != obj.getClass()) {
                flag = false;
            } else {
                Style other = (Style) obj;
                if (color != other.color) {
                    flag = false;
                } else if (fontSize != other.fontSize) {
                    flag = false;
                } else if (styleFlags != other.styleFlags) {
                    flag = false;
                } else if (level != other.level) {
                    flag = false;
                } else if (linkType != other.linkType) {
                    flag = false;
                } else {
                    flag = underline == other.underline;
                }
            }
            return flag;
        }

        /**
         * Combines the same fields as equals, so equal styles hash alike; the underline values
         * 1231 and 1237 are the ones Boolean.hashCode uses.
         */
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
            StringBuilder result = new StringBuilder();
            // Writes the color as #rrggbb from its red, green and blue parts.
            result.append((new StringBuilder()).append("{\n").append("\tcolor:#").append(toHexByte(Color.red(color))).append(toHexByte(Color.green(color))).append(toHexByte(Color.blue(color))).append(";").toString());
            if ((styleFlags & 1) != 0) {
                result.append("\tfont-weight: bold;\n");
            }
            if ((styleFlags & 2) != 0) {
                result.append("\tfont-style: italic;\n");
            }
            // The size is a percentage of the client font size: with base 100, size code 2 gives
            // 75, code 1 gives 130 and code 0 gives 100.
            int baseSize = ClientState.getFontSize();
            switch (fontSize) {
                case 2:
                    result.append((new StringBuilder()).append("\tfont-size: ").append((int) (baseSize * 0.75D)).toString());
                    break;

                case 1:
                    result.append((new StringBuilder()).append("\tfont-size: ").append((int) (baseSize * 1.3D)).toString());
                    break;

                case 0:
                    result.append((new StringBuilder()).append("\tfont-size: ").append(baseSize).toString());
                    break;
            }
            // The "%;" is appended for every size code, even one that wrote no number.
            result.append("%;\n");
            // Level 1 is written as subscript and level 2 as superscript.
            switch (level) {
                case 1:
                    result.append("\tvertical-align: sub;\n");
                    break;

                case 2:
                    result.append("\tvertical-align: super;\n");
                    break;
            }
            // Underline is left out on superscript text even when the token asks for it.
            if (underline && level != 2) {
                result.append("\ttext-decoration: underline;\n");
            }
            result.append("}");
            return result.toString();
        }
    }

    /**
     * The constructor sets only the first three types; BlockTypeMorphoNoPressed is never chosen
     * there.
     */
    public enum StyledBlockType {
        BlockTypeText,
        BlockTypePhonetic,
        BlockTypeMetaData,
        BlockTypeMorphoNoPressed
    }
}
