/*
 * Opens the sound base for a dictionary and produces WAV files or raw sound data by sound index,
 * with a shared PCM player for playback. The constructor opens a SoundBase for the first direction
 * and, when the decoder is a pair dictionary, a second one for the reverse direction. It then
 * creates a soundCache folder under the app cache directory. getSoundFile renders a sound into
 * that folder once and tracks recent files in a static list, deleting the oldest once more than
 * ten are tracked; clearCache empties the folder and the list.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.evrivo.engine.IDictionary;
import com.evrivo.engine.IPairDictionary;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.sound.SoundData;
import com.evrivo.wrappers.sound.ISoundCore;
import com.evrivo.wrappers.sound.JNISoundCore;
import com.evrivo.wrappers.sound.JavaSoundCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Sound {
	/**
	 * Static and reassigned by each constructor, so clearCache empties the folder of the latest
	 * Sound and throws NullPointerException if none was built.
	 */
	private static File cacheDir;
    static ArrayList recentFiles = new ArrayList();
    String cachePath;
	/**
	 * One player per process, created by the first getPlayer call with that call's context.
	 */
	private static Player player;

	public static class Player {
        private AudioTrack track;
        private int savedVolume;
        private AudioManager audioManager;

        Player(Context cx){
            audioManager = (AudioManager)cx.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
        }
       /**
        * Each call releases the previous track, so a new sound cuts off one still playing. The
        * static-mode buffer is the whole array, read as 16-bit mono at sampleRate; null data is
        * ignored.
        */
       public final void playPcm(byte[] pcmData, int sampleRate) {
			if (pcmData != null) {
				if (track != null) {
					track.release();
				}
				track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, pcmData.length,
						AudioTrack.MODE_STATIC);
				track.setStereoVolume(1.0f, 1.0f);
				track.write(pcmData, 0, pcmData.length);
				track.play();
			}
		}

	}

	private SoundBase base;
	private String soundName;

	private String labelFirst;
	private String labelSecond;

    public Sound(Context cx, String name, sldDecoder decoder) {
    	soundName = name;
    	sldTranslatorListener listeners[] = Start.createDefaultListeners(cx, false);
    	labelFirst = cx.getString(R.string.sound_prefix_1);
    	labelSecond = cx.getString(R.string.sound_prefix_2);
    	base = new SoundBase(this);
    	// The extra SoundBase becomes the pair base, opened with the second label for the
    	// decoder's pair when there is one.
    	base.open(decoder, soundName, labelFirst, labelSecond, new SoundBase(this), listeners, true);
        cachePath = cx.getCacheDir().getAbsolutePath()+"/soundCache";
        cacheDir = new File(cachePath);
        // A cache folder that cannot be created makes the constructor throw a plain Exception
        // without declaring it.
        if(!cacheDir.exists() && !cacheDir.mkdirs()){
            throw Sound.<RuntimeException>rethrow(new Exception());
        }
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	public final SoundBase getBase(){
		return base;
	}

	public static Player getPlayer(Context cx){
		if(player==null)player = new Player(cx);
		return player;
	}

	public static void clearCache(){
		File[] files = cacheDir.listFiles();
		if(files!=null){
			for(File file : files){
				file.delete();
			}
		}
		recentFiles.clear();
	}

	public static class SoundBase {
        final Sound owner;
        private SoundBase pairBase;
        private ISoundCore core;
		private String soundPrefix;

		public SoundBase(Sound sound) {
			owner = sound;
            // Uses the native core when ClientState reports a loaded dictionary, and the Java core
            // otherwise.
            core = ClientState.isDictionaryLoaded()?new JNISoundCore():new JavaSoundCore();
		}
		final void open(IDictionary decoder, String filename, String labelFirst, String labelSecond, SoundBase base, sldTranslatorListener[] listeners, boolean processPair){
			try {
				soundPrefix = labelFirst;
				pairBase = base;
				// An empty label means this direction has no sound: core is dropped and
				// isAvailable returns false.
				if(labelFirst.compareTo("")!=0){
					core.open(filename,	labelFirst, listeners, new sldPRCFile());
					core.setStringManager(decoder.getStringManager());
				} else{
					core = null;
				}
				if(processPair && decoder instanceof IPairDictionary){
		            // Recursion stops here: the pair is opened with processPair false and this
		            // base as its pair, so each base points at the other.
		            pairBase.open(((IPairDictionary)decoder).getPair(), filename, labelSecond, "", this, listeners, false);
				}
			} catch(sldException e){
				core = null;
				e.printStackTrace();
			}
		}

		private File fileFor(int soundIndex){
		   // Label A and index 12 give soundCache/A_12.wav; the label keeps the two directions'
		   // files apart.
		   return new File(owner.cachePath+"/"+soundPrefix+"_"+soundIndex+".wav");
		}

		public final void renderToFile(int soundIndex, File file) throws sldExceptionResource, IOException{
			core.writeWave(soundIndex, file.getAbsolutePath());
		}

        public final boolean isAvailable(){
        	return core!=null;
        }

        public final synchronized boolean hasFile(int soundIndex){
        	return fileFor(soundIndex).exists();
        }

		public final ISoundCore getCore() { return core; }

		public final synchronized File getSoundFile(int soundIndex) throws sldExceptionResource, IOException{
			File file = fileFor(soundIndex);
			if(!file.exists()){
				renderToFile(soundIndex, file);
			}
			try {
				// Waits in 50 ms steps until the file exists; an interrupt ends the wait early.
				while(!file.exists()){
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
			}
			if(!recentFiles.contains(file)){
				recentFiles.add(file);
				// If the oldest file cannot be deleted it stays listed and the list grows past
				// ten.
				if(recentFiles.size()>10){
					if(((File)(recentFiles.get(0))).delete()){
						recentFiles.remove(0);
					}
				}
			}
			return file;
		}

		public final SoundBase getPairBase() {
			return pairBase;
		}

		public final SoundData loadData(int soundIndex) throws sldExceptionResource, IOException {
			return core.getSoundData(soundIndex);
		}
	}
}
