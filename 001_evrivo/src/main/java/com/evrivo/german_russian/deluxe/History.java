/*
 * Stores up to 50 WordItems, each identified by its Start.buildDictUri string, and persists them
 * in SharedPreferences under "History" as those strings joined by newlines. add moves a matching
 * item to the front, save writes the current order, and load parses each line back into a fresh
 * WordItem. All methods lock the instance.
 */
package com.evrivo.german_russian.deluxe;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Words opened by the user, newest first
 */
final class History {
	private static final int MAX_SIZE = 50;

	private final ArrayList<WordItem> items = new ArrayList<WordItem>();

	synchronized void add(WordItem item) {
		String uri = Start.buildDictUri(item).toString();
		// Items match when their uri strings are equal; only the first match is removed.
		for (int i = 0; i < items.size(); i++) {
			if (uri.equals(Start.buildDictUri(items.get(i)).toString())) {
				items.remove(i);
				break;
			}
		}
		items.add(0, item);
		// After the insert at 0 the list holds at most 51 items, so dropping index 50 keeps the 50
		// newest.
		if (items.size() > MAX_SIZE) {
			items.remove(MAX_SIZE);
		}
	}

	synchronized int getCount() {
		return items.size();
	}

	synchronized WordItem get(int index) {
		return items.get(index);
	}

	/**
	 * Reads the items written by save: one dict uri (Start.buildDictUri) a line
	 */
	synchronized void load(SharedPreferences prefs) throws IOException {
		items.clear();
		String saved = prefs.getString("History", "");
		if (TextUtils.isEmpty(saved)) return;

		for (String line : saved.split("\n")) {
			Uri uri = Uri.parse(line);
			String word = URLDecoder.decode(uri.getFragment(), "UTF-8");
			int posTab = word.indexOf("\t");

			WordItem item = new WordItem();
			item.setDictId(Integer.parseInt(uri.getLastPathSegment()));
			item.setIndex(Integer.parseInt(uri.getQueryParameter("id")));
			// The line carries no separate position, so the stored index serves as one.
			item.setPosition(item.getIndex());
			item.setFilterState(Integer.parseInt(uri.getQueryParameter("state")));
			item.setWord(word);
			// The short word is the text before the first tab, e.g. "Haus\tn" gives "Haus".
			item.setShortWord((posTab >= 0) ? word.substring(0, posTab) : word);
			items.add(item);
		}
	}

	synchronized void save(SharedPreferences prefs) {
		StringBuilder b = new StringBuilder();
		for (WordItem item : items) {
			if (b.length() > 0) b.append("\n");
			b.append(Start.buildDictUri(item).toString());
		}
		prefs.edit().putString("History", b.toString()).commit();
	}
}
