/*
 * Text watcher for WidgetInput's field that, after each edit, lets the start component reload if
 * needed and then runs a word search.
 */
package com.evrivo.german_russian.deluxe;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {
    final WidgetInput input;

    InputTextWatcher(WidgetInput input) {
        this.input = input;
    }

    @Override public final void afterTextChanged(Editable s) {
        input.start.reloadIfNeeded(s.toString());

        // Text changes made while the field is unfocused, such as ones set from code, still get
        // the reload check but start no search.
        if (input.editText.hasFocus())
            input.start.searchWord(s.toString());
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
