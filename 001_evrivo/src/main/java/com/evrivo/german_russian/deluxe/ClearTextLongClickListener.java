/*
 * On long click, reads the clipboard text, normalizes it through the activity's dictionary and, if
 * the result is non-empty, writes part of it into the edit field and searches for that same text.
 * It always returns true, so the long click is consumed even when the clipboard gives nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

final class ClearTextLongClickListener implements View.OnLongClickListener {
    final Start activity;
    final EditText text;

    ClearTextLongClickListener(final Start start, final EditText text) {
        this.activity = start;
        this.text = text;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final int startPos = text.getSelectionEnd();

        String input = ClientState.getClipboardText();
        input = activity.getDictionary().normalizeString(input);

        if (!TextUtils.isEmpty(input)) {
            String currentText = "";

            // Only the clipboard text after the field's selection end is kept, and only while the
            // field has focus; for example, with selection end 2 and input "Hallo" the field gets
            // "llo". Otherwise the field and search get an empty string.
            if (startPos < input.length() && text.isFocused())
                currentText = input.substring(startPos);

            text.setText(currentText);
            activity.searchWord(currentText);
        }
        return true;
    }
}
