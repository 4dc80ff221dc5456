/*
 * Runnable that, when run, hides the list's progress indicator only if it was built with refresh
 * true; otherwise it does nothing.
 */
package com.evrivo.german_russian.deluxe;

final class ListRefreshRunnable
	implements Runnable
{
	final Launcher launcher;
	final boolean refresh;
	final ViewHolderList list;

	ListRefreshRunnable(Launcher launcher, boolean refresh, ViewHolderList list)
	{
		super();
		this.launcher = launcher;
		this.refresh = refresh;
		this.list = list;
	}

	public final void run()
	{
		if(refresh)
			list.hideProgress();
	}
}
