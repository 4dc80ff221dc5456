/*
 * Click handler that cancels the streaming operation it holds; the clicked view is ignored, so any
 * view it is attached to acts as a cancel button.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class StreamingClickListener implements View.OnClickListener {
    final StreamingBase base;

    StreamingClickListener(final StreamingBase base) {
        this.base = base;
    }

    @Override
    public final void onClick(final View v) {
        base.cancel();
    }
}
