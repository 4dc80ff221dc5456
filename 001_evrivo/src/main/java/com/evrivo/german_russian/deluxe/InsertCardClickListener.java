/*
 * Handles the add-card dialog button. It removes the dialog, then sends the current word as an
 * INSERT intent when a flash-card app is present, or shows DIALOG_FLASH when it is not.
 */
package com.evrivo.german_russian.deluxe;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InsertCardClickListener implements DialogInterface.OnClickListener {
    final Start activity;

    InsertCardClickListener(final Start start) {
        this.activity = start;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.removeDialog(Start.DIALOG_ADD_CARD);

        if (activity.hasFlashApp) {
            final Intent intent = new Intent("com.paragon.all_flash.action.INSERT");
            final WordItem item = ClientState.getCurrentWord();

            // A sound id of -1 means the word has no sound; this flag is sent as the sound extra.
            final boolean hasSound = item.getSoundId() != -1;

            final Uri wordUri = Start.buildSoundUri(item.getDictId(), item.getSoundId(), item.getWord());

            final Uri translation = Start.buildDictUri(item);

            final Uri soundUri = Start.buildSoundUri(item.getDictId(), item.getIndex(), item.getWord());

            // The card extra is a four-element array in fixed order: word text, the URI built from
            // the sound id, the dictionary URI, and the URI built from the word index. A receiver
            // reads it by position.
            final String[] uris = new String[4];
            uris[0] = item.getWord();
            uris[1] = wordUri.toString();
            uris[2] = translation.toString();
            uris[3] = soundUri.toString();

            intent.putExtra("card", uris);
            intent.putExtra("sound", hasSound);

            activity.startActivity(intent);
        } else
            activity.showDialog(Start.DIALOG_FLASH);
    }
}
