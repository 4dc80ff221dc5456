package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.flash.WrappersActionDB;
import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;

import java.io.IOException;
import com.evrivo.sound.SoundData;
import java.io.File;
import android.os.HandlerThread;
import android.os.Process;

public class Launcher {
	private ThreadManager threadManager;

	private Handler handler;

	private Dictionary dictionary;

	/**
	 * DictionaryBundle holding all dictionaries
	 */
	DictionaryBundle bundle = null;

	DictionaryLoader dictionaryLoader;

	sldTranslatorListener listeners[];

	Context context;

	Activity activity;

	ITranslationProgress progress;

	BaseBuilder builder;

	TranslateActivity translateActivity;

	private History history;

	Object lock;

	public Launcher() {
		this.history = new History();
		this.lock = new Object();        
		this.handler = new LauncherHandler(this);
	}

	private Message buildWordMessage(String word, int dictId) {
			// Handler message codes used here: 1 carries a WordItem as obj, 2 a word with its
			// dictId, 3 a position with its dictId, 5 an article position.
			Message m = Message.obtain(handler, 2);
			m.getData().putString("word", word);
			m.getData().putInt("dictId", dictId);
			return m;
	}

	private Message buildPositionMessage(int dictId, int pos) {
			Message m = Message.obtain(handler, 3);
			m.getData().putInt("position", pos);
			m.getData().putInt("dictId", dictId);
			return m;
	}

	/**
	 * Makes the item current and starts its translation
	 *
	 * @param launcher
	 * @param wordItem
	 */
	static void selectWordItem(Launcher launcher, WordItem wordItem) {
			if (wordItem != null) {
					ClientState.setCurrentWord(wordItem);
					launcher.startTranslation(wordItem);
			}
	}

	/**
	 * Stores the word as the result and closes the translate activity
	 *
	 * @param wordItem
	 */
	final void returnResult(WordItem wordItem) {
			ClientState.setClipboardText(wordItem.getWord());
			ClientState.setCurrentWord(wordItem);

			if (translateActivity != null) {
					translateActivity.setResult(2);
					translateActivity.finish();
			}
	}


	/**
	 * Called when new WordItem is received
	 *
	 * @param wordItem
	 */
	final void onWordSelected(WordItem wordItem) {
			// Skip items that have neither an index nor morpho data
			if (wordItem == null || (wordItem.getIndex() == -1 && wordItem.getMorphoState() == null)) return;

			ClientState.setCurrentWord(wordItem);
			getDictionaryFor(wordItem).restoreFilterState(wordItem);
			ClientState.setClipboardText(wordItem.getWord());
			ClientState.setSelectedPosition(wordItem.getPosition());

			// Truncate at tab for history
			final String word = wordItem.getWord();
			// Only the part before the first tab is kept as the short word. For "Haus\tdas" it is
			// "Haus"; without a tab the whole word is kept.
			int posTab = word.indexOf("\t");
			wordItem.setShortWord((posTab>=0) ? word.substring(0, posTab) : word);

			history.add(wordItem);

			//go to article
			int pos = ClientState.getCurrentWord().getPosition();
			// Message 5 carries the position of the current word to open its article.
			Message m = Message.obtain(handler, 5);
			m.getData().putInt("position", pos);
			handler.sendMessage(m);

			startTranslation(wordItem);
	}

	/**
	 * Start thread to translate the word
	 *
	 * @param wordItem
	 */
	final synchronized void startTranslation(WordItem wordItem) {
			// Only when no translation is in progress
			if (progress == null || progress.isReady()) {
					// For Merriam-Webster an already translated word is returned as the result
					if (this.context.getString(R.string.dictName).equals("Merriam-Webster")) {
							// The Merriam-Webster build returns an item that was already
							// translated as the result. Because setTranslated(true) follows, the
							// second selection of the same item is the one that returns.
							if (wordItem.isTranslated()) {
									returnResult(wordItem);
							}
							// The flags are set before the thread starts, so the
							// TranslationRunnable sees them.
							wordItem.setReturnResult(true);
					} else {
							wordItem.setReturnResult(false);
					}
					wordItem.setTranslated(true);

					//translate word
					new Thread(new TranslationRunnable(this, wordItem)).start();
			}
	}

	/**
	 * Restore internal state (active direction, filter status and other)
	 */
	private void restoreState() {
			SharedPreferences statePrefs = this.activity.getSharedPreferences("PREFS_STATE", Context.MODE_PRIVATE);
			// Without a stored direction, the current dictionary is kept.
			String activeDir = statePrefs.getString("ActiveDirection", null);
			if (activeDir != null) {
					this.dictionary = bundle.getDictionaryByDirection(new Direction(activeDir));
			}

			// A missing filter state is restored as 0.
			getDictionary().setFilterState(statePrefs.getInt("FilterState", 0));

			ClientState.setBusy(true);

			ClientState.setClipboardText(statePrefs.getString("TranslationWord", ""));

			ClientState.setScreenWidth(activity.getWindowManager().getDefaultDisplay().getWidth());

			ClientState.setLanguage(Language.fromIsoCode(this.context.getString(R.string.LanguageISO)));
			ClientState.loadFontSize(this.context);
			ClientState.loadTextSize(this.context);
	}

