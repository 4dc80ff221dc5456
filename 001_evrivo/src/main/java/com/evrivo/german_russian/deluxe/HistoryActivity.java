/*
 * Lists the short words of the launcher's history and opens the translation of the word that is
 * tapped. The list is rebuilt in every onResume, so entries added while another page was in front
 * appear on return. A tap looks up the history at the list position. When the opened page returns
 * RESULT_FIRST_USER, this screen closes with that code.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Words opened before, newest first
 */
public class HistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launcher = ((EvriVoApplication) getApplication()).launcherFor(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		History history = launcher.getHistory();
		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < history.getCount(); i++) {
			words.add(history.get(i).getShortWord());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Utils.openTranslation(this, launcher.getHistory().get(position));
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
