/*
 * Shows a translation page in a WebView. onCreate uses the type extra to choose how to ask the
 * launcher for the word, and the translation work later delivers HTML through showWord. A waiting
 * message is shown after a delay by scheduleMessage and hidden by replaceMessage, both through one
 * handler. The zoom scale is kept in PREFS_STATE. Without a licensed launcher, the screen closes
 * at once.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.evrivo.ui.ThemeActivity;

/**
 * Shows the translation of a word; started by Utils.openTranslation, Utils.openWordSearch and the info list
 */
public class TranslateActivity extends ThemeActivity {

	WebView webView;

	boolean menuEnabled = true;

	private View message;

	private Launcher launcher;

	private final Handler handler = new Handler();

	private final Runnable showMessage = new Runnable() {
		public void run() {
			message.setVisibility(View.VISIBLE);
		}
	};

	private final Runnable hideMessage = new Runnable() {
		public void run() {
			message.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate);

		webView = (WebView) findViewById(R.id.translate_web_view);
		message = findViewById(R.id.translate_message);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// A stored scale of 0, which is the default, leaves the WebView's own initial zoom; a
		// stored 1.5 sets 150 percent.
		float scale = getSharedPreferences("PREFS_STATE", Context.MODE_PRIVATE).getFloat("TranslationScale", 0);
		if (scale > 0) {
			webView.setInitialScale((int) (scale * 100));
		}

		launcher = ((EvriVoApplication) getApplication()).getLicensedLauncher(this);
		if (launcher == null) {
			finish();
			return;
		}

		WindowTranslate window = new WindowTranslate(this);
		// The launcher handles links from the page, and the window's listeners handle page, key
		// and long-click events.
		window.linkHandler = launcher;
		window.translation = new Translation(this);
		webView.setWebViewClient(new TranslateWebViewClient(window));
		webView.setOnKeyListener(new TranslateKeyListener(window));
		webView.setOnLongClickListener(new TranslateLongClickListener(window));

		// The screen is registered with the launcher before the request below is sent.
		launcher.setTranslateActivity(this);

		Intent intent = getIntent();
		// Type 100 sends a word with its dictionary and word ids, and type 102 sends a position.
		// Any other type, or a missing type (default 101), sends the WordItem extra.
		switch (intent.getIntExtra("type", 101)) {
			case 100:
				launcher.sendWordId(intent.getStringExtra("word"), intent.getIntExtra("dictId", -1), intent.getIntExtra("wordId", -1));
				break;
			case 102:
				launcher.sendPositionMessage(intent.getIntExtra("dictId", -1), intent.getIntExtra("wordId", -1));
				break;
			default:
				launcher.sendWordItem((WordItem) intent.getSerializableExtra("item"));
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// launcher is null when onCreate finished early, and then nothing is saved.
		if (launcher != null) {
			launcher.saveHistory();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending show so the message is not shown after the screen is gone; the
		// remaining cleanup is posted rather than run now.
		handler.removeCallbacks(showMessage);
		handler.post(new DestroyRunnable(this));
	}

	/**
	 * Shows the rendered page; called from the translation thread
	 */
	public final void showWord(final String html) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread because the WebView must be used there; the page is loaded
				// with a fixed base URL.
				webView.loadDataWithBaseURL("fake:/translation", html, "text/html", "utf-8", null);
			}
		});
	}

	/**
	 * Shows the waiting message after the delay
	 */
	public final void scheduleMessage(long delay) {
		// A new call replaces the pending show, so only the last delay counts.
		handler.removeCallbacks(showMessage);
		handler.postDelayed(showMessage, delay);
	}

	/**
	 * Removes the waiting message
	 */
	public final void replaceMessage() {
		handler.removeCallbacks(showMessage);
		// The hide is posted after the show is cancelled, so the message ends up hidden even if it
		// was already visible.
		handler.post(hideMessage);
	}

	/**
	 * Any activity can be passed because PREFS_STATE is the same preferences file app-wide; commit
	 * writes it at once.
	 */
	public final void saveScale(Activity activity, float scale) {
		activity.getSharedPreferences("PREFS_STATE", Context.MODE_PRIVATE).edit().putFloat("TranslationScale", scale).commit();
	}
}
