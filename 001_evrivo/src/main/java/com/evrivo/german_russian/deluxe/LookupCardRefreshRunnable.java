/*
 * Hides the card's progress bar and the row's progress indicator when refresh is true; when false,
 * running it changes nothing.
 */
package com.evrivo.german_russian.deluxe;

final class LookupCardRefreshRunnable
	implements Runnable
{
	final LookupCard card;
	final boolean refresh;
	final ViewHolderList viewHolder;

	LookupCardRefreshRunnable(LookupCard card, boolean refresh, ViewHolderList viewHolder)
	{
		super();
		this.card = card;
		this.refresh = refresh;
		this.viewHolder = viewHolder;
	}

	public final void run()
	{
		if(refresh)
		{
			card.setProgressBarVisibility(false);
			viewHolder.hideProgress();
		}
	}
}
