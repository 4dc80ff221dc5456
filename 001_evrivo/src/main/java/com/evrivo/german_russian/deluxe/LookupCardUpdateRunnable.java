package com.evrivo.german_russian.deluxe;

final class LookupCardUpdateRunnable
	implements Runnable
{
	final LookupCard lookupCard;

	LookupCardUpdateRunnable(LookupCard lookupcard)
	{
		super();
		lookupCard = lookupcard;
	}

	public final void run()
	{
		if(lookupCard.listAdapter != null)
			lookupCard.listAdapter.update(lookupCard.editText);
	}
}
