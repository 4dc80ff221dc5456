/*
 * Word lookup contract: a membership test and two ways to get a word's index, one throwing engine
 * exceptions.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

interface IDictionaryLookup {
    boolean containsWord(String word);

    int getWordIndex(String text) throws sldExceptionInternal, sldExceptionResource;

    int indexOfWord(String word);
}
