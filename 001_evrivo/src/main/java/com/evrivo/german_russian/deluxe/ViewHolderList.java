/*
 * Holds the views of one list row, looked up once from its layout, and swaps the row's action
 * button for a progress spinner while work runs, then back afterwards.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolderList {
    long itemId;
    int position;
    TextView titleView;
    ImageButton actionButton;
    ProgressBar progressBar;
    ImageView iconView;

    public ViewHolderList(View parent) {
        titleView = (TextView) parent.findViewById(R.id.title);
        actionButton = (ImageButton) parent.findViewById(R.id.actionButton);
        progressBar = (ProgressBar) parent.findViewById(R.id.progress);
        iconView = (ImageView) parent.findViewById(R.id.icon);
        // The spinner and icon start hidden, so a fresh row shows only the title and the button.
        progressBar.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        actionButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
    }

    public final void showProgress() {
        actionButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // A position of -1 keeps the button hidden after progress ends.
        if (position != -1)
            actionButton.setVisibility(View.VISIBLE);
    }
}
