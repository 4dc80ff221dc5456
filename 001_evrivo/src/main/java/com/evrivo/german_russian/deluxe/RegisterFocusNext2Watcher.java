/*
 * Moves focus to the third registration field once the watched field holds exactly five
 * characters, so typing a code advances fields on its own; the other callbacks do nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.text.Editable;
import android.text.TextWatcher;

final class RegisterFocusNext2Watcher implements TextWatcher {
    @Override public final void afterTextChanged(Editable s) {
        if (s.length() == 5)
            WindowRegister.editTexts[2].requestFocus();
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
