/*
 * Keeps one shared helper that builds and shows a search dialog and an error dialog over whichever
 * activity was last attached. Callers normally go through show, which first attaches the activity,
 * storing it and creating a layout inflater from it, and then builds the search dialog. Attach
 * must run before either dialog method, since both use the inflater and the activity. The search
 * dialog chooses its layout from the display rotation, passes the view through WindowRegister
 * setup with the saved input text, and hands this helper to each of its three button listeners.
 * refresh resets WindowRegister, dismisses the current search dialog and builds a fresh one.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class DialogUtils {
    /**
     * Created on the first call of getInstance and kept for the life of the class.
     */
    private static DialogUtils instance = null;
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Only the search dialog is kept here; the error dialog is a local, so isShowing and refresh
     * see only the search dialog.
     */
    private AlertDialog dialog;
    private View searchView;
    private EditText editText;
    private View errorView;

    private DialogUtils() {
        // forbid to create new objects
    }

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public static void show(Activity c) {
        DialogUtils instance = DialogUtils.getInstance();
        instance.attach(c);
        instance.showSearchDialog();
    }

    public final void attach(Activity c) {
        activity = c;
        inflater = LayoutInflater.from(c);
    }

    public final void showSearchDialog() {
        // Rotation 90 picks the search layout; every other rotation (0, 180 or 270) picks
        // hw_search.
        if (Surface.ROTATION_90 == ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getOrientation()) {
            searchView = inflater.inflate(R.layout.search, null);
        } else {
            searchView = inflater.inflate(R.layout.hw_search, null);
        }
        // The view goes through WindowRegister.initView before the text field is filled, and
        // afterViewSetup runs only after the saved input text has been set.
        WindowRegister.initView(searchView, activity);

        editText = (EditText) searchView.findViewById(R.id.key_edit);
        editText.setText(WindowRegister.getInputText(activity));

        WindowRegister.afterViewSetup();

        // Positive goes to RegisterDialogActionListener, negative to RegisterDialogOkListener and
        // neutral to BuyDialogClickListener; each is given this helper.
        dialog = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.dialog_search_title).setView(searchView)
                .setPositiveButton(R.string.dialog_search_ok,
                        new RegisterDialogActionListener(this))
                .setNegativeButton(R.string.dialog_search_cancel,
                        new RegisterDialogOkListener(this))
                .setNeutralButton(
                        R.string.dialog_search_buy,
                        new BuyDialogClickListener(this)).create();

        dialog.show();
    }

    public final void showErrorDialog() {
        errorView = inflater.inflate(R.layout.simple_info, null);
        ((TextView) errorView.findViewById(R.id.info_id))
                .setTextColor(Color.RED);

        // Built and shown without being stored in the dialog field, so refresh and isShowing do
        // not act on it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_error_title).setView(errorView)
                .setPositiveButton(R.string.dialog_error_ok,
                        new ErrorDialogRetryListener(this))
                .setNegativeButton(R.string.dialog_error_cancel,
                        new ErrorDialogCancelListener(this)).create();

        dialog.show();
    }

    public final Activity getActivity() {
        return activity;
    }

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * WindowRegister is reset before the old dialog is dismissed and a new one is inflated, so the
     * new dialog's setup runs against the reset state.
     */
    public final void refresh() {
        WindowRegister.reset();
        if (dialog != null) {
            dialog.dismiss();
        }
        showSearchDialog();
    }
}
