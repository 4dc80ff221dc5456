// Stands for the maker's dictionary engine: a filtered word list that knows the original index of each word.
package com.evrivo.engine;

public interface IFilteredDictionary extends IDictionary {
    int getOriginalWordId(int filteredIndex);
}
