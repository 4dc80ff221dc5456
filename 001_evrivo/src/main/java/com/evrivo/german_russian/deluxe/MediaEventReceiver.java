/*
 * On a media eject, clears the service's page cache and closes and drops its dictionaries. On a
 * mount, runs the service's initialize() again. Any other action is ignored.
 */
package com.evrivo.german_russian.deluxe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaEventReceiver extends BroadcastReceiver {
    final RemoteEvriVoService service;

    MediaEventReceiver(final RemoteEvriVoService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            RemoteEvriVoService.pageCache.clear();
            // The null check covers an eject when the dictionaries were never opened or were
            // already dropped by an earlier eject.
            if (RemoteEvriVoService.dictionaries != null) {
                RemoteEvriVoService.dictionaries.close();
                RemoteEvriVoService.dictionaries = null;
            }
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            service.initialize();
        }
    }
}
