/*
 * Key listener for the translate window. While the window isn't locked, a printing key puts its
 * character on the clipboard and closes the activity with RESULT_FIRST_USER.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

final class TranslateKeyListener implements View.OnKeyListener {
    final WindowTranslate translate;

    TranslateKeyListener(WindowTranslate instance) {
        translate = instance;
    }

    @Override public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.isPrintingKey() && !translate.locked) {
            ClientState.setClipboardText(String.valueOf((char)event.getUnicodeChar()));
            translate.activity.setResult(Activity.RESULT_FIRST_USER);
            translate.activity.finish();
        }

        // Returning false lets the view still handle the key as usual.
        return false;
    }
}
