// Stands for the maker's dictionary engine: the app's receiver of rendered articles and of registration records.
package com.evrivo.engine;

public interface sldTranslatorListener {
    boolean translate(sldInfo info, sldTree tree, char[] text, int type, int param);

    boolean getRegistrationData(int dictId, int[] data);

    void saveRegistrationData(int dictId, int[] data);
}
