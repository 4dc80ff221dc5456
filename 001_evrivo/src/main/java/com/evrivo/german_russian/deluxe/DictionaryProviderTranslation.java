/*
 * Translation whose dictionary is chosen on each call: getDictionary asks DictionaryProvider's
 * static lookup for the dictionary of ClientState's current word, so the result follows that
 * shared state.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;

final class DictionaryProviderTranslation extends Translation {
    final DictionaryProvider provider;

    public DictionaryProviderTranslation(DictionaryProvider _provider, Context context) {
        super(context);
        provider = _provider;
    }

    @Override protected final Dictionary getDictionary() {
        return DictionaryProvider.getDictionary(ClientState.getCurrentWord());
    }
}
