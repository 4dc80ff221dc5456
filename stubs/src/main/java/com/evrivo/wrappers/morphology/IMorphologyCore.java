// Stands for the maker's morphology wrapper interface, which JNIMorphoData implements.
package com.evrivo.wrappers.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.WordForm;

public interface IMorphologyCore {
    IDictionaryInfo getDictionaryInfo();

    void open(String path, String name, sldTranslatorListener[] listeners, sldPRC prc) throws sldExceptionResource;

    void close();

    WordForm[] getBaseForms(String word);
}
