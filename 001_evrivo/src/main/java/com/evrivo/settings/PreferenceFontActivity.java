/*
 * Lets the user set two sizes with seek bars, previews each change live, and saves both values
 * when the screen pauses. On create, the stored values (defaults 124 and 22) become bar positions.
 * While the user drags, onProgressChanged turns the position back into a size and redraws either
 * an HTML preview in a WebView or a plain sample label. onPause writes both sizes to the default
 * shared preferences and passes them to ClientState. The offsets 50 and 12 must stay the same in
 * onCreate, onProgressChanged and onPause, because each bar holds only the size minus its offset.
 */
package com.evrivo.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrivo.german_russian.deluxe.ClientState;
import com.evrivo.german_russian.deluxe.R;
import com.evrivo.ui.ThemeActivity;

public class PreferenceFontActivity extends ThemeActivity implements SeekBar.OnSeekBarChangeListener {
	private WebView previewView;
	private TextView sampleText;
	private SeekBar textSeekBar;
	private SeekBar fontSeekBar;
	
	private int fontSize;
	private int textSize;
	
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.font_prefs_title);
		setContentView(R.layout.font_control);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		fontSize = prefs.getInt("font_size", 124);
		textSize = prefs.getInt("text_size", 22);

        fontSeekBar = (SeekBar) findViewById(R.id.seekBarFont);                
        // A position of 0..220 plus 50 gives a stored size of 50..270 percent, so the default 124
        // sits at position 74.
        fontSeekBar.setMax(220);
        fontSeekBar.setProgress(fontSize - 50);
        fontSeekBar.setVisibility(View.VISIBLE);
        
        textSeekBar = (SeekBar) findViewById(R.id.seekBarText);        
        // A position of 0..18 plus 12 gives a text size of 12..30, so the default 22 sits at
        // position 10.
        textSeekBar.setMax(18);
        textSeekBar.setProgress(textSize - 12);
        textSeekBar.setVisibility(View.VISIBLE);
        
        previewView = (WebView) findViewById(R.id.fontPreviewWebView);
        sampleText = (TextView) findViewById(R.id.sampleText);

        // The listeners are attached after setProgress, so setting the starting positions triggers
        // no redraw; both previews are drawn explicitly below.
        fontSeekBar.setOnSeekBarChangeListener(this);
        textSeekBar.setOnSeekBarChangeListener(this);
        
        loadPreview(fontSize);
        setSampleTextSize(textSize);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The sizes are read from the bar positions rather than the fields, because the fields
		// still hold the values loaded in onCreate.
		SharedPreferences.Editor fontEditor = prefs.edit();
		int newFontSize = fontSeekBar.getProgress() + 50;
		fontEditor.putInt("font_size", newFontSize);
		fontEditor.commit();
		ClientState.setFontSize(newFontSize);

        SharedPreferences.Editor textEditor = prefs.edit();
        int newTextSize = textSeekBar.getProgress() + 12;
        textEditor.putInt("text_size", newTextSize);
        textEditor.commit();
        ClientState.setTextSize(newTextSize);
	}
	
	/**
	 * The size is applied as a CSS percentage to the H1, P and PS rules, each coloured from a
	 * string resource, and the whole page is reloaded on every change.
	 */
	private void loadPreview(int fontSize) {
		StringBuilder sb = new StringBuilder();
		
		Resources res = getResources();
		// Turning off WebKit text-size adjustment stops the engine from rescaling the text, so the
		// preview shows only the chosen percentage.
		sb.append("<html><head><style>html{-webkit-text-size-adjust: none;}");
		sb.append("H1 {")
			.append("\n font-size: ").append(fontSize).append("%;")
            .append("color: ").append(res.getString(R.string.word_color))
			.append(";\n}");
		sb.append("P {")
			.append("\n font-size: ").append(fontSize).append("%;")
            .append("color: ").append(res.getString(R.string.article_color))
			.append(";\n}");
		sb.append("PS {")
            .append("\n font-size: ").append(fontSize).append("%;")
            .append("color: ").append(res.getString(R.string.example_color))
            .append(";font-style:italic;")
            .append("\n}");

		sb.append("</style></head>");
		
		sb.append("<body>");
		sb.append("<h1>").append(res.getString(R.string.sample_word)).append("</h1>");
		sb.append("<p>").append(res.getString(R.string.sample_gram)).append("</p>");
		sb.append("<PS>").append(res.getString(R.string.sample_example)).append("</PS>");
		sb.append("</body></html>");

		previewView.loadDataWithBaseURL("fake:/translation", sb.toString(), "text/html", "UTF-8", null);
	}

    private void setSampleTextSize(int textSize) {
        sampleText.setTextSize(textSize);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener, so the view id decides which preview to refresh; for
        // example, the text bar at position 6 sets the label to size 18.
        switch (seekBar.getId()) {
            case R.id.seekBarText:
                setSampleTextSize(progress + 12);
                break;
            case R.id.seekBarFont:
                loadPreview(progress + 50);
               break;
            default:
                break;
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Unneeded
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Unneeded
	}
	
}
