/*
 * Click handler that starts speech recognition on the speak widget it was built with; the clicked
 * view is ignored.
 */
package com.evrivo.german_russian.deluxe;

import android.view.View;

final class SpeakClickListener implements View.OnClickListener {
    final WidgetBtnSpeak speak;

    SpeakClickListener(final WidgetBtnSpeak widgetBtnSpeak) {
        this.speak = widgetBtnSpeak;
    }

    @Override
    public final void onClick(final View v) {
        speak.startRecognition();
    }
}
