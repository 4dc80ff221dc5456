package com.evrivo.german_russian.deluxe;

import android.app.Activity;

/**
 * State of the translation page shared by its listeners
 */
final class WindowTranslate {
    Activity activity;
    Launcher linkHandler;
    Translation translation;
    PageListener pageListener;

    /**
     * 1 shows tables as links, 2 renders them in place
     */
    int mode = 1;

    /**
     * Keys typed while a new page is loading are not sent back to the search
     */
    boolean locked;

    WindowTranslate(TranslateActivity activity) {
        this.activity = activity;
    }

    final void resetSearch() {
        ((TranslateActivity) activity).webView.clearMatches();
    }

    final void hideLoading() {
        ((TranslateActivity) activity).replaceMessage();
    }

    static void resetPage(WindowTranslate translate) {
        translate.locked = true;
    }

    static void onPageLoaded(WindowTranslate translate) {
        translate.locked = false;
    }

    interface PageListener {
        void onPageStart();

        void onPageFinish();
    }
}
