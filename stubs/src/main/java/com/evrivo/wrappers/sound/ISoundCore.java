// Stands for the maker's sound engine: a sound base (word -> sound id -> 16-bit mono PCM).
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.sound.SoundData;

import java.io.IOException;

public interface ISoundCore {
    void open(String dir, String key, sldTranslatorListener[] l, sldPRC prc) throws sldExceptionResource;

    void setStringManager(sldStr strings);

    int getSoundIndex(String word) throws IOException;

    SoundData getSoundData(int id) throws sldExceptionResource, IOException;

    void writeWave(int id, String path) throws sldExceptionResource, IOException;

    IDictionaryInfo getInfo();

    void close() throws sldExceptionResource;
}
