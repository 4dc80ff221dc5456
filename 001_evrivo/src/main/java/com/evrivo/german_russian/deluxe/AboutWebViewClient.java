/*
 * Opens each link followed on the about page through an ACTION_VIEW intent started from the about
 * activity, instead of loading it in the page.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AboutWebViewClient extends WebViewClient {
    final AboutActivity activity;

    AboutWebViewClient(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    // links of the about page open in the browser
    @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // Returning true tells the WebView the load is handled.
        return true;
    }
}
