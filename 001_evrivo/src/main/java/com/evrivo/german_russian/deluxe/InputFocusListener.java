/*
 * Focus listener that notifies WidgetInput when its view loses focus and ignores focus being
 * gained.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class InputFocusListener implements View.OnFocusChangeListener {
    final WidgetInput input;

    InputFocusListener(WidgetInput input) {
        this.input = input;
    }

    @Override public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            input.onFocusLost();
    }
}
