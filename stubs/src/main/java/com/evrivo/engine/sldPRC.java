// Stands for the maker's dictionary engine: a reader of a PRC container (a base file) by page type and id.
package com.evrivo.engine;

public interface sldPRC {
    void open(String dir, String key) throws sldExceptionResource;

    void getResource(sldResource resource, String type, int id) throws sldExceptionResource;

    void close() throws sldExceptionResource;
}
