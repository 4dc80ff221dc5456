/*
 * Dialog button handler that asks the Start activity to dismiss the managed dialog whose id was
 * given at construction, whichever button was pressed.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final Start activity;
    final int dialogId;

    DismissDialogClickListener(final Start start, final int dialogId) {
        this.activity = start;
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.dismissDialog(dialogId);
    }
}
