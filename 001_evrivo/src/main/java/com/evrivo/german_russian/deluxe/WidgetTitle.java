/*
 * Holds the title TextView, sets its text and hands the same view out.
 */
package com.evrivo.german_russian.deluxe;

import android.widget.TextView;

final class WidgetTitle {
	private final TextView view;

	WidgetTitle(TextView view) {
		this.view = view;
	}

	void setTitle(String title) {
		view.setText(title);
	}

	TextView getView() {
		return view;
	}
}
