/*
 * Starts a LookupCard lookup on each edit and always records the raw text as the query.
 */
package com.evrivo.german_russian.deluxe;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher
	implements TextWatcher
{
	final LookupCard card;

	SearchTextWatcher(LookupCard card)
	{
		super();
		this.card = card;
	}

	public final void afterTextChanged(Editable s)
	{
		// Text made only of whitespace skips the lookup; for example "  " does no lookup but still
		// becomes the query.
		if(!s.toString().trim().equals(""))
			card.lookup(s.toString());
		card.setQuery(s.toString());
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
