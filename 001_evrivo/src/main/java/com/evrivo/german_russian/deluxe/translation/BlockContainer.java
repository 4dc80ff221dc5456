/*
 * Keeps translation blocks as a doubly linked chain joined through each block's next and previous
 * fields, and tracks the sum of their lengths. appendBlock is the only way to add blocks; clear
 * forgets the chain.
 */
package com.evrivo.german_russian.deluxe.translation;

import com.evrivo.engine.sldTree;

public class BlockContainer {
    private TranslationStyledBlock firstBlock;
    private TranslationStyledBlock lastBlock;
    private int totalLength;

    public BlockContainer() {
        totalLength = 0;
    }

    /**
     * A null kind builds the block with the token's language as its kind; the new block is linked
     * after the last one and its length added to the running total.
     */
    public final TranslationStyledBlock appendBlock(sldTree token, char[] text, Integer kind) {
        TranslationStyledBlock block;
        if (kind == null) {
            block = new TranslationStyledBlock(text, token);
        } else {
            block = new TranslationStyledBlock(text, token, kind.intValue());
        }
        if (firstBlock == null) {
            firstBlock = block;
        }
        if (lastBlock != null) {
            lastBlock.next = block;
        }
        block.previous = lastBlock;
        lastBlock = block;
        totalLength += block.length;
        return block;
    }

    /**
     * Only the container's references are dropped; the blocks keep their links to each other.
     */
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
