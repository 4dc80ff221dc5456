// Stands for the maker's dictionary engine: the app's last say on a word the wildcard filter matched.
package com.evrivo.engine;

public interface IRegex {
    boolean wordFound(char[] word, int matchedLength);
}
