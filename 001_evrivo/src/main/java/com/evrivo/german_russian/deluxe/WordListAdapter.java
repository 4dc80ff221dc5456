/*
 * Adapter for the info list. Position 0 is a header row and positions 1 onward are the
 * dictionary's info names, so the count is getInfoCount plus one. Rows reuse simple_list_item_1
 * views with an ItemViewHolder stored in their tag, and each bind restyles the text as large,
 * black and in the Utils.getFont typeface.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrivo.engine.sldExceptionResource;

import java.util.Locale;

final class WordListAdapter extends BaseAdapter {
    final Start activity;
    private LayoutInflater inflater;
    private Dictionary dictionary;
    private Context context;
    private String headerText;
    private int itemCount;

    public WordListAdapter(final Start start, final Context context, final Dictionary dictionary) {
        super();
        this.activity = start;

        this.context = context;
        this.dictionary = dictionary;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemCount = this.dictionary.getInfoCount();
        // The extra slot is the header row at position 0.
        itemCount++;

        final String publisher = this.context.getString(R.string.app_name);
        // The header is German for Langenscheidt in any locale, and for Mondadori or Berlitz only
        // when the default locale language is de. All other cases use the menuOptionAbout string.
        boolean isGerman = ((publisher.equals("Mondadori") || publisher.equals("Berlitz"))
                && Locale.getDefault().getLanguage().equals("de"))
                || publisher.equals("Langenscheidt");

        headerText = isGerman ? "Software-Info" : start.getString(R.string.menuOptionAbout);
    }

    @Override
    public final int getCount() {
        return itemCount;
    }

    @Override
    public final Object getItem(final int position) {
        String item = null;
        if (position == 0)
            item = headerText;
        else
            try {
                // Example: position 3 reads info name 2. If the engine throws
                // sldExceptionResource, the item stays null and the row shows empty text.
                item = dictionary.getInfoName(position - 1).toString();
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            }

        return item;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        String itemForPosition = (String) getItem(position);

        View v;

        ItemViewHolder holder;

        // A recycled view already carries its holder in the tag, so only new views are inflated
        // and tagged.
        if (view == null) {
            v = inflater.inflate(android.R.layout.simple_list_item_1, null);

            holder = new ItemViewHolder(this, (TextView) v.findViewById(android.R.id.text1));

            v.setTag(holder);
        } else {
            v = view;

            holder = (ItemViewHolder) view.getTag();
        }

        // Styling runs on every bind, not only on inflate, so recycled rows always get the same
        // look.
        holder.textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
        holder.textView.setText(itemForPosition);
        holder.textView.setTypeface(Utils.getFont(context));
        holder.textView.setTextColor(Color.BLACK);

        return v;
    }
}
