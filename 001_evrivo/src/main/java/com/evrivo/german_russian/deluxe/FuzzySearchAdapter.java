/*
 * Specialises WordItemAdapter for fuzzy search, with sound playback and the edit text taken from
 * the FuzzySearch instance.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.widget.EditText;

final class FuzzySearchAdapter extends WordItemAdapter {
    final FuzzySearch search;

    FuzzySearchAdapter(FuzzySearch fuzzySearch, Context context) {
        super(context);
        search = fuzzySearch;
    }

    @Override protected final IPlaySound getSound() {
        // FuzzySearch itself serves as the IPlaySound implementation.
        return search;
    }

    @Override protected final Dictionary getDictionary() {
        // The dictionary is a static field of FuzzySearch, shared by all of its instances.
        return FuzzySearch.dictionary;
    }

    @Override protected final EditText getEditText() {
        return search.editText;
    }
}
