// Stands for the maker's dictionary engine: the base of its checked exceptions, carrying an error code.
package com.evrivo.engine;

public class sldException extends Exception {
    public sldException(int code) {
        super("sld error " + code);
    }
}
