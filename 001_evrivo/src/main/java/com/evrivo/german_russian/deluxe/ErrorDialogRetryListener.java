/*
 * Dialog button listener that closes the current dialog and then shows the search dialog again
 * through the DialogUtils instance it was given.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class ErrorDialogRetryListener implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    ErrorDialogRetryListener(DialogUtils instance) {
        utils = instance;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        utils.showSearchDialog();
    }
}
