/*
 * Click handler for a list row that asks IPlaySound to play sound for the row's ViewHolderList in
 * dictId. Any exception is printed and swallowed, so a failed playback leaves the click with no
 * effect.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class ListItemClickListener implements View.OnClickListener {
    final ViewHolderList list;
    final IPlaySound sound;
    final int dictId;

    ListItemClickListener(final ViewHolderList list, final IPlaySound sound, final int dictId) {
        this.list = list;
        this.sound = sound;
        this.dictId = dictId;
    }

    @Override
    public final void onClick(final View view) {
        try {
            sound.playSound(list, dictId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
