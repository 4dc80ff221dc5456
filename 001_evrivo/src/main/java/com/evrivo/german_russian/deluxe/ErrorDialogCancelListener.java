/*
 * Dialog button listener whose click dismisses the dialog it belongs to, whichever button index is
 * passed.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class ErrorDialogCancelListener implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    ErrorDialogCancelListener(DialogUtils instance) {
        utils = instance;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
