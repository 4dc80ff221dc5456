/*
 * Opens the translation for a tapped fuzzy-search result, first mapping the item's index back to
 * the unfiltered word id when the shared dictionary is filtered.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;
import android.widget.AdapterView;

import com.evrivo.engine.IFilteredDictionary;

final class FuzzySearchItemClickListener implements AdapterView.OnItemClickListener {
    final FuzzySearch search;

    FuzzySearchItemClickListener(FuzzySearch fuzzySearch) {
        search = fuzzySearch;
    }

    @Override public final void onItemClick(AdapterView parent, View view, int position, long id) {
        WordItem item = (WordItem) search.adapter.getItem(position);

        if (item != null) {
            Dictionary dict = FuzzySearch.dictionary;
            int wordId = item.getIndex();
            // A filtered dictionary numbers words within its filtered view, so the index is
            // converted before openTranslation uses it; null items are ignored.
            if (dict.dictionary instanceof IFilteredDictionary)
                wordId = ((IFilteredDictionary) dict.dictionary).getOriginalWordId(wordId);
            item.setIndex(wordId);
            Utils.openTranslation(search, item);
        }
    }
}
