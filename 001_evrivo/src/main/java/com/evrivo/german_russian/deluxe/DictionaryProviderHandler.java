/*
 * Handler bound to the given Looper that holds a DictionaryProvider reference and defines no
 * message handling of its own.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Looper;

final class DictionaryProviderHandler extends Handler {
    final DictionaryProvider provider;

    public DictionaryProviderHandler(DictionaryProvider _provider, Looper looper) {
        super(looper);
        provider = _provider;
    }
}
