/*
 * Handles taps in the info list dialog. Item 0 opens AboutActivity, and item n opens
 * TranslateActivity for info entry n-1 of the current dictionary; the dialog is dismissed in every
 * case.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;
import android.content.Intent;

final class WordListClickListener implements DialogInterface.OnClickListener {
    final Start activity;

    WordListClickListener(final Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which == 0)
            // show about activity
            activity.startActivity(new Intent(activity, AboutActivity.class));
        else {
            // Shifts past the header row; for example, which 3 becomes info index 2.
            final int wordIndex = which - 1;

            // An index outside the dictionary's info range opens nothing, but the dialog is still
            // dismissed.
            if (wordIndex >= 0 && wordIndex < activity.getDictionary().getInfoCount()) {
                final int dictId = activity.getDictionary().dictId;
                final Intent intent = new Intent(activity, TranslateActivity.class);
                intent.putExtra("type", 102);
                intent.putExtra("dictId", dictId);
                intent.putExtra("wordId", wordIndex);
                // CLEAR_TOP closes the activities above an existing TranslateActivity instead of
                // stacking another one, and the result comes back under request code 201.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 201);
            }
        }
        dialog.dismiss();
    }
}
