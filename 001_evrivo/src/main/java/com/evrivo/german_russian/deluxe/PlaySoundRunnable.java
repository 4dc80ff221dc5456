/*
 * Plays a Launcher player's PCM buffer at the sample rate carried in the SoundData, using the
 * launcher's context. It locks the buffer, so runs that share one play one at a time; failures are
 * printed.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.sound.SoundData;

final class PlaySoundRunnable
	implements Runnable
{
	final Launcher.Player soundPlayer;
	final SoundData soundData;

	PlaySoundRunnable(Launcher.Player player, SoundData data)
	{
		super();
		soundPlayer = player;
		soundData = data;
	}

	public final void run()
	{
		synchronized(soundPlayer.audioData)
		{
			try
			{
                Sound.getPlayer(soundPlayer.launcher.context).playPcm(soundPlayer.audioData, soundData.freq);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}			
	}
}
