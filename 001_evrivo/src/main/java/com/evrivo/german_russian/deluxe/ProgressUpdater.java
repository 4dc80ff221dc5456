/*
 * Updates the download status text and the secondary progress bar from the StreamingBase fields.
 */
package com.evrivo.german_russian.deluxe;

final class ProgressUpdater implements Runnable {
    final StreamingBase base;
    final float scale;

    ProgressUpdater(final StreamingBase base, final float scale) {
        this.base = base;
        this.scale = scale;
    }

    @Override
    public final void run() {
        base.statusView.setText(base.context.getString(R.string.progress_downloaded) + " " + base.progressText + " " + base.context.getString(R.string.progress_of) + " " + base.sizeText);

        // Example: completedBytes 300, bytesRead 200 and scale 1000 give 0.5, which sets secondary
        // progress to 50.
        final float progress = (base.completedBytes + base.bytesRead) / scale;
        base.progressBar.setSecondaryProgress((int) (progress * 100));
    }
}
