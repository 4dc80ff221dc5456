/*
 * Re-runs the card adapter's update against the current edit text; does nothing while no adapter
 * is set.
 */
package com.evrivo.german_russian.deluxe;

final class LookupCardUpdateRunnable
	implements Runnable
{
	final LookupCard lookupCard;

	LookupCardUpdateRunnable(LookupCard lookupCard)
	{
		super();
		this.lookupCard = lookupCard;
	}

	public final void run()
	{
		if(lookupCard.listAdapter != null)
			lookupCard.listAdapter.update(lookupCard.editText);
	}
}
