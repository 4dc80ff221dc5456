// Stands for the maker's dictionary engine: what a base says about itself.
package com.evrivo.engine;

public interface IDictionaryInfo extends sldInfo {
    int getDictID();

    int getLanguageCode();

    int getPairLanguageCode();

    int getNumberOfWords();
}
