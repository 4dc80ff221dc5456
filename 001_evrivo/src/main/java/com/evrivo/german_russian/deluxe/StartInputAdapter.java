/*
 * Connects WordItemAdapter to the Start activity. The activity itself supplies sound playback, and
 * the dictionary and input EditText are fetched from it on each call, so they follow its current
 * state.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.widget.EditText;

final class StartInputAdapter extends WordItemAdapter {
    final Start activity;

    StartInputAdapter(final Start start, final Context context) {
        super(context);
        this.activity = start;
    }

    @Override
    protected final IPlaySound getSound() {
        return activity;
    }

    @Override
    protected final Dictionary getDictionary() {
        return activity.getDictionary();
    }

    @Override
    protected final EditText getEditText() {
        return activity.widgets.getInput().getEditText();
    }
}
