package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;

/**
 * Shows an image ("img": its url) or a table ("table": its id in the current page) of an article
 */
public class WebImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_image);

		WebView webView = (WebView) findViewById(R.id.web_image_view);
		webView.getSettings().setBuiltInZoomControls(true);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// For "table", "url" holds a table id rendered by the launcher's builder. Otherwise "url"
		// is loaded as a page.
		if ("table".equals(intent.getStringExtra("tag"))) {
			// Throws ClassCastException if the launcher's builder is not an HtmlBuilder.
			HtmlBuilder builder = (HtmlBuilder) ((EvriVoApplication) getApplication()).getLauncher().getBuilder();
			webView.loadDataWithBaseURL("fake:/table", builder.renderTable(url), "text/html", "utf-8", null);
		} else {
			webView.loadUrl(url);
		}
	}
}
