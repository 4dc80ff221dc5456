package com.evrivo.german_russian.deluxe.translation;

import com.evrivo.engine.sldTree;

public class BlockContainer {
    private TranslationStyledBlock firstBlock;
    private TranslationStyledBlock lastBlock;
    private int totalLength;

    public BlockContainer() {
        totalLength = 0;
    }

    public final TranslationStyledBlock appendBlock(sldTree sldtree, char[] ac, Integer integer) {
        TranslationStyledBlock translationstyledblock;
        if (integer == null) {
            translationstyledblock = new TranslationStyledBlock(ac, sldtree);
        } else {
            translationstyledblock = new TranslationStyledBlock(ac, sldtree, integer.intValue());
        }
        if (firstBlock == null) {
            firstBlock = translationstyledblock;
        }
        if (lastBlock != null) {
            lastBlock.next = translationstyledblock;
        }
        translationstyledblock.previous = lastBlock;
        lastBlock = translationstyledblock;
        totalLength += translationstyledblock.length;
        return translationstyledblock;
    }

    public final void clear() {
        firstBlock = null;
        lastBlock = null;
        totalLength = 0;
    }

    public final TranslationStyledBlock getFirstBlock() {
        return firstBlock;
    }

    public final int getTotalLength() {
        return totalLength;
    }
}
