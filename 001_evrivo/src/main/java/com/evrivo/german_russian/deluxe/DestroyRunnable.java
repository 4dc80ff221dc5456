/*
 * Runnable that calls destroy on the translate activity's webView, read when run() executes, not
 * when the runnable is built.
 */
package com.evrivo.german_russian.deluxe;

final class DestroyRunnable implements Runnable {
    final TranslateActivity activity;

    DestroyRunnable(final TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.destroy();
    }
}
