// Stands for the maker's dictionary engine: a request the engine can't serve (bad index, bad type).
package com.evrivo.engine;

public class sldExceptionInternal extends sldException {
    public sldExceptionInternal(int code) {
        super(code);
    }
}
