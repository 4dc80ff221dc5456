// Stands for the maker's dictionary engine: the pictures of a base.
package com.evrivo.engine;

import java.io.InputStream;

public interface IMultimediaDictionary {
    InputStream getResourceInputStream(String type, int id) throws sldExceptionResource;
}