	private synchronized void readHistory() {
			try {
					this.history.load(Start.getStartPreferences(this.context));
			} catch (IOException e) {
					e.printStackTrace();
			}
	}

	/* *****************************************************
	 * Public interface
	 * *****************************************************
	 */

	public final Launcher attachActivity(Activity activity) {
			// An attached activity is replaced only when none is set or the current one is
			// finishing.
			if (this.activity == null || this.activity.isFinishing()) {
					this.activity = activity;
			}
			return this;
	}


	/**
	 * Send position message
	 *
	 * @param dictId
	 * @param pos
	 */
	public final void sendPositionMessage(int dictId, int pos) {
			this.handler.sendMessage(buildPositionMessage(dictId, pos));
	}

	/**
	 * Plays word sound
	 *
	 * @param position
	 * @param listHolder
	 */
	public final void playSound(int dictId, int position, ViewHolderList listHolder) {
			// A dictId of -1 selects the active dictionary.
			Dictionary dict = (dictId == -1 ? this.getDictionary() : this.bundle.getDictionaryById(dictId));
			// A progress indicator is shown only when a list holder is given and the sound for
			// this position is not already available. The refresh callback receives the same flag.
			boolean needReload = listHolder != null && !dict.hasSound(position);
			if (needReload) {
					listHolder.showProgress();
			}
			new Thread(new Player(this, dict, position, new ListRefreshRunnable(this, needReload, listHolder))).start();
	}

	/**
	 * Called when link is clicked
	 *
	 * @param dictId
	 * @param infoName
	 * @param link
	 */
	public final void sendLink(int dictId, String infoName, String link) {
			// get dictionary by id
			Dictionary dict = this.bundle.getDictionaryById(dictId);

			// get position of article by info name
			int pos = dict.indexOfInfoName(infoName);
			if (pos != -1) {
					Message m = buildPositionMessage(dictId, pos);
					if (link != null) m.getData().putString("link", link);
					handler.sendMessage(m);
			}
	}

	/**
	 * Init with context parameters
	 * Must be called before load method
	 *
	 * @param context
	 */
	public final void init(Context context) {
			// load() depends on the context and the dictionary loader set here, so this must run
			// first.
			this.context = context;

			//Load saved Preferences main application directory
			ClientState.loadPreferences(Start.getStartPreferences(this.context));

			//Construct the general and the status processors
			this.listeners = Start.createDefaultListeners(this.context.getApplicationContext(), false);

			this.dictionaryLoader = new DictionaryLoader(this.context, this.listeners);

	}

	/**
	 * Set dictionary
	 *
	 * @param dictionary - active dictionary
	 */
	public final void setDictionary(Dictionary dictionary) {
			this.dictionary = dictionary;
	}

	/**
	 * Set TranslateActivity
	 *
	 * @param translateActivity
	 */
	public final void setTranslateActivity(TranslateActivity translateActivity) {
			this.translateActivity = translateActivity;
	}

	/**
	 * Launch translation process
	 *
	 * @param wordItem
	 */
	public final void translate(WordItem wordItem) {
			if(wordItem == null)
					return;
			// work on a copy when the item requires it
			if (wordItem.needsCopy()) {
					// The copy is what gets selected, stored in history and translated; the
					// caller's item is left unchanged.
					wordItem = new WordItem(wordItem);
			}

			// The morpho state is looked up only when missing. If the lookup throws, it stays
			// null, and onWordSelected then drops the item when its index is also -1.
			if(wordItem.getMorphoState() == null){
					try {
							wordItem.setMorphoState(this.getDictionaryFor(wordItem).getMorphoState(wordItem.getWord()));
					} catch (sldExceptionResource e) {
							e.printStackTrace();
					} catch (sldExceptionInternal e) {
							e.printStackTrace();
					}
			}
			onWordSelected(wordItem);
	}

	/**
	 * Post runnable
	 *
	 * @param run
	 */
	public final void post(Runnable run) {
			if (this.threadManager != null & run != null) {
					this.threadManager.post(run);
			}
	}

	/**
	 * @param word
	 * @param dictId
	 * @param wordIndex
	 */
	public final void sendWordId(String word, int dictId, int wordIndex) {
			Message m = buildWordMessage(word, dictId);
			m.getData().putInt("wordId", wordIndex);
			handler.sendMessage(m);
	}
	
