package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.widget.EditText;

/**
 * Word list adapter whose sound, dictionary and edit text all come from the card.
 */
final class LookupCardAdapter extends WordItemAdapter
{
	final LookupCard card;

	LookupCardAdapter(LookupCard card, Context context)
	{
		super(context);
		this.card = card;
	}

    @Override
    protected final IPlaySound getSound()
    {
        return card;
    }
    
	@Override
	protected final Dictionary getDictionary()
	{
		return card.dictionary;
	}

	// Shows the word forms row of the typed word, if it has one
	final void update(EditText text)
	{
		// If search finds nothing for the current text, the list state is cleared.
		if (!search(text.getText().toString()))
			clearState();
	}

	@Override
	protected final EditText getEditText()
	{
		return card.editText;
	}
}
