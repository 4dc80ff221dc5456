/*
 * Builds the title, input, backspace and speak wrappers from Start's views in the constructor, so
 * Start must have its layout set first; the backspace button acts on the same EditText as the
 * input.
 */
package com.evrivo.german_russian.deluxe;

import android.widget.EditText;
import android.widget.TextView;

/**
 * The views of the main screen: title, search field, backspace and speak buttons.
 */
final class Widgets {
	private final WidgetTitle titleBar;
	private final WidgetInput input;
	private final WidgetBtnBackSpace clearButton;
	private final WidgetBtnSpeak speakButton;

	Widgets(Start start) {
		titleBar = new WidgetTitle((TextView) start.findViewById(R.id.title_bar));
		EditText editText = (EditText) start.findViewById(R.id.input);
		input = new WidgetInput(start, editText);
		clearButton = new WidgetBtnBackSpace(start.findViewById(R.id.btn_clear), editText);
		speakButton = new WidgetBtnSpeak(start, start.findViewById(R.id.btn_speak));
	}

	WidgetInput getInput() {
		return input;
	}

	WidgetBtnBackSpace getClearButton() {
		return clearButton;
	}

	WidgetTitle getTitleBar() {
		return titleBar;
	}

	Widgets getToolbar() {
		return this;
	}

	/** the buttons follow the current direction */
	void update() {
		speakButton.updateLanguages();
	}

	boolean isInitialized() {
		// Ready means the input wrapper holds an EditText.
		return input.getEditText() != null;
	}

	void release() {
		// Only the speak button has something to release here.
		speakButton.release();
	}
}
