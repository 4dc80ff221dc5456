/*
 * Decides which installed dictionary data files need replacing, deletes those files, and tracks
 * whether the app itself was upgraded. The constructor reads six base file names from string
 * resources, each with an expected new version and size, and splits them into three groups stored
 * in separate folders. hasBaseUpdates checks each group's folder: every existing .prc file is
 * opened and its VERS resource read as major.minor. The file is deleted when that version is lower
 * than the expected one. When either version is 0.0 or the version is unreadable, it is deleted
 * instead when its size differs from the expected size. checkAppUpdated compares the package
 * version code with the one saved in start preferences.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.util.HashMap;

public class UpdateBase {
    private Context context;
    private int savedVersionCode;
    private int mainBaseIds[];
    private int auxBaseIds[];
    private int extraBaseIds[];
    private HashMap newVersions;
    private HashMap expectedSizes;

    public UpdateBase(Context context) {
        newVersions = new HashMap();
        expectedSizes = new HashMap();
        this.context = context;
        loadBaseTables();
    }

    /**
     * Adds a slash only when missing, so "/data" and "/data/" both give "/data/abc.prc" for base
     * name "abc".
     */
    private static File baseFile(String baseDir, String baseRes) {
        if (!baseDir.endsWith("/"))
            baseDir = baseDir + "/";
        return new File(baseDir + baseRes + ".prc");
    }

    private String getResourceString(int resourceId) {
        return context.getString(resourceId);
    }

    /**
     * Resource VERS 0 holds two unsigned 16-bit values at byte offsets 0 and 2, read as major and
     * minor, so 1 and 10 give "1.10". A null base or a missing resource gives null.
     */
    private static String readVersion(sldPRC base) {
        if (base != null) {
            sldResource vers = new sldResource();
            try {
                base.getResource(vers, "VERS", 0);

                String majorString = String.valueOf(HexUtils.readUnsignedShort(vers.data, 0));
                String minorString = String.valueOf(HexUtils.readUnsignedShort(vers.data, 2));
                return majorString + "." + minorString;
            } catch (sldExceptionResource e) {
            }
        }
        return null;
    }

    /**
     * Empty resource names are skipped. The result is true if any file was judged outdated,
     * whether or not delete() succeeded.
     */
    private boolean deleteOutdated(int baseIds[], String baseDir) {
        boolean deleted = false;
        for (int baseId: baseIds) {
            String baseRes = getResourceString(baseId);
            if (!baseRes.equals("") && baseFile(baseDir, baseRes).exists()) {
                if (isOutdated(baseDir, baseRes)) {
                    File baseFile = baseFile(baseDir, baseRes);
                    if (baseFile.exists()) {
                        Log.i("UpdateBase", "Base " + baseFile.getAbsolutePath() + " need update");
                        baseFile.delete();
                    }
                    deleted = true;
                }
            }
        }

        return deleted;
    }

    /**
     * A file that cannot be opened counts as current and is kept.
     */
    private boolean isOutdated(String baseDir, String baseRes) {
        sldPRCFile base = new sldPRCFile();
        try {
            base.open(baseDir, baseRes);
        } catch (sldExceptionResource e) {
            return false;
        }
        String currentVers = readVersion(base);
        // Size is the fallback when versions cannot be compared: a byte length different from the
        // expected size marks the file outdated.
        if (currentVers == null || currentVers.equals("0.0") || ((String) newVersions.get(baseRes)).equals("0.0"))
            return baseFile(baseDir, baseRes).length() != Long.parseLong((String) expectedSizes.get(baseRes));
        else
            return isVersionLower(currentVers, (String) newVersions.get(baseRes));
    }

    private void loadBaseTables() {
        // Defaults to -1 when nothing was saved, so any non-negative version code counts as an
        // update on the first check.
        savedVersionCode = Start.getStartPreferences(context).getInt("versionCode", -1);
        int allBases[] = {
            R.string.first_base_filename, R.string.second_base_filename, R.string.first_sound_filename, R.string.second_sound_filename, R.string.first_morphology_filename, R.string.second_morphology_filename
        };
        mainBaseIds = (new int[] {
            R.string.first_base_filename, R.string.second_base_filename
        });
        auxBaseIds = (new int[] {
            R.string.first_sound_filename, R.string.second_sound_filename
        });
        extraBaseIds = (new int[] {
            R.string.first_morphology_filename, R.string.second_morphology_filename
        });
        int newVersionsIds[] = {
            R.string.first_base_newversion, R.string.second_base_newversion, R.string.first_sound_newversion, R.string.second_sound_newversion, R.string.first_morphology_newversion, R.string.second_morphology_newversion
        };
        int newSizesIds[] = {
            R.string.first_base_newsize, R.string.second_base_newsize, R.string.first_sound_newsize, R.string.second_sound_newsize, R.string.first_morphology_newsize, R.string.second_morphology_newsize
        };
        // The three arrays are index-aligned, so entry i of each describes the same base; both
        // maps are keyed by that base's file name string.
        for (int i = 0; i < 6; i++) {
            String baseName = getResourceString(allBases[i]);
            newVersions.put(baseName, getResourceString(newVersionsIds[i]));
            expectedSizes.put(baseName, getResourceString(newSizesIds[i]));
        }

    }

    /**
     * Majors are compared first and minors only when majors are equal, so "2.0" against "1.9" is
     * not lower and equal versions are not lower. Any parse failure or missing part ends as
     * NumberFormatException.
     */
    private static boolean isVersionLower(String version, String linkVersion) {
        try {
            // major.minor, each a whole number: 1.10 is newer than 1.9
            String[] current = version.split("\\."), link = linkVersion.split("\\.");
            int major = Integer.parseInt(current[0]) - Integer.parseInt(link[0]);
            return major < 0 || major == 0 && Integer.parseInt(current[1]) < Integer.parseInt(link[1]);
        } catch (Exception ex) {
            throw new NumberFormatException();
        }
    }

    /**
     * Only an increase is saved and reported; an equal or lower version code returns false, as
     * does a failed package lookup.
     */
    public final boolean checkAppUpdated() {
        try {
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (currentVersionCode > savedVersionCode) {
                savedVersionCode = currentVersionCode;
                SharedPreferences.Editor editor = Start.getStartPreferences(context).edit();
                editor.putInt("versionCode", savedVersionCode);
                editor.commit();
                return true;
            }
        } catch (PackageManager.NameNotFoundException ex) { }
        return false;
    }

    /**
     * |= does not short-circuit, so all three groups are checked and every outdated file is
     * deleted even after an earlier group reported one.
     */
    public final boolean hasBaseUpdates() {
        boolean updated = false;
        int storageBase = ClientState.getStorageBase();
        String baseDataFolder = DictionaryLoader.resolveDataDir(context, storageBase);
        updated |= deleteOutdated(mainBaseIds, baseDataFolder);
        baseDataFolder = DictionaryLoader.resolveDataDir(context, ClientState.getStorageSound());
        updated |= deleteOutdated(auxBaseIds, baseDataFolder);
        baseDataFolder = DictionaryLoader.resolveDataDir(context,  ClientState.getStorageMorph());
        updated |= deleteOutdated(extraBaseIds, baseDataFolder);
        return updated;
    }
}
