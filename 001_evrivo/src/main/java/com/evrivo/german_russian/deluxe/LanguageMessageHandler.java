/*
 * Handler that takes the "lang" string list from a message, parses it into WidgetBtnSpeak's static
 * languages field, and then asks the speaker to refresh its languages.
 */
package com.evrivo.german_russian.deluxe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class LanguageMessageHandler extends Handler {
    final WidgetBtnSpeak speaker;

    LanguageMessageHandler(WidgetBtnSpeak instance) {
        speaker = instance;
    }

    @Override public final void handleMessage(final Message msg) {
        super.handleMessage(msg);

        Bundle data = msg.getData();
        if (data != null) {
            ArrayList<String> languages = data.getStringArrayList("lang");

            // A missing list keeps the previous static value, but updateLanguages still runs
            // below.
            if (languages != null) {
                WidgetBtnSpeak.languages = WidgetBtnSpeak.parseLanguages(languages);
            }
        }
        speaker.updateLanguages();
    }
}
