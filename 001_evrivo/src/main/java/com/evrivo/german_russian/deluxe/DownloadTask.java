/*
 * Downloads six files through StreamingBase.download, each saved under its name plus a .tmp
 * suffix, and skips any index listed in skipIndexes. It reports one outcome through notifyResult:
 * 0 when cancelled, 1 on success, and 2 after three failed passes, which first calls cleanUp.
 */
package com.evrivo.german_russian.deluxe;

import android.util.Log;

import java.util.ArrayList;

final class DownloadTask implements Runnable {
    final StreamingBase base;
    final long dictId;
    final ArrayList skipIndexes;
    final String[] fileUrls;
    final String[] fileNames;
    final long totalSize;
    final int timeout;

    DownloadTask(final StreamingBase base,
                 final long dictId,
                 final ArrayList skipIndexes,
                 final String[] fileUrls,
                 final String[] fileNames,
                 final long totalSize,
                 final int timeout) {
        this.base = base;
        this.dictId = dictId;
        this.skipIndexes = skipIndexes;
        this.fileUrls = fileUrls;
        this.fileNames = fileNames;
        this.totalSize = totalSize;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // clear BytesRead
        base.completedBytes = 0;
        // Counts whole passes over the six files; the third failed pass ends the loop.
        int attempts = 0;
        Exception occurredException;

        while (true) {
            attempts++;
            occurredException = null;

            // download the files one by one
            for (int i = 0; i < 6; ++i) {
                try {
                    //skip files already downloaded and stop downloading once cancelled
                    if (!base.cancelled && !skipIndexes.contains(i))
                        base.download(fileUrls[i], "/" + fileNames[i] + ".tmp", totalSize, timeout, fileNames[i]);
                } catch (Exception ex) {
                    // The first failing file ends this pass, so later files are not tried; the
                    // exception is kept so the pass counts as failed.
                    occurredException = ex;
                    Log.e(getClass().getName(), "Unable to initialize the download for fileUrl=" + fileUrls[i], ex);
                    break;
                }
            }

            // Cancellation takes priority over any error: it reports code 0 with an empty message,
            // and cleanUp is not called on this path.
            if (base.cancelled) {
                StreamingBase.notifyResult(0, "");
                return;
            }

            if (!base.cancelled && occurredException == null) {
                StreamingBase.notifyResult(1, "NO_ERROR");
                return;
            }

            // Example: passes 1 and 2 fail, and each is followed by a 3-second pause; pass 3 fails
            // and breaks out, so at most three passes run.
            if (!base.cancelled && attempts >= 3)
                break;

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        base.cleanUp();

        // Only a failed pass reaches this point, so occurredException is set here, but its message
        // may still be null.
        final String errString = occurredException == null ? null : occurredException.getMessage();

        StreamingBase.notifyResult(2, errString);
    }
}