    /**
     *
     * @param word
     * @param dictId
     */
	public final void sendWordToDictionary(String word, int dictId, boolean toPair, String link) {
		if(toPair){
			Dictionary dict = this.bundle.getDictionaryById(dictId);
			// With toPair set, the word is sent to the paired dictionary. It is silently dropped
			// if the dictionary is unknown or has no pair.
			if (dict == null || !dict.hasPairDictionary()) return;
			dictId = dict.toPairDictionary().dictId;
		}
		Message m = buildWordMessage(word, dictId);
        if(link != null) m.getData().putString("link", link);
        handler.sendMessage(m);
    }
	

	/**
	 * Check if data loaded
	 *
	 * @return true if data already loaded
	 */
	public final boolean isLoaded() {
			return this.bundle != null;
	}

	/**
	 * Load bundle if it isn't loaded yet
	 *
	 * @param progressBar
	 * @param force       true to force loading
	 * @return
	 */
	public final boolean load(boolean progressBar, boolean force) {
			boolean loaded;
			// If already loaded and not forced, only the stored state is restored. Listeners,
			// history and the renderers are not reinitialized.
			if (isLoaded() && !force) {
					loaded = true;
					restoreState();
			} else {
					//Construct the general and the status processors
					this.listeners = Start.createDefaultListeners(this.context.getApplicationContext(), progressBar);
					this.dictionaryLoader.setListeners(listeners);
					this.dictionaryLoader.load();
					boolean failed = this.dictionaryLoader.getFailed();
					if (!failed) {
							// The bundle must be assigned before restoreState, which reads it
							// through getBundle and getDictionary.
							this.bundle = this.dictionaryLoader.getEngineBundle();
							restoreState();
							readHistory();
							PhoneticRenderer.init(this.context);
							WrappersActionDB.init(this.activity);
							// The thread manager is created only once and is kept across forced
							// reloads. Only release() clears it.
							if (this.threadManager == null) {
									this.threadManager = new ThreadManager(this);
							}
							loaded = true;
					} else {
							loaded = false;
					}
			}
			return loaded;
	}


	public final DictionaryLoader getDictionaryLoader() {
			return dictionaryLoader;
	}

	public final void sendWordItem(WordItem wordItem) {
			Message m = Message.obtain(handler, 1, wordItem);
			handler.sendMessage(m);
	}

	/**
	 * A null item yields a null dictionary. Otherwise the dictionary's filter state is restored
	 * from the item as a side effect.
	 */
	public final Dictionary getDictionaryFor(WordItem wordItem) {
			Dictionary d = null;
			if (wordItem == null) {
					d = null;
			} else {
					d = bundle.getDictionaryById(wordItem.getDictId());
					d.restoreFilterState(wordItem);
			}
			return d;
	}

	public final TranslateActivity getTranslateActivity() {
			return this.translateActivity;
	}

	public final Handler getHandler() {
			return this.handler;
	}

	/**
	 *switch dictionary to opposite
	 */
	public final void switchDictionary() {
        Direction curDirection = getDictionary().getDirection();
        Direction reverseDirection = curDirection.reverse();
        dictionary = bundle.getDictionaryByDirection(reverseDirection);
	}
	/** ** friendly **/

	/**
	 * Friendly getter
	 *
	 * @return bundle
	 */
	final DictionaryBundle getBundle() {
			return this.bundle;
	}

	/**
	 * Return active dictionary
	 *
	 * @return dictionary
	 */
	final synchronized Dictionary getDictionary() {
			// The active dictionary is taken lazily from the bundle. The result is null while
			// nothing is loaded.
			if (this.dictionary == null) {
					if (bundle == null) return null;
					this.dictionary = bundle.getCurrentDictionary();
			}
			return this.dictionary;
	}

	/**
	 * Release bundle
	 */
	public final void release() {
			// Clearing the bundle makes isLoaded() false, so the next load() reloads fully.
			// Clearing the thread manager turns post() into a no-op.
			if (this.bundle != null) {
					this.bundle.close();
					this.bundle = null;
			}

			if (this.threadManager != null) {
					this.threadManager.quit();
					this.threadManager = null;
			}
	}

	public final History getHistory() {
			return this.history;
	}

	public final synchronized void saveHistory() {
			try {
					history.save(Start.getStartPreferences(this.context));
			} catch (Exception e) {
					e.printStackTrace();
			}
	}

	public final BaseBuilder getBuilder() {
			return this.builder;
	}

	public static class Player implements Runnable {
		private Dictionary dictionary;
		private int position;
		private Runnable callback;
	
		//result
		byte[] audioData;
		final Launcher launcher;
	
		public Player(Launcher l, Dictionary dictionary, int position, Runnable callback) {
			this.launcher=l;
			this.dictionary = dictionary;
			this.position = position;
			this.callback = callback;
		}
	
