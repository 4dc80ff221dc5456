/*
 * Key handler for the word list that moves typing into the search box. A printing key replaces the
 * input text with that one character, normalized by the dictionary, then refreshes the word and
 * moves focus to the input.
 */
package com.evrivo.german_russian.deluxe;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class ListKeyListener implements View.OnKeyListener {
    final Start activity;

    ListKeyListener(final Start start) {
        activity = start;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if (event.isPrintingKey()) {
            final char ch = (char) event.getUnicodeChar();
            // The character passes through ClientState's clipboard text, overwriting it, before it
            // reaches the input.
            ClientState.setClipboardText(String.valueOf(ch));

            final EditText editText = activity.widgets.getInput().getEditText();
            editText.setText(activity.getDictionary().normalizeString(ClientState.getClipboardText()));

            activity.refreshWord();

            editText.requestFocus();
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back only sets and clears activity.backPressed here; this listener does not close
            // anything.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                activity.backPressed = true;
            } else if (KeyEvent.ACTION_UP == event.getAction() && activity.backPressed) {
                activity.backPressed = false;
            }
        }
        // Returning false lets the list still process every key.
        return false;
    }
}
