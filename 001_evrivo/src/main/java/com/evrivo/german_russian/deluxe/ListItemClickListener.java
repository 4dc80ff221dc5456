package com.evrivo.german_russian.deluxe;

import android.view.View;

final class ListItemClickListener implements View.OnClickListener {
    final ViewHolderList list;
    final IPlaySound sound;
    final int position;

    ListItemClickListener(final ViewHolderList list, final IPlaySound sound, final int position) {
        this.list = list;
        this.sound = sound;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        try {
            sound.playSound(list, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
