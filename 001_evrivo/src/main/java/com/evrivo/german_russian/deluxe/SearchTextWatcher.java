package com.evrivo.german_russian.deluxe;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher
	implements TextWatcher
{
	final LookupCard card;

	SearchTextWatcher(LookupCard lookupcard)
	{
		super();
		card = lookupcard;
	}

	public final void afterTextChanged(Editable editable)
	{
		if(!editable.toString().trim().equals(""))
			card.lookup(editable.toString());
		card.setQuery(editable.toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
