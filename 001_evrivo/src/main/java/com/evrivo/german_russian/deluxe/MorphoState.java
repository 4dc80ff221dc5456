package com.evrivo.german_russian.deluxe;

import com.evrivo.morphology.WordForm;

import java.io.Serializable;

/**
 * The base forms of a looked-up word and where the word list leads with it.
 */
public class MorphoState implements Serializable {
    public String word;
    public boolean hasEntry;
    public int lookupIndex;
    public int translationIndex;
    public int sourceIndex;
    public WordForm[] forms;

    public MorphoState(String word, WordForm[] forms) {
        this.word = word;
        this.forms = forms;
        translationIndex = -1;
        sourceIndex = -1;
    }

    public MorphoState(MorphoState other) {
        word = other.word;
        hasEntry = other.hasEntry;
        lookupIndex = other.lookupIndex;
        translationIndex = other.translationIndex;
        sourceIndex = other.sourceIndex;
        forms = other.forms;
    }

    /**
     * @return 1 when the word has its own article (forms follow it), 5 when the article is its base form's (forms first)
     */
    public final int getKind() {
        return hasEntry ? 1 : 5;
    }
}
