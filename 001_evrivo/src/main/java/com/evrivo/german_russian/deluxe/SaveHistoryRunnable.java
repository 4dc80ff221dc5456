/*
 * Runnable that calls saveHistory on the Start activity's launcher, so history saving can be
 * scheduled or posted.
 */
package com.evrivo.german_russian.deluxe;

final class SaveHistoryRunnable implements Runnable {
    final Start activity;

    SaveHistoryRunnable(final Start start) {
        this.activity = start;
    }

    @Override
    public final void run() {
        activity.launcher.saveHistory();
    }
}
