/*
 * Holds the three key fields of the registration dialog and their last entered text in static
 * state, so the text survives the dialog being built again until reset clears it. onRegister joins
 * the trimmed fields into one serial, hands it to Utils as a registration result and shows an
 * error when the shared handler still reports unregistered.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class WindowRegister {
    static EditText[] editTexts;
    private static String[] input = new String[3];

    private WindowRegister() {
    }

    static void initView(View dialogView, Activity activity) {
        editTexts = new EditText[] {
                (EditText) dialogView.findViewById(R.id.key_edit),
                (EditText) dialogView.findViewById(R.id.key_edit2),
                (EditText) dialogView.findViewById(R.id.key_edit3)
        };
        // Starts at 1, so the first field is not refilled here; its saved text is read through
        // getInputText.
        for (int i = 1; i < editTexts.length; i++) {
            if (input[i] != null) {
                editTexts[i].setText(input[i]);
            }
        }
    }

    static CharSequence getInputText(Activity activity) {
        return input[0] != null ? input[0] : "";
    }

    // the watchers come after the saved text is set, so restoring it does not move the focus
    static void afterViewSetup() {
        editTexts[0].addTextChangedListener(new RegisterFocusNext1Watcher());
        editTexts[1].addTextChangedListener(new RegisterFocusNext2Watcher());
    }

    static void reset() {
        input = new String[3];
    }

    static void onRegister(DialogUtils utils) {
        StringBuilder sn = new StringBuilder();
        for (int i = 0; i < editTexts.length; i++) {
            // The text is saved before the check, so a failed attempt keeps it for the rebuilt
            // dialog.
            input[i] = editTexts[i].getText().toString().trim();
            sn.append(input[i]);
        }
        Intent data = new Intent();
        data.putExtra("sn", sn.toString());
        data.putExtra("type", 0);
        Utils.handleRegistrationResult(utils.activity, 251, data);
        // Success is judged only by the shared registration flag after the call.
        if (!RegistrationHandler.getInstance(utils.activity.getApplicationContext()).isRegistered()) {
            utils.showErrorDialog();
        }
    }

    static void onOk() {
        reset();
    }
}