		public void run() {
			// Sound reads on the same dictionary are serialized by locking the dictionary itself.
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

	public static class ThreadManager {
		final Launcher launcher;
		private Handler handler;

		public ThreadManager(Launcher l) {
			this.launcher = l;
			// Work posted through post() runs on this single background thread in order.
			HandlerThread thread = new HandlerThread("ThreadManager", Process.THREAD_PRIORITY_BACKGROUND);
		
			thread.start();
			this.handler = new Handler(thread.getLooper());
		}
	
		public final void quit() {
			if (this.handler != null) {
				// Quitting the looper ends the thread; messages still pending are not run.
				this.handler.getLooper().quit();
			}
		}
	
		public final void post(Runnable r) {
			this.handler.post(r);
		}
	}

	/**
	 * Progress for translation
	 */
	public static class TranslationProgress implements ITranslationProgress {

		/**
		 * Ready state when the word can be spoken
		 */
		private boolean ready;
		private int count;

		private double rate;

		private long sampleCount;

		private long startTime;
	
		final Launcher launcher;

		public TranslationProgress(Launcher l) {
			this.launcher = l;
			this.count = 0;
			this.rate = 0.0;
			this.sampleCount = 0L;
			this.ready = true;
		}

		/**
		 * Sets the number of success queries per second
		 *
		 * @param rate
		 */
		private synchronized void setRate(double rate) {
			this.rate = rate;
		}

		/**
		 * Update quantity of samples
		 *
		 * @param sampleCount
		 */
		private synchronized void setSampleCount(long sampleCount) {
			this.sampleCount = sampleCount;
		}

		/**
		 * Update rate
		 *
		 * @return
		 */
		private synchronized boolean updateRate() {
			long dur = System.currentTimeMillis() - startTime;
			// Update rate
			if (dur > 0) {
				double rate = getRate();
				long samples = getSampleCount();
				long successCount = getCount();

				if (dur != 0 && successCount != 0 && samples < 30) {
					// Running average of successes per second over at most 30 samples. For 5
					// successes in 2000 ms the sample is 2.5; with an old rate of 3.0 from 1
					// sample the new rate is (2.5 + 3.0 * 1) / 2 = 2.75. After the 30th sample the
					// rate stays fixed until onStart resets it.
					setRate((successCount * 1000d / dur + rate * samples) / (samples + 1));
					setSampleCount(samples + 1);
				}
			}
			return true;
		}

		/**
		 * Adjust delay between translation requests
		 */
		private synchronized void adjustDelay() {
			double rate = getRate();
			long samples = getSampleCount();
			int successCount = getCount();

			// Before the first rate sample there is no usable rate, so the next message is
			// scheduled with a 1000 ms delay.
			if (successCount == 0 || samples == 0 || rate == 0) {
				launcher.getTranslateActivity().scheduleMessage(1000L);
			} else {
				// If current receiving rate is more than needed - then clear.
				if (successCount * 1000d / rate > 1000) {
					launcher.getTranslateActivity().scheduleMessage(0);
				}
			}
		}

		/**
		 * Get amount of success queries
		 *
		 * @return number of success queries
		 */
		private synchronized int getCount() {
			return count;
		}

		/**
		 * Get rate
		 *
		 * @return queries per second
		 */
		private synchronized double getRate() {
			return rate;
		}

		/**
		 * Get sample count
		 *
		 * @return quantity of samples
		 */
		private synchronized long getSampleCount() {
			return sampleCount;
		}

		@Override
		public final synchronized void onFinish() {
			updateRate();
			// Finishing resets the count and marks the progress ready again, allowing the next
			// translation.
			this.count = 0;
			this.ready = true;
			TranslateActivity activity = launcher.getTranslateActivity();
			if (launcher.builder != null) {
				activity.showWord(launcher.builder.getResultText());
			}
			activity.replaceMessage();
		}

		@Override
		public final synchronized void onProgress(int count) {
			this.count = count;
			adjustDelay();
		}

		@Override
		public final void setBuilder(BaseBuilder builder) {
			launcher.builder = builder;
		}

		@Override
		public final synchronized boolean isReady() {
			return ready;
		}

		@Override
		public final synchronized void onStart() {
			// Each translation starts from zero counts and samples, and with ready cleared so
			// startTranslation refuses new work.
			startTime = System.currentTimeMillis();
			ready = false;
			rate = 0;
			sampleCount = 0;
			count = 0;
		}

		@Override
		public final boolean isCancelled() {
			return false;
		}

		@Override
		public final synchronized void onError() {
			// On error the progress is made ready again, but no result text is shown.
			this.count = 0;
			this.ready = true;
			launcher.getTranslateActivity().replaceMessage();
		}
	}
}
