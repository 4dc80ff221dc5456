// Stands for the maker's dictionary engine: a set of bases opened together; this replacement opens each base alone.
package com.evrivo.engine;

public class sldBundle {
    public void close() throws sldExceptionResource {
    }
}
