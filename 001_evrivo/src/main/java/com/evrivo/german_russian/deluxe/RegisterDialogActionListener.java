/*
 * Dialog button handler that runs WindowRegister.onRegister with the held DialogUtils and then
 * dismisses the dialog, so registration runs before the dialog closes.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class RegisterDialogActionListener implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    RegisterDialogActionListener(DialogUtils instance) {
        utils = instance;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        WindowRegister.onRegister(utils);
        dialog.dismiss();
    }
}
