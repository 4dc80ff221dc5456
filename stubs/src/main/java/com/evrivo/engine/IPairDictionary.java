// Stands for the maker's dictionary engine: a direction with its opposite direction.
package com.evrivo.engine;

public interface IPairDictionary extends IDictionary {
    IPairDictionary getPair();
}
