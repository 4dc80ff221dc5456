package com.evrivo.german_russian.deluxe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaReceiver extends BroadcastReceiver {
    final DictionaryProvider provider;

    MediaReceiver(final DictionaryProvider provider) {
        this.provider = provider;
    }

    // The bases on the ejected or mounted storage change: open the bases again with what is there now.
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        provider.initDictionaries();
    }
}
