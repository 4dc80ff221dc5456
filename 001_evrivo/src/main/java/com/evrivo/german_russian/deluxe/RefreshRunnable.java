package com.evrivo.german_russian.deluxe;

final class RefreshRunnable implements Runnable {
    final Start activity;

    RefreshRunnable(final Start start) {
        this.activity = start;
    }

    @Override
    public final void run() {
        activity.launcher.saveHistory();
    }
}
