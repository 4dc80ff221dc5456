/*
 * Forwards long clicks to the backspace widget's longClickListener, which is read at click time,
 * so it may be set after this listener is attached. With none set it returns false and the long
 * click is not consumed.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener {
    final WidgetBtnBackSpace backspace;

    BackspaceLongClickListener(final WidgetBtnBackSpace widgetBtnBackSpace) {
        this.backspace = widgetBtnBackSpace;
    }

    @Override
    public final boolean onLongClick(final View v) {
        return backspace.longClickListener != null ? backspace.longClickListener.onLongClick(v) : false;
    }
}
