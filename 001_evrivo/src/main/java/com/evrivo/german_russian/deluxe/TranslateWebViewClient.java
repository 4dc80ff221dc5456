/*
 * WebView client for the translate window that reports page start and finish to an optional
 * listener and routes link clicks by URI scheme. When the translation page finishes loading, the
 * current word is rendered in mode 0 and the window is told the page has loaded. Links with the
 * dict, link and info schemes go to the link handler, sound links play a sound, image and table
 * links open WebImage, and mailto and http links are handled outside the page. Unknown schemes
 * return false, so the WebView loads them itself.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.List;

final class TranslateWebViewClient extends WebViewClient {
    final WindowTranslate translate;

    TranslateWebViewClient(WindowTranslate instance) {
        translate = instance;
    }

    /**
     * Resets search and page state and applies the current mode before asking the link handler for
     * the word, so the new page starts from a clean state.
     */
    private void openPage(String uri, boolean recurse, int dictId, String historyLabel) {
        translate.resetSearch();
        translate.translation.setMode(translate.mode);
        WindowTranslate.resetPage(translate);
        translate.linkHandler.sendWordToDictionary(uri, dictId, recurse, historyLabel);
    }

    @Override public final void onPageFinished(WebView view, String url) {
        // Only the internal translation page causes rendering; other URLs that finish loading are
        // ignored.
        if (url.startsWith("fake:/translation")) {
            if (translate.pageListener != null)
                translate.pageListener.onPageFinish();

            WordItem word = ClientState.getCurrentWord();

            if (word != null && translate.mode == 0)
                translate.translation.renderWord(word);

            WindowTranslate.onPageLoaded(translate);
        }
    }

    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (translate.pageListener != null)
            translate.pageListener.onPageStart();
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Casts the window's activity to TranslateActivity and saves the current zoom before any
        // navigation.
        TranslateActivity activity = (TranslateActivity) translate.activity;
        activity.saveScale(translate.activity, view.getScale());

        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();
        // Table links keep the loading indicator visible.
        if (!scheme.equals("table"))
            translate.hideLoading();
        List seg = uri.getPathSegments();
        int dictId = 0;

        try {
            // The first path segment picks the dictionary when it is numeric, so a path of /3
            // gives 3. A missing or non-numeric segment leaves dictId at 0.
            dictId = Integer.parseInt((String) seg.get(0));
        } catch (Exception e) {}

        if (scheme.equals("dict")) {
            String lang = uri.getQueryParameter("lang");
            // recurse is true only when lang is exactly "1": "01" passes the numeric check but
            // fails the string comparison, and a non-numeric lang throws NumberFormatException.
            boolean recurse = (lang != null && Integer.valueOf(lang) == 1) ? lang.equals(String.valueOf(1)) : false;
            openPage(URLDecoder.decode(uri.getFragment()), recurse, dictId, null);
        } else if (scheme.equals("sound")) {
            String id = uri.getQueryParameter("id");
            // A missing or non-numeric id makes Integer.valueOf throw.
            int soundId = Integer.valueOf(id);
            translate.linkHandler.playSound(dictId, soundId, null);
        } else if (scheme.equals("link")) {
            String label = uri.getQueryParameter("label");
            openPage(URLDecoder.decode(uri.getFragment()), false, dictId, label);
        } else if (scheme.equals("info")) {
            String label = uri.getQueryParameter("label");
            // Info links reset the page but, unlike openPage, leave the search and mode as they
            // are.
            WindowTranslate.resetPage(translate);
            translate.linkHandler.sendLink(dictId, URLDecoder.decode(uri.getFragment()), label);
        } else if (scheme.equals("image")) {
            Intent intent = new Intent(translate.activity, WebImage.class);
            intent.putExtra("tag", "img");
            Uri.Builder b = new Uri.Builder ();
            b.scheme ("http");
            b.encodedAuthority(uri.getAuthority());
            b.encodedPath (uri.getPath());
            Uri imgUri = b.build();
            intent.putExtra("url", imgUri.toString());
            translate.activity.startActivity(intent);
        } else if (scheme.equals("table")) {
            Intent intent = new Intent(translate.activity, WebImage.class);
            intent.putExtra("tag", "table");
            // substring(1) removes the leading slash, so the rest of the path is passed as the
            // table URL.
            String link = uri.getPath().substring(1);
            intent.putExtra("url", link);
            translate.activity.startActivity(intent);
        } else if (scheme.equals("mailto")) {
            translate.activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        } else if (scheme.equals("http")) {
            // An authority of Registration opens the search dialog instead of a web page; any
            // other http URL is decoded and opened through WindowBuy.
            if (uri.getAuthority().equals("Registration")) {
                DialogUtils utils = DialogUtils.getInstance();
                utils.attach(translate.activity);
                utils.showSearchDialog();
            } else {
                WindowBuy.openUrl(translate.activity, URLDecoder.decode(url));
            }
        } else {
            // For unhandled schemes the WebView loads the URL itself.
            return false;
        }

        return true;
    }
}
