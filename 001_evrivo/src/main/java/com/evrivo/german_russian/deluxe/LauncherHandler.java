/*
 * Runs Launcher requests that arrive as messages: translating an item, resolving a linked word,
 * selecting a word by position, playing a sound, or preloading one. The kind of request is chosen
 * by msg.what. Word text, position, dictionary id and link travel in the message's Bundle.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.Message;

final class LauncherHandler extends Handler
{
	final Launcher launcher;
	
	LauncherHandler(Launcher launcher)
	{
		this.launcher = launcher;
	}

	public final void handleMessage(Message msg)
	{
		String str = msg.getData().getString("word");
		int position = msg.getData().getInt("position");
		// Once the bundle is gone but a translate activity is still open, that activity is closed
		// and the message is not handled.
		if ((launcher.bundle == null) && (launcher.translateActivity != null))
		{
			launcher.translateActivity.finish();
		}
		else
		{
			switch (msg.what)
			{
			case 1 /*TRANSLATE*/:
				WordItem wordItem = (WordItem) msg.obj;
				launcher.translate(wordItem);
				break;
			// Looks up the "word" text in dictionary "dictId", using "wordId" as a position hint
			// (-1 when absent). A unique match is opened; any other result is returned to the
			// caller.
			case 2:
				Dictionary dict = launcher.bundle.getDictionaryById(msg.getData().getInt("dictId"));
				int positionHint = msg.getData().getInt("wordId", -1);
				String link = msg.getData().getString("link");
				// An unknown dictionary id makes this case do nothing.
				if (dict != null)
				{
					WordItem wi = dict.lookup(str, positionHint, true);
					wi.setLink(link);
					if (Utils.isUniqueMatch(launcher.context, wi, dict))
					{
						launcher.onWordSelected(wi);
					}
					else
					{
						launcher.returnResult(wi);
					}
				}
				break;
			case 3 /*SEL_WORD*/:
				dict = launcher.bundle.getDictionaryById(msg.getData().getInt("dictId"));
				if (dict != null)
				{
					WordItem w = dict.createItemByIndex(position);
					w.setLink(msg.getData().getString("link"));
					Launcher.selectWordItem(launcher, w);
				}
				break;
			case 4 /*PLAY_SOUND*/:
				launcher.playSound(msg.getData().getInt("dictId"), position, null);
				break;
			case 5:
				// Preloading runs off this handler's thread, so lookup and file work don't hold up
				// message handling.
				new Thread(new SoundPreloader(this, position)).start();
				break;
			default:
				super.handleMessage(msg);
			}
		}
		
	}
}
