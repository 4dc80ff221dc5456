package com.evrivo.flash;

import android.app.Activity;

/**
 * The flash cards' action database. The cards live in the separate Flash Cards application (reached by the
 * com.paragon.all_flash actions), so the dictionary keeps no database of its own here.
 */
public class WrappersActionDB {
    public static void init(Activity activity) {
    }
}
