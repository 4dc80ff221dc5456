/*
 * Search screen for a query passed in the intent: the query fills the input field, and a tap on a
 * row opens that word's translation. The field's SearchTextWatcher moves the list through lookup
 * and keeps the query current through setQuery. For sound, a Player thread locks the dictionary,
 * reads the audio and then starts playback on a further thread, while LookupCardRefreshRunnable
 * updates the row on the UI thread. Without a licensed launcher, the screen closes at once.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.sound.SoundData;

import java.io.File;

/**
 * Lookup screen for a query sent by another application (Intent.ACTION_SEARCH)
 */
public class LookupCard extends Activity implements IPlaySound, AdapterView.OnItemClickListener {

	/**
	 * Loads the sound data for one list position off the UI thread, then posts callback to the UI
	 * thread whether the read succeeded or failed.
	 */
	static class Player implements Runnable {
		private Dictionary dictionary;
		private int position;
		private Runnable callback;

		//result
		byte[] audioData;
		final Context context;

		Player(LookupCard card, Dictionary dictionary, int position, Runnable callback) {
			this.context = card;
			this.dictionary = dictionary;
			this.position = position;
			this.callback = callback;
		}

		public void run() {
			// Locking on the dictionary keeps two Player threads from reading sound data from it
			// at the same time.
			synchronized (dictionary) {
				SoundData soundData = dictionary.getSound(position);

				try {
					File soundFile = dictionary.getSoundFile(position);
					this.audioData = dictionary.readSoundData(position, soundFile);
				} catch (Exception e) {
					// On failure the finally block still posts callback, and the method then
					// returns without playing.
					return;
				} finally {((Activity) context).runOnUiThread(callback);}

				// Playback runs on a new thread, which does not hold the dictionary lock.
				new Thread(new LookupCardPlaySoundRunnable(this, soundData)).start();
			}
		}
	}

	Dictionary dictionary;
	EditText editText;
	LookupCardAdapter listAdapter;
	private ListView listView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; the title progress bar shows while a sound loads.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		// Without a licensed launcher, the screen closes before any view is set up.
		Launcher launcher = ((EvriVoApplication) getApplication()).getLicensedLauncher(this);
		if (launcher == null) {
			finish();
			return;
		}
		dictionary = launcher.getDictionary();

		setContentView(R.layout.lookup_card);
		editText = (EditText) findViewById(R.id.lookup_input);
		listView = (ListView) findViewById(R.id.lookup_list);
		listAdapter = new LookupCardAdapter(this, this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		editText.addTextChangedListener(new SearchTextWatcher(this));
		// The text is set after the watcher is added, so the incoming query goes through the
		// watcher just like typed text.
		editText.setText(getIntent().getStringExtra(SearchManager.QUERY));
	}

	// Moves the list to the word
	final void lookup(String word) {
		try {
			// Lookup errors are only logged, and the list stays where it was.
			listView.setSelection(dictionary.getWordIndex(word));
		} catch (sldExceptionInternal e) {
			e.printStackTrace();
		} catch (sldExceptionResource e) {
			e.printStackTrace();
		}
	}

	// Keeps the query of the intent and the word forms row in step with the field
	final void setQuery(String text) {
		// Stores the text back in the intent and posts the row update to the handler, so the
		// update runs after the current event.
		getIntent().putExtra(SearchManager.QUERY, text);
		handler.post(new LookupCardUpdateRunnable(this));
	}

	@Override
	public final void playSound(ViewHolderList viewHolder, int dictId) {
		// needReload is true when the row's sound is not yet held; only then are the title
		// progress and the row spinner shown.
		boolean needReload = !dictionary.hasSound(viewHolder.position);
		if (needReload) {
			setProgressBarVisibility(true);
			viewHolder.showProgress();
		}
		new Thread(new Player(this, dictionary, viewHolder.position,
				new LookupCardRefreshRunnable(this, needReload, viewHolder))).start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Utils.openTranslation(this, (WordItem) listAdapter.getItem(position));
	}
}
