// Stands for the maker's morphology engine: a base form of an inflected word, its form names, and whether the
// dictionary has an entry for it (set by the app).
package com.evrivo.morphology;

import java.io.Serializable;

public class WordForm implements Serializable {
    public String word;
    public String[] formNames;
    public boolean translate;
}
