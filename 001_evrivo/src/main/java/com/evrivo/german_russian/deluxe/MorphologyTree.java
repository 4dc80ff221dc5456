package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldTree;

/**
 * Style of the app's own word-form blocks: plain for the words, italic for the form names.
 */
public class MorphologyTree extends sldTree {
    public MorphologyTree(boolean italic) {
        super(0, false, italic, false, 0, 0, 0, 0);
    }
}
