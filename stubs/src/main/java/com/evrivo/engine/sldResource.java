// Stands for the maker's dictionary engine: one page of a PRC container; data may be longer than size (reused buffer).
package com.evrivo.engine;

public class sldResource {
    public byte[] data;
    public int size;
}
