package com.evrivo.german_russian.deluxe;

import android.view.View;

/**
 * The backspace button: a click deletes a character of the search field, a long click clears it.
 */
final class WidgetBtnBackSpace {
	private final View view;
	final View keyTarget;
	final View focusTarget;
	View.OnLongClickListener longClickListener;

	WidgetBtnBackSpace(View view, View target) {
		this.view = view;
		keyTarget = target;
		focusTarget = target;
		view.setOnClickListener(new BackspaceClickListener(this));
		view.setOnLongClickListener(new BackspaceLongClickListener(this));
	}

	View getView() {
		return view;
	}

	void setLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/** the field must have the focus so that the deletion is searched */
	void beforeDelete() {
		focusTarget.requestFocus();
	}
}
