/*
 * Screen with install and later buttons. Either button finishes with RESULT_OK and a
 * showMessageVirtualKeyboard extra that is true unless the don't-ask box is ticked. Install first
 * asks the system to view the keyboard's market page.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Offers to install the EvriVo soft keyboard; the result tells whether to ask again.
 */
public class IncomingMessageDialog extends Activity implements View.OnClickListener {
	private CheckBox dontAsk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_message);
		dontAsk = (CheckBox) findViewById(R.id.keyboard_dont_ask);
		findViewById(R.id.keyboard_install).setOnClickListener(this);
		findViewById(R.id.keyboard_later).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.keyboard_install) {
			try {
				// When no app can handle the market link, the exception is only logged and the
				// result is still returned.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.evrivo.ime.softkeyboard")));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent data = new Intent();
		data.putExtra("showMessageVirtualKeyboard", !dontAsk.isChecked());
		setResult(RESULT_OK, data);
		finish();
	}
}
