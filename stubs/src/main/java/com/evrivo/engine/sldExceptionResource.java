// Stands for the maker's dictionary engine: a base file could not be opened, read or closed (515, 516, 517).
package com.evrivo.engine;

public class sldExceptionResource extends sldException {
    public sldExceptionResource(int code) {
        super(code);
    }
}
