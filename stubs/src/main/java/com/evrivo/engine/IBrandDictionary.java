// Stands for the maker's dictionary engine: the info pages (about, help) of a base.
package com.evrivo.engine;

public interface IBrandDictionary {
    int getNumberOfInfo();

    CharSequence getInfoName(int index) throws sldExceptionResource;

    void getInfoText(int index) throws sldExceptionInternal, sldExceptionResource;
}
