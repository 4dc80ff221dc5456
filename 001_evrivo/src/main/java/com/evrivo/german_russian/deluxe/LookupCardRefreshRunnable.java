package com.evrivo.german_russian.deluxe;

final class LookupCardRefreshRunnable
	implements Runnable
{
	final LookupCard card;
	final boolean refresh;
	final ViewHolderList list;

	LookupCardRefreshRunnable(LookupCard card, boolean refresh, ViewHolderList list)
	{
		super();
		this.card = card;
		this.refresh = refresh;
		this.list = list;
	}

	public final void run()
	{
		if(refresh)
		{
			card.setProgressBarVisibility(false);
			list.hideProgress();
		}
	}
}
