/*
 * Wraps the search EditText. The constructor hooks a text watcher, a focus listener and a key
 * listener, and each one is handed this wrapper so it can reach the field, the Start activity and
 * the backPressed flag, which only reset() clears here.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The search field: typing searches the list, Enter opens the word, Back leaves.
 */
final class WidgetInput {
	final Start start;
	final EditText editText;
	boolean backPressed;

	WidgetInput(Start start, EditText editText) {
		this.start = start;
		this.editText = editText;
		editText.addTextChangedListener(new InputTextWatcher(this));
		editText.setOnFocusChangeListener(new InputFocusListener(this));
		editText.setOnKeyListener(new InputKeyListener(this));
	}

	EditText getEditText() {
		return editText;
	}

	void setText(String text) {
		editText.setText(text);
	}

	void reset() {
		backPressed = false;
	}

	/** gives the search field the focus */
	void focus() {
		editText.requestFocus();
	}

	void onFocusLost() {
		// Hides the soft keyboard through the input method service, using the field's window
		// token; flags 0 ask for no special hide mode.
		InputMethodManager imm = (InputMethodManager) start.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
