package com.evrivo.german_russian.deluxe;

import com.evrivo.sound.SoundData;

import java.io.File;

public class Launcher$Player implements Runnable {
	private Dictionary dictionary;
	private int position;
	private Runnable callback;
	
	//result
	byte[] audioData;
	final Launcher launcher;
	
	public Launcher$Player(Launcher l, Dictionary dictionary, int position, Runnable callback) {
		this.launcher=l;
		this.dictionary = dictionary;
		this.position = position;
		this.callback = callback;
	}
	
	public void run() {
		synchronized (dictionary) {
			SoundData soundData = dictionary.getSound(position);
			
			try {
				File soundFile = dictionary.getSoundFile(position);
				this.audioData = dictionary.readSoundData(position, soundFile);
			} catch (Exception e) {
				return;
			} finally {launcher.activity.runOnUiThread(callback);}
			
			new Thread(new PlaySoundRunnable(this, soundData)).start();
		}
	}
}
