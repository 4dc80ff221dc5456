/*
 * VisibilityCallback that toggles the translate activity's menuEnabled flag, with hide turning it
 * off and show turning it on, and changes nothing else.
 */
package com.evrivo.german_russian.deluxe;

final class TranslateVisibilityListener implements VisibilityCallback {
    final TranslateActivity activity;

    TranslateVisibilityListener(final TranslateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void hide() {
        activity.menuEnabled = false;
    }

    @Override
    public final void show() {
        activity.menuEnabled = true;
    }
}
