/*
 * Static, non-instantiable store of app-wide state: current translation and word, title and
 * clipboard text, screen and text sizes, busy and load flags, storage choices and the interface
 * language. Most accessors are synchronized on the class and so serialize against each other. The
 * currentWord and screenWidth accessors are not, and translation and language are fields that
 * other code can reach directly. loadPreferences, loadFontSize and loadTextSize copy
 * SharedPreferences values in, with fixed defaults for missing keys. updateTitle passes its text
 * through insertLineBreak before storing it as titleText.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.evrivo.engine.IDictionaryInfo;

public final class ClientState{
	public static Translation translation;
	private static WordItem currentWord;
	private static String titleText;
	private static String clipboardText;
	private static int screenWidth;
	private static int textSize;
	private static boolean busy = false;
	/**
	 * True until loadPreferences reads ShowLoadKeyboard, whose default is also true.
	 */
	private static boolean showLoadKeyboard = true;
	private static int fontSize;
	/**
	 * Package-visible, so code in this package can read or write it without the class lock that
	 * setLanguage and getLanguage take.
	 */
	static Language language = Language.English;
	private static boolean soundLoaded;
	private static boolean wordListLoaded;
	private static boolean wordBase;
	private static boolean active;
	private static boolean dictionaryLoaded;
	private static boolean soundBase;
	private static int storageSound;
	private static int storageBase;
	private static int storageMorph;
	private static int selectedPosition;
	private static boolean morphBase;

	private ClientState(){}

	/**
	 * Для "Van Dale": если строка не помещается в одну строку, вставляет "\n" перед дополнительными словами.
	 *
	 * @param tw TextView, на ширину которого ориентируемся в вычислениях
	 *           (если ширина 0, берётся ширина экрана)
	 * @return строка, при необходимости измененная
	 */

	public static synchronized String insertLineBreak(Activity activity, String str, TextView tw, IDictionaryInfo info, int dictId) {
		// Only the app name in this check changes the text; for any other name str comes back
		// unchanged.
		if (activity.getString(R.string.app_name).equals("Van Dale")) {
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			// Measured with a paint of text size 18 and the width of tw, falling back to the
			// display width when tw reports 0.
			paint.setTextSize(18);
			int x = tw.getWidth();
			if (x == 0)
				x = activity.getWindowManager().getDefaultDisplay().getWidth();

			StaticLayout staticLayout = new StaticLayout(str, paint, x,
					Layout.Alignment.ALIGN_NORMAL,
					1.0f, 0.0f, false);
			int n = staticLayout.getLineCount();
			// When the text wraps, info text 5 with its spaces stripped gets a "\n" before each of
			// its occurrences in str. Example: "x y" becomes "xy", so "word xy" turns into "word
			// \nxy"; if "xy" is absent, str is unchanged.
			if (n > 1) {
				String additionalWords = info.getText(dictId, 5);
				additionalWords = additionalWords.replace(" ", "");
				return str.replace(additionalWords, "\n" + additionalWords);
			}
		}
		return str;
	}

	public static synchronized void setStorageMorph(int storageMorph) {
		ClientState.storageMorph = storageMorph;
	}

	public static synchronized void loadFontSize(Context context) {
		// 124 is used when no font_size preference has been saved.
		ClientState.setFontSize(PreferenceManager.getDefaultSharedPreferences(context).getInt("font_size", 124));
	}

	public static synchronized void loadPreferences(SharedPreferences preferences) {
		// Missing keys give 1 for the storage values, false for the three base flags and true for
		// ShowLoadKeyboard.
		ClientState.setStorageBase(preferences.getInt("StorageBase", 1));
		ClientState.setStorageSound(preferences.getInt("StorageSound", 1));
		ClientState.setStorageMorph(preferences.getInt("StorageMorph", 1));

		ClientState.setSoundBase(preferences.getBoolean("SoundBase", false));
		ClientState.setWordBase(preferences.getBoolean("WordBase", false));
		ClientState.setMorphBase(preferences.getBoolean("MorphBase", false));

		ClientState.setShowLoadKeyboard(preferences.getBoolean("ShowLoadKeyboard", true));
	}

	public static synchronized void setLanguage(Language language) {
		ClientState.language = language;
	}

	public static synchronized void updateTitle(Start activity, String str, WidgetTitle title) {
		// Uses the activity's dictionary info and the current language code; the result replaces
		// titleText even when no break was inserted.
		str = insertLineBreak(activity, str, title.getView(), activity.getDictionary().getInfo(),
                ClientState.getLanguage().getCode());
		titleText = str;
	}

	/**
	 * Unsynchronized, like getCurrentWord and the screenWidth pair, so these take no class lock.
	 */
	public static void setCurrentWord(WordItem item) {
		currentWord = item;
	}

	public synchronized static void setClipboardText(String key) {
		clipboardText = key;
	}

	public synchronized static void setShowLoadKeyboard(boolean showKeyboard) {
		showLoadKeyboard = showKeyboard;
	}

	public synchronized static boolean isShowLoadKeyboard() {
		return showLoadKeyboard;
	}

	public synchronized static void setStorageSound(int storageSound) {
		ClientState.storageSound = storageSound;
	}

	public synchronized static boolean isBusy() {
		return busy;
	}

	public synchronized static void loadTextSize(Context context) {
		// 22 is used when no text_size preference has been saved.
		ClientState.setTextSize(PreferenceManager.getDefaultSharedPreferences(context).getInt("text_size", 22));
	}

	public synchronized static void setBusy(boolean busy) {
		ClientState.busy = busy;
	}

	public synchronized static void setStorageBase(int storageBase) {
		ClientState.storageBase = storageBase;
	}

	public synchronized static void setMorphBase(boolean morphBase) {
		ClientState.morphBase = morphBase;
	}

	public synchronized static boolean isMorphBase() {
		return morphBase;
	}

	public synchronized static void setSelectedPosition(int selectedPosition) {
		ClientState.selectedPosition = selectedPosition;
	}

	public synchronized static void setActive(boolean active) {
		ClientState.active = active;
	}

	public synchronized static boolean isActive() {
		return active;
	}

	public static void setScreenWidth(int screenWidth) {
		ClientState.screenWidth = screenWidth;
	}

	public synchronized static void setWordBase(boolean wordBase) {
		ClientState.wordBase = wordBase;
	}

	public synchronized static boolean isWordBase() {
		return wordBase;
	}

	public synchronized static void setFontSize(int fontSize) {
		ClientState.fontSize = fontSize;
	}

	public synchronized static void setSoundBase(boolean soundBase) {
		ClientState.soundBase = soundBase;
	}

	public synchronized static boolean isSoundBase() {
		return soundBase;
	}

	public synchronized static void setTextSize(int textSize) {
		ClientState.textSize = textSize;
	}

	public synchronized static void setSoundLoaded(boolean soundLoaded) {
		ClientState.soundLoaded = soundLoaded;
	}

	public synchronized static boolean isSoundLoaded() {
		return soundLoaded;
	}

	public synchronized static void setDictionaryLoaded(boolean dictionaryLoaded) {
		ClientState.dictionaryLoaded = dictionaryLoaded;
	}

	public synchronized static boolean isDictionaryLoaded() {
		return dictionaryLoaded;
	}

	public synchronized static void setWordListLoaded(boolean wordListLoaded) {
		ClientState.wordListLoaded = wordListLoaded;
	}

	public synchronized static boolean isWordListLoaded() {
		return wordListLoaded;
	}

	public synchronized static int getStorageMorph() {
		return storageMorph;
	}

	public synchronized static int getStorageSound() {
		return storageSound;
	}

	public synchronized static int getStorageBase() {
		return storageBase;
	}

	public synchronized static String getTitleText() {
		return titleText;
	}

	public synchronized static String getClipboardText() {
		return clipboardText;
	}

	public synchronized static int getSelectedPosition() {
		return selectedPosition;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static WordItem getCurrentWord() {
		return currentWord;
	}

	public synchronized static Language getLanguage() {
		return language;
	}

	public synchronized static int getFontSize() {
		return fontSize;
	}

	public synchronized static int getTextSize() {
		return textSize;
	}
}
