/*
 * List adapter over the word list of a Dictionary supplied by a subclass; it can hold one
 * MorphoState and show it as an extra row. search keeps a state only when it has forms but no
 * entry of its own. The extra row sits at the state's lookupIndex, and later rows shift by one
 * when mapped back to dictionary indices. getView recycles rows through ViewHolderList tags, sizes
 * a tab stop from the subclass's EditText and wires the sound button.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TabStopSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

public abstract class WordItemAdapter extends BaseAdapter {

	/**
	 * Last count computed; returned unchanged while getDictionary() is null.
	 */
	private int count;
	private MorphoState currentState;
	private LayoutInflater inflater;
	private ThemeManager.Themes theme;
	private Typeface typeface;

	public WordItemAdapter(Context context) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + "DejaVuSans.ttf");
		theme = ThemeManager.loadTheme(context);
	}

	private boolean hasState() {
		return currentState != null;
	}

	protected abstract IPlaySound getSound();

	public final boolean search(String query) {
		try {
			MorphoState state = getDictionary().getMorphoState(query);
			// Any other outcome, including a caught exception, returns false and keeps the
			// previous state.
			if (state != null && state.forms != null && state.forms.length > 0 && !state.hasEntry) {
				currentState = state;
				notifyDataSetChanged();
				return true;
			}
		} catch (sldExceptionResource e) {
			e.printStackTrace();
		} catch (sldExceptionInternal e) {
			e.printStackTrace();
		}
		return false;
	}

	protected abstract Dictionary getDictionary();

	protected abstract EditText getEditText();

	public final int getCurrentIndex() {
		return currentState != null ? currentState.lookupIndex : -1;
	}

	public final void clearState() {
		if (hasState()) {
			currentState = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (getDictionary() == null) {
			return count;
		}
		// One row more than the dictionary holds while a state is kept.
		count = getDictionary().getWordCount() + (currentState != null ? 1 : 0);
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (hasState()) {
			// Example with lookupIndex 3: position 3 is the morpho row, position 5 maps to
			// dictionary index 4, and position 2 stays 2.
			int index = getCurrentIndex();
			if (position == index) {
				return getDictionary().createItemWithMorpho(position, currentState);
			} else if (position > index) {
				--position;
			}
		}

		return getDictionary().lookup(null, position, false);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolderList viewHolder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.word_item, null);
			viewHolder = new ViewHolderList(view);
			final int color;
			viewHolder.titleView.setTypeface(typeface);

			// The color comes from the theme read once in the constructor and is set only on newly
			// inflated rows.
			if (theme == ThemeManager.Themes.THEME_BLACK) {
				color = Color.WHITE;
			} else {
				color = Color.BLACK;
			}

			viewHolder.titleView.setTextColor(color);

			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolderList) convertView.getTag();
		}

		WordItem item = (WordItem) getItem(position);
		String title = item.getWord();

		final SpannableString spannable = new SpannableString(title);
		// Tab stop at two thirds of the EditText width in integer math: 600 px gives 400, and 100
		// gives 66.
		spannable.setSpan(new TabStopSpan.Standard(getEditText().getWidth() * 2 / 3),
				0, spannable.length(),
				Spannable.SPAN_PARAGRAPH);

		viewHolder.titleView.setText(spannable);
		viewHolder.titleView.setTextSize(ClientState.getTextSize());

		// The holder's position field carries the sound id; -1 hides the button and sets no
		// listener.
		viewHolder.position = item.getSoundId();
		viewHolder.actionButton.setVisibility(item.getSoundId() == -1 ? View.GONE : View.VISIBLE);
		viewHolder.progressBar.setVisibility(View.GONE);

		int dictId = getDictionary().dictId;
		IPlaySound sound = getSound();
		if (-1 != viewHolder.position) {
			viewHolder.actionButton.setFocusable(false);
			viewHolder.actionButton.setOnClickListener(new ListItemClickListener(viewHolder, sound, dictId));
		}

		viewHolder.iconView.setVisibility(item.getMorphoState() != null ? View.VISIBLE : View.GONE);

		// itemId keeps the adapter position, which differs from the dictionary index after the
		// extra row.
		viewHolder.itemId = position;

		return view;
	}

}
