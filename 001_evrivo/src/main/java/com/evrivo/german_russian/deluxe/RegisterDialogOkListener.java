/*
 * Dialog button handler that calls WindowRegister.onOk and then dismisses the dialog; the stored
 * DialogUtils is not used in the click.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class RegisterDialogOkListener implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    RegisterDialogOkListener(DialogUtils instance) {
        utils = instance;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        WindowRegister.onOk();
        dialog.dismiss();
    }
}
