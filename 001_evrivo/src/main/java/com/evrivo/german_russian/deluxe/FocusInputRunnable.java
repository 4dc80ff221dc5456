/*
 * Calls focus on the held WidgetInput when run, so whatever runs Runnables can carry out the focus
 * change later.
 */
package com.evrivo.german_russian.deluxe;

final class FocusInputRunnable implements Runnable {
    final Start activity;
    final WidgetInput input;

    FocusInputRunnable(final Start start, final WidgetInput input) {
        this.activity = start;
        this.input = input;
    }

    @Override
    public final void run() {
        input.focus();
    }
}
