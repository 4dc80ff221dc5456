/*
 * Translates text copied to the platform clipboard. Translation goes ahead only if the clipboard
 * holds non-empty text, the "key_clipboard" preference is on, and the text differs from the last
 * handled text saved under "word_before". The text is then saved as the new "word_before" and
 * looked up in the dictionary. A translation opens only on a unique match; otherwise the text goes
 * to ClientState and false is returned.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

public class ClipboardManager {
	private android.text.ClipboardManager clipboard;

	private Activity activity;

	public ClipboardManager(Activity activity) {
		this.activity = activity;

		clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * The array is one char longer than the string, so it ends with a zero char after the copied
	 * text.
	 */
	private static char[] toCharArray(String key) {
		final char[] keyChar = new char[key.length() + 1];
		key.getChars(0, key.length(), keyChar, 0);
		return keyChar;
	}

	public final boolean translateClipboard(final Dictionary dictionary) {
        try {
		boolean result = clipboard.hasText() && clipboard.getText() != null && !TextUtils.isEmpty(clipboard.getText());
		if (!result || dictionary == null) {
			return false;
		}

		final String text = clipboard.getText().toString();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final boolean keyClipboard = prefs.getBoolean("key_clipboard", true);
		final String word_before = prefs.getString("word_before", null);

		// A compare result of 0 means the clipboard still holds the last handled text, so it is
		// not looked up again.
		if (!keyClipboard || (word_before != null && Dictionary.compareWords(dictionary.dictionary, toCharArray(text), toCharArray(word_before)) == 0)) {
			return false;
		}

			// The text is saved before the lookup, so text without a unique match also counts as
			// handled next time.
			final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("word_before", text);
            editor.commit();

            if (text != null) {
                final WordItem item = dictionary.lookupWithFallback(text, -1, false);

                if (!Utils.isUniqueMatch(activity, item, dictionary)) {
                    ClientState.setClipboardText(text);
                    return false;
                }

                Log.d("EvriVo", this.getClass().getSimpleName() + ": translate Clipboard");
                Utils.openTranslation(activity, item);
            }
            return true;
	    } catch (Exception ex) {
            ex.printStackTrace();
			return false;
	    }
	}
}
