/*
 * Removes the speech-choice dialog from the Start activity when it is cancelled, so the next time
 * it is shown Android builds it again instead of reusing the old one.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Start activity;

    DialogCancelListener(final Start start) {
        this.activity = start;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.removeDialog(Start.DIALOG_CHOOCE_SPEACH);
    }
}
