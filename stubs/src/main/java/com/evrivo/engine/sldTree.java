// Stands for the maker's dictionary engine: the style and kind of a run of article text.
package com.evrivo.engine;

public class sldTree {
    private final int language, fontSize, color, level, linkType;
    private final boolean bold, italic, underline;

    public sldTree(int language, boolean bold, boolean italic, boolean underline, int fontSize, int color, int level,
            int linkType) {
        this.language = language;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.fontSize = fontSize;
        this.color = color;
        this.level = level;
        this.linkType = linkType;
    }

    public int getLanguage() { return language; }

    public boolean isBold() { return bold; }

    public boolean isItalic() { return italic; }

    public boolean isUnderline() { return underline; }

    public int getFontSize() { return fontSize; }

    public int getColor() { return color; }

    public int getLevel() { return level; }

    public int getLinkType() { return linkType; }
}
