/*
 * Builds one item's translation under launcher.lock, so two translations never run at the same
 * time. It first creates a fresh progress object and hands it to the builder listeners. It then
 * picks the call by item kind: custom entries are rendered by the HtmlBuilder in listeners[0],
 * info items go to getInfoText on brand dictionaries, and other items go to getWordAlternate.
 * Resource, internal and null-pointer errors are reported through progress.onError.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.IBrandDictionary;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;

final class TranslationRunnable
	implements Runnable
{
	final Launcher launcher;
	final WordItem item;

	TranslationRunnable(Launcher launcher, WordItem item)
	{
		super();
		this.launcher = launcher;
		this.item = item;
	}

	public final void run()
	{
		synchronized(launcher.lock)
		{
			launcher.progress = new Launcher.TranslationProgress(launcher);
		
			// The bound stops one short of the end: with 3 listeners, only indices 0 and 1 receive
			// the progress.
			for(int i = 0; i < launcher.listeners.length - 1; i++)			
				if(launcher.listeners[i] instanceof BaseBuilder)
					((BaseBuilder)launcher.listeners[i]).setProgress(launcher.progress);
		
			try
			{
				if(item.isCustomEntry())
				{
					((HtmlBuilder)launcher.listeners[0]).renderWord(item);
				}
				else if(item.isInfo())
				{
					Dictionary dictionary = launcher.getDictionaryFor(item);
					int infoPosition = item.getIndex();
					// For a dictionary that is not an IBrandDictionary, an info item produces no
					// call at all.
					if(dictionary.dictionary instanceof IBrandDictionary)
						((IBrandDictionary)dictionary.dictionary).getInfoText(infoPosition);
				}
				else
				{
					Dictionary dictionary = launcher.getDictionaryFor(item);
					dictionary.getWordAlternate(item.getIndex());
				}
			}
			catch(sldExceptionResource e)
			{
				e.printStackTrace();
				launcher.progress.onError();
			}
			catch(sldExceptionInternal e)
			{
				e.printStackTrace();
				launcher.progress.onError();
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				launcher.progress.onError();
			}
		}
	}
}
