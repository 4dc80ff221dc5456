/*
 * Long-press handler that consumes every long press on its view by returning true, doing nothing
 * else.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class TranslateLongClickListener implements View.OnLongClickListener {
    final WindowTranslate translate;

    TranslateLongClickListener(WindowTranslate instance) {
        translate = instance;
    }

    @Override public final boolean onLongClick(View v) {
        return true;
    }
}
