package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnClickListener {
    final DialogUtils utils;

    DialogCancelListener2(DialogUtils instance) {
        utils = instance;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
