/*
 * Pairs a word list row's TextView with the adapter it belongs to; textView is not final, so it
 * can be reassigned later.
 */
package com.evrivo.german_russian.deluxe;

import android.widget.TextView;

final class ItemViewHolder {
    final WordListAdapter adapter;
    TextView textView;

    public ItemViewHolder(final WordListAdapter wordListAdapter, final TextView textView) {
        this.adapter = wordListAdapter;
        this.textView = textView;
    }
}
