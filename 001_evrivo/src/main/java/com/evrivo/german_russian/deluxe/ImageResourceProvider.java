/*
 * Serves images from a multimedia dictionary by splitting the file name into a four-character
 * resource type and a hexadecimal id; for example "abcd1F" gives type "abcd" and id 31.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.IMultimediaDictionary;
import com.evrivo.engine.sldExceptionResource;

import java.io.InputStream;

final class ImageResourceProvider implements IResourceProvider {
    final Dictionary dictionary;

    ImageResourceProvider(Dictionary dict) {
        dictionary = dict;
    }

    @Override public final InputStream openResource(String fileName) {
        if (dictionary.dictionary instanceof IMultimediaDictionary) {
            try {
                IMultimediaDictionary d = (IMultimediaDictionary) dictionary.dictionary;
                return d.getResourceInputStream(fileName.substring(0, 4), Integer.parseInt(fileName.substring(4), 16));
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            }
        }

        // Null results when the dictionary lacks multimedia support or the lookup throws
        // sldExceptionResource; a non-hex suffix throws NumberFormatException instead.
        return null;
    }

    @Override public final String getMimeType() {
        return "image/jpg";
    }
}
