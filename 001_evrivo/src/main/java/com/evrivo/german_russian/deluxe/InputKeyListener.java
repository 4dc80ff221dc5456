/*
 * Handles hardware keys on the search input. A full Back press closes the Start activity. Enter,
 * Search or D-pad centre looks up the typed text and opens a word search when Utils.isUniqueMatch
 * accepts the result.
 */
package com.evrivo.german_russian.deluxe;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

final class InputKeyListener implements View.OnKeyListener {
    final WidgetInput input;

    InputKeyListener(WidgetInput input) {
        this.input = input;
    }

    @Override public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                input.backPressed = true;
                break;
            } else if (KeyEvent.ACTION_UP == event.getAction()) {
                // A key-up with no key-down seen before it is ignored, so releasing a Back press
                // that began elsewhere does not close the activity.
                if (!input.backPressed) break;
                input.backPressed = false;
            }
            input.start.finish();
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Acts on key-down only, so a single press runs one lookup and not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Dictionary dict = input.start.getDictionary();
                WordItem item = dict.lookup(((TextView) v).getText().toString(), -1, true);
                if (Utils.isUniqueMatch(input.start, item, dict)) {
                    Utils.openWordSearch(input.start, ((TextView) v).getText().toString(), dict.dictId);
                }
            }
            break;
        }

        // Returning false leaves every key, including handled ones, to the view's default
        // processing.
        return false;
    }
}
