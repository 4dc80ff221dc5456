/*
 * Long-press handler that clears the FuzzySearch edit field up to the cursor, keeping only the
 * text after the selection end when the field has focus.
 */
package com.evrivo.german_russian.deluxe;

import android.text.TextUtils;
import android.view.View;

final class FuzzySearchClearListener implements View.OnLongClickListener {
    final FuzzySearch search;

    FuzzySearchClearListener(FuzzySearch fuzzySearch) {
        search = fuzzySearch;
    }

    @Override public final boolean onLongClick(View v) {
        String text = "";
        int pos = search.editText.getSelectionEnd();
        String allText = search.editText.getText().toString();

        if (!TextUtils.isEmpty(allText)) {
            // Example: with "abcdef", the cursor at 2 and focus, "cdef" remains; without focus, or
            // with the cursor at the end, the field becomes empty.
            if (pos < allText.length() && search.editText.isFocused())
                text = allText.substring(pos);

            search.editText.setText(text);
        }
        return true;
    }
}
