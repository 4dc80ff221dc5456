/*
 * IRegex that accepts every word: wordFound returns true for any input and matched length, without
 * consulting the stored dictionary.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.IRegex;

final class AlwaysMatchRegex implements IRegex {
    final Dictionary dictionary;

    AlwaysMatchRegex(Dictionary d) {
        dictionary = d;
    }

    @Override public final boolean wordFound(char[] input, int matchedLength) {
        return true;
    }
}
