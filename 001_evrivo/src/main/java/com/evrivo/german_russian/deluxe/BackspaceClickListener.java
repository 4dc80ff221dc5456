/*
 * Click handler for the backspace widget that runs its pre-delete hook, sends a delete key press
 * to its key target, then gives focus to its focus target.
 */
package com.evrivo.german_russian.deluxe;

import android.view.KeyEvent;
import android.view.View;

final class BackspaceClickListener implements View.OnClickListener {
    final WidgetBtnBackSpace backspace;

    BackspaceClickListener(final WidgetBtnBackSpace widgetBtnBackSpace) {
        this.backspace = widgetBtnBackSpace;
    }

    @Override
    public final void onClick(final View v) {
        backspace.beforeDelete();
        // Only an ACTION_DOWN event is sent, with no matching ACTION_UP.
        backspace.keyTarget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        backspace.focusTarget.requestFocus();
    }
}
