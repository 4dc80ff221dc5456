/*
 * Plays a LookupCard player's PCM buffer at the sample rate carried in the SoundData. It locks the
 * buffer, so runs that share one buffer play one at a time. Any failure is printed, not thrown.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.sound.SoundData;

final class LookupCardPlaySoundRunnable
	implements Runnable
{
	final LookupCard.Player soundPlayer;
	final SoundData soundData;

	LookupCardPlaySoundRunnable(LookupCard.Player player, SoundData data)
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
				Sound.getPlayer(soundPlayer.context).playPcm(soundPlayer.audioData, soundData.freq);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}		
	}
}
