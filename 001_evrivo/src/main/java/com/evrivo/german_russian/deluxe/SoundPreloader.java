/*
 * Started on its own thread by LauncherHandler for message 5; it starts sound file loading for one
 * word position.
 */
package com.evrivo.german_russian.deluxe;

final class SoundPreloader
	implements Runnable
{
	final LauncherHandler handler;
	final int position;
		
	SoundPreloader(LauncherHandler handler, int position)
	{
		this.handler = handler;
		this.position = position;
	}

	public final void run()
	{
		Dictionary dictionary;
		try
		{
			dictionary = handler.launcher.getDictionary();
			// Position -1 means no word, and dictionaries without available sound are skipped. Any
			// exception, such as a missing dictionary, is printed.
			if((-1 != position) && (dictionary.sound != null) && dictionary.sound.isAvailable())
				new Thread(new SoundFileLoadTask(dictionary, position)).start();
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}
}
