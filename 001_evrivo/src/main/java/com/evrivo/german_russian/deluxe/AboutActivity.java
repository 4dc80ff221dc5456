/*
 * Shows an about page for the app in a WebView. onCreate sets the layout and title, enables
 * JavaScript with an AboutWebViewClient, and finishes the activity when the application gives no
 * licensed launcher. onResume rebuilds the whole HTML page in html and then loads it. The page
 * draws on the launcher's dictionary, its optional sound base and its morphology info. appendLink
 * writes into that same buffer, so it only serves the page being built.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrivo.engine.IDictionaryInfo;

import java.util.Locale;

public class AboutActivity extends Activity {

	private WebView webView;
	private StringBuffer html = new StringBuffer();

	private IDictionaryInfo info;
	private String dictName;
	private IDictionaryInfo secondaryInfo = null;
	private IDictionaryInfo extraInfo = null;
	private Launcher launcher;

	private void appendLink(String text) {
		if (text == null)
			text = "Not found Info";

		html.append("<a href=\"");
		if (text.startsWith("http")) {
			html.append(text);
		} else {
			html.append("http://").append(text);
		}
		html.append("\">");
		html.append(text);
		html.append("</a><BR><BR>");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_view);

		dictName = getString(R.string.app_name);

		TextView title = (TextView) findViewById(android.R.id.title);

		// The German alternate title needs both a device locale language of "de" and one of three
		// listed app names; anything else uses the About string.
		boolean deStyle = Locale.getDefault().getLanguage().equals("de");
		if ((dictName.equals("Langenscheidt") || dictName.equals("Mondadori") || dictName.equals("Berlitz")) && deStyle) {
			title.setText("Software-Info");
		} else {
			title.setText(getString(R.string.About));
		}

		webView = (WebView) findViewById(R.id.about_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AboutWebViewClient(this));

		// With no launcher the activity finishes, and the null check in onResume keeps it from
		// touching a dictionary.
		launcher = ((EvriVoApplication) getApplication()).getLicensedLauncher(this);
		if (launcher == null) {
			finish();
		}
    }

	@Override
	protected void onResume() {
		super.onResume();

		if (launcher != null) {
			// Some lookups below use this converted id, others the raw ClientState language code.
			int lang = Utils.getLanguageIdForBase(this, ClientState.getLanguage().getCode());

			Dictionary dictionary = launcher.getDictionary();
			info = dictionary.getInfo();

			// Reset to null when no usable sound base exists, so a value left from an earlier
			// resume is not shown.
			if (dictionary.sound != null && dictionary.sound.isAvailable())
				secondaryInfo = dictionary.sound.getCore().getInfo();
			else
				secondaryInfo = null;

			// A new buffer on each resume keeps the page from repeating content.
			html = new StringBuffer();

			html.append("<HTML><BODY>");
			html.append("<B><p align=\"center\">");
			String title = getString(R.string.About_title);
			// An empty About_title resource falls back to info text 0. For one app name that text
			// is formatted through About_title_default; for all others " for Android" is appended.
			if (TextUtils.isEmpty(title)) {
				title = info.getText(lang, 0);

				if (dictName.equals("Langenscheidt")) {
					title = getString(R.string.About_title_default, title);
				} else {
					title = title.concat(" for Android");
				}
			}

			html.append(title).append("</p></B>");

			// Stays -1 for app names without a picture; a picture is inlined as a base64 PNG data
			// URI.
			int icon = -1;
			if (dictName.equals("Langenscheidt")) icon = R.drawable.pic_langenscheidt;
			else if (dictName.equals("Berlitz")) icon = R.drawable.pic_berlitz;

			if (icon != -1) {
				Bitmap image = BitmapFactory.decodeResource(getResources(), icon);
				html.append("<div style=\"text-align: right\">");
				html.append("<img src=\"data:image/png;base64,");
				html.append(TranslationUtils.encodeToBase64(image));
				html.append("\"/></div>");
			}

			// If the package info lookup fails, the version line is left out and only the stack
			// trace is printed.
			try {
				html.append(getString(R.string.About_ustring, getPackageManager().getPackageInfo(getPackageName(), 0).versionName)).append("<BR>");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (dictionary.getFileVersion() != null)
				html.append(getString(R.string.About_dbstring, dictionary.getFileVersion())).append("<BR><BR>");

			// Checked in order. The package flag shows Str_full_dot in red. Otherwise an
			// unregistered install without the read-only lite flag shows the trial-expired text in
			// red. Otherwise the full-version text appears.
			if (Utils.getBooleanResource(this, R.bool.some_dicts_placed_in_package)) {
				html.append("<font color=\"#FF0000\">").append(getString(R.string.Str_full_dot)).append("<BR><BR></font>");
			} else if (!RegistrationHandler.getInstance(getApplicationContext()).isRegistered()
					&& !Utils.getBooleanResource(this, R.bool.read_only_wiley_en_ru_lite_version)) {

				html.append("<font color=\"#FF0000\">").append(getString(R.string.About_ustring_trial_version_expired)).append("<BR><BR></font>");
			} else {
				html.append(getString(R.string.About_ustring_full_version)).append("<BR><BR>");
			}

			html.append("</BODY></HTML>");

			String aboutDescription = getString(R.string.About_description);

			if (!aboutDescription.equals("")) {
				// '$' открывает и закрывает ссылку, текст между ними - адрес и подпись ссылки
				char[] form = new char[aboutDescription.length() + 1];
				aboutDescription.getChars(0, aboutDescription.length(), form, 0);
				// The copy ends with a 0 char that stops the loop below, so a 0 inside the string
				// would also end the scan there.
				form[aboutDescription.length()] = 0;
				String linkText = "";
				boolean link = false;
				for (int i = 0; form[i] != 0; i++) {
					if (form[i] == '$') {
						if (link) {
							html.append("\">");
							html.append(linkText);
							html.append("</a>");
							linkText = "";
							link = false;
							continue;
						}
						html.append("<a href=\"");
						html.append("http://");
						link = true;
						// Moves past the opening '$' so the character after it is handled in this
						// same pass.
						i++;
					}
					if (form[i] == '\n') {
						// Line breaks become <BR> and are never added to linkText.
						html.append("<BR>");
					} else {
						if (link) {
							linkText += form[i];
						}
						html.append("&#").append((int) form[i]).append(";");
					}
				}
				html.append("<BR><BR>");
			}

			html.append(getString(R.string.About_copyright, "Sample Vendor Ltd")).append("<BR>");

			html.append(getString(R.string.About_site_string)).append(" ");
			html.append("<a href=\"");
			String siteString = getString(R.string.About_site_string1);
			if (siteString.startsWith("http")) {
				html.append(siteString);
			} else {
				html.append("http://").append(siteString);
			}
			html.append("\">");
			html.append(getString(R.string.About_site_string1));
			html.append("</a><BR>");

			html.append(getString(R.string.About_email_string)).append(" ");
			String emailString = Utils.getBooleanResource(this, R.bool.is_language_interface_labbyyrus) ? getString(R.string.About_email_string1_labby) :
					getString(R.string.About_email_string1);
			appendLink(emailString);


			// For one app name the main info is info text 2 under the raw language code; all
			// others go through getInfoTextOrDefault with the converted id.
			String infoTextOrDefault = dictName.equals("Van Dale") ? info.getText(ClientState.getLanguage().getCode(),
                        2) : dictionary.getInfoTextOrDefault(lang);
			String aboutMainInfo = getString(R.string.About_main_info, infoTextOrDefault);
			html.append(aboutMainInfo).append("<BR>");

			String scanString = getString(R.string.About_scan_string, info.getNumberOfWords());
			html.append(scanString).append("<BR><BR>");

			String dictionaryName = info.getText(lang, 0);
			html.append(dictionaryName).append("<BR>");

			String dictionaryCopyright = info.getText(ClientState.getLanguage().getCode(),
                    9);
			html.append(getString(R.string.About_main_info_copyright, dictionaryCopyright)).append("<BR>");

			appendLink(info.getText(ClientState.getLanguage().getCode(),
                    10));

			// This block appears only when a sound base was found available above; its name comes
			// from About_name_for_audio_data unless that resource is empty.
			if (null != secondaryInfo) {
				String secondName = getString(R.string.About_name_for_audio_data);
				if (TextUtils.isEmpty(secondName)) {
					secondName = secondaryInfo.getText(ClientState.getLanguage().getCode(),
                            0);
				}
				html.append(secondName).append("<BR>");

				String secondaryCopyright = secondaryInfo.getText(ClientState.getLanguage().getCode(),
                        9);
				String secondaryDictionaryCopy = getString(R.string.About_main_info_copyright, secondaryCopyright);
				html.append(secondaryDictionaryCopy).
						append("<BR>");
				html.append(getString(R.string.About_scan_string_for_audio_file, secondaryInfo.getNumberOfWords())).append("<BR><BR>");
			}

			extraInfo = dictionary.getMorphoInfo();
			// The morphology block also requires ClientState.isActive(), not only the presence of
			// morpho info.
			if (ClientState.isActive() && extraInfo != null) {
				String extraDicTitle = Utils.getDictionaryLabel(this, extraInfo);
				html.append(extraDicTitle).append("<BR>");
				String extraDicCopy = getString(R.string.About_main_info_copyright, extraInfo.getText(ClientState.getLanguage().getCode(),
                        9));
				html.append(extraDicCopy).append("<BR>");

				appendLink(extraInfo.getText(ClientState.getLanguage().getCode(),
                        10));
			}

			webView.loadDataWithBaseURL("file:///", html.toString(), "text/html", "UTF-8", null);
		}
	}

}
