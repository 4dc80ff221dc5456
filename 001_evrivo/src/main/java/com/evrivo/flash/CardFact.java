/*
 * Holds one flash card as a front and a back item, each either text or a Uri, plus an int id.
 */
package com.evrivo.flash;

import android.net.Uri;

public class CardFact {

	public static class EntryItem {
		private final String text;
		private final Uri uri;

		public EntryItem(String text) {
			this.text = text;
			this.uri = null;
		}

		public EntryItem(Uri uri) {
			this.text = null;
			this.uri = uri;
		}

		/**
		 * Text means no Uri, so an item made from a null Uri also reports text.
		 */
		public final boolean isText() {
			return uri == null;
		}

		public final String getText() {
			return text;
		}

		public final Uri getUri() {
			return uri;
		}
	}

	public final EntryItem front;
	public final EntryItem back;
	final int id;

	public CardFact(EntryItem front, EntryItem back, int id) {
		this.front = front;
		this.back = back;
		this.id = id;
	}
}
