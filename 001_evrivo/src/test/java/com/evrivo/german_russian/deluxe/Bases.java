package com.evrivo.german_russian.deluxe;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/** The sound and morphology bases that data/pack.py packs for download (their folder is in bases.properties). */
final class Bases {
    private Bases() {
    }

    /**
     * The "dir" property is read from bases.properties next to this class.
     */
    static File folder() throws IOException {
        Properties p = new Properties();
        InputStream in = Bases.class.getResourceAsStream("bases.properties");
        p.load(in);
        in.close();
        return new File(p.getProperty("dir"));
    }

    /** Puts them into the storage folder, as LoadBase leaves them there. */
    static void download(Context context) throws IOException {
        // Files of the same name in the storage folder are overwritten.
        for (File f : folder().listFiles()) {
            Files.copy(f.toPath(), new File(DictionaryLoader.resolveDataDir(context, 1), f.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
