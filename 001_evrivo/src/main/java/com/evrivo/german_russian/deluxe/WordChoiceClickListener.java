/*
 * Takes the speech result at the picked position, removes the choice dialog, and then passes that
 * text to setSearchText.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class WordChoiceClickListener implements DialogInterface.OnClickListener {
    final Start activity;

    WordChoiceClickListener(final Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.removeDialog(Start.DIALOG_CHOOCE_SPEACH);
        activity.setSearchText((String) activity.speechResults.get(which));
    }
}
