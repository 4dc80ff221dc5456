/*
 * Takes a typed word and asks the launcher's dictionary for up to MAX_RESULTS near matches on a
 * background thread, under a progress dialog that can be cancelled. The result goes into the
 * static dictionary field that the list adapter reads. A tap on the clear button deletes one
 * character, and a long press is handled by FuzzySearchClearListener. When a page opened from here
 * returns RESULT_FIRST_USER, this screen closes with the same code.
 */
package com.evrivo.german_russian.deluxe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lists the words closest to a misspelt one
 */
public class FuzzySearch extends BaseActivity implements View.OnClickListener {
	private static final int MAX_RESULTS = 20;

	/**
	 * Static and reset to null in onCreate, so a new screen holds no result until a search
	 * finishes.
	 */
	static Dictionary dictionary;

	EditText editText;
	WordItemAdapter adapter;
	Thread searchThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launcher = ((EvriVoApplication) getApplication()).launcherFor(this);
		dictionary = null;

		setContentView(R.layout.fuzzy_search);
		editText = (EditText) findViewById(R.id.fuzzy_input);

		View clear = findViewById(R.id.fuzzy_clear);
		clear.setOnClickListener(this);
		clear.setOnLongClickListener(new FuzzySearchClearListener(this));
		findViewById(R.id.fuzzy_search).setOnClickListener(this);

		adapter = new FuzzySearchAdapter(this, this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new FuzzySearchItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fuzzy_clear) {
			// Sends a key-down DEL to the field, which removes one character as the keyboard's
			// delete key would.
			editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		} else {
			search(editText.getText().toString().trim());
		}
	}

	private void search(final String key) {
		final Dictionary base = launcher.getDictionary();
		// A key that is empty after the trim in onClick starts no search.
		if (key.length() == 0) return;

		final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.fuzzy_searching), true, true,
				new FuzzySearchCancelListener(this));
		searchThread = new Thread(new Runnable() {
			public void run() {
				Dictionary found = null;
				try {
					// An exception leaves found null, and that null is still handed to the list
					// below.
					found = base.fuzzyFilter(key, MAX_RESULTS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An interrupted thread posts nothing back to the screen.
				if (Thread.currentThread().isInterrupted()) return;

				final Dictionary result = found;
				runOnUiThread(new Runnable() {
					public void run() {
						// a cancelled search leaves the list as it was
						if (dialog.isShowing()) {
							dialog.dismiss();
							dictionary = result;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		searchThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a key typed on the page goes on to the search of Start
		if (resultCode == RESULT_FIRST_USER) {
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}
}
