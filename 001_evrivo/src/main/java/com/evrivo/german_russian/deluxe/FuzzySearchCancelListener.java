/*
 * When the dialog is cancelled, interrupts the FuzzySearch's search thread if one exists; with no
 * thread, cancelling does nothing further.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;

final class FuzzySearchCancelListener implements DialogInterface.OnCancelListener {
    final FuzzySearch search;

    FuzzySearchCancelListener(FuzzySearch fuzzySearch) {
        search = fuzzySearch;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        if (search.searchThread != null)
            search.searchThread.interrupt();
    }
}
