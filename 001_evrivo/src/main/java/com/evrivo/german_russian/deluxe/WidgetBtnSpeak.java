/*
 * Shows the speak button only when some activity handles speech recognition and, once the
 * recognizer's languages are known, only when they include the current source language. The
 * languages are requested by an ordered broadcast while the static list is still null, and the
 * list is shared by all buttons; until it arrives the button stays visible. A click starts
 * recognition in the source language, with the result delivered to Start.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice search button, shown when a speech recognizer is there for the search language.
 */
final class WidgetBtnSpeak {
	/** languages of the recognizer (iso codes), null while unknown */
	static List<String> languages;

	private final Start start;
	private final View view;
	private final boolean available;
	private final LanguageMessageHandler handler;

	WidgetBtnSpeak(Start start, View view) {
		this.start = start;
		this.view = view;
		handler = new LanguageMessageHandler(this);
		view.setOnClickListener(new SpeakClickListener(this));
		available = !start.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
		updateLanguages();
		// The receiver gets the handler so the reply can be passed back to this button.
		if (available && languages == null) {
			Intent details = RecognizerIntent.getVoiceDetailsIntent(start);
			if (details != null) {
				start.sendOrderedBroadcast(details, null,
						new LanguageBroadcastReceiver(this, RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, handler),
						null, Activity.RESULT_OK, null, null);
			}
		}
	}

	static List<String> parseLanguages(ArrayList<String> tags) {
		List<String> result = new ArrayList<String>();
		for (String tag : tags) {
			int dash = tag.indexOf('-');
			// Keeps the part before the first dash, lower-cased, e.g. "de-DE" gives "de", so it
			// can be compared with the direction's iso code in updateLanguages.
			result.add((dash < 0 ? tag : tag.substring(0, dash)).toLowerCase());
		}
		return result;
	}

	private String getLanguage() {
		return start.getDirection().getFrom().getIsoCode();
	}

	void updateLanguages() {
		boolean visible = available && (languages == null || languages.contains(getLanguage()));
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void startRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getLanguage());
		start.startActivityForResult(intent, Start.REQUSET_SCANNER);
	}

	void release() {
		// Removes each pending message and callback of the language handler.
		handler.removeCallbacksAndMessages(null);
	}
}
