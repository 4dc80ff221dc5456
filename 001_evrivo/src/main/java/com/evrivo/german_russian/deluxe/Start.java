/*
 * Runs the main dictionary search screen: it starts dictionary loading through the launcher, then
 * keeps an input field, a word list and shared ClientState (clipboard text, selected position,
 * current word) in step. Typed text and list events are turned into Message objects for one
 * handler, and searchWord posts code 5 at once and code 4 after 300 ms, dropping earlier pending
 * ones so quick typing collapses into a single delayed refresh. Incoming intents, the clipboard
 * and results from child screens (language packs, speech input, preferences, keyboard prompt,
 * history, fuzzy search, registration) all feed back into restoreSearch, refreshView or
 * startLoading. State is written to two preference files on pause whenever the dictionary is
 * loaded.
 */
package com.evrivo.german_russian.deluxe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evrivo.engine.IDictionary2;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;
import com.evrivo.german_russian.deluxe.translation.builder.WrongBuilder;
import com.evrivo.settings.PreferenceBaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the list's click, long-click and selection listener, so list events arrive
 * here and are forwarded to the message handler with the item position.
 */
public class Start extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener, IRegisterSucces
{
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these, and also on
	 * the bare code 201, which shares the history and fuzzy-search branch.
	 */
	private final static int REQURES_COST = 100;
	private final static int REQUSET_LOADBASE = 1;
	private static final int REQUSET_FUZZYSEARCH = 203;
	final static int REQUSET_SCANNER = 2;
	private static final int REQUSET_KEYBORDLOAD = 3;
	public final static int REQUSET_PREFERENCE = 204;
	private static final int REQURES_HISTORY = 202;

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	final static int DIALOG_CHOOCE_SPEACH = 2;
	final static int DIALOG_ADD_CARD = 3;
	final static int DIALOG_FLASH = 4;
	final static int DIALOG_WORDLIST = 5;

	/**
	 * Ids for menu items added in code; onOptionsItemSelected handles NEW_OPTINS_REG and
	 * NEW_OPTINS_BUY in the same cases as the inflated registration and purchase items.
	 */
	private static final int NEW_OPTINS_BUY = 1002;
	private static final int NEW_OPTINS_ABOUT = 1003;
	private static final int NEW_OPTINS_MARKET = 1005;
	private static final int NEW_OPTINS_REG = 1001;
	private static final int NEW_OPTINS_WORDLIST = 1000;
	public static final int NEW_OPTINS_FUZZY_SEARCH = 1004;
	public static final int NEW_OPTINS_PREFERENCE = 1006;

	/**
	 * Static, so it outlives this activity instance; set after the keyboard prompt returns so the
	 * next startLoading goes straight to ActivationTask, and cleared again by startLoading and
	 * onCreate.
	 */
	private static boolean skipKeyboardPrompt = false;

	Widgets widgets;
	boolean hasFlashApp;
	private ClipboardManager clipboardManager;
	WordItemAdapter adapter;

	/**
	 * Filled from a speech result in onActivityResult and read by onCreateDialog to build the
	 * choice list.
	 */
	ArrayList speechResults;
	/**
	 * Set in onCreate by comparing the base name resource with one fixed value; when true, no
	 * long-click listener is installed and the other-options menu group is hidden.
	 */
	boolean disableExtras;
	public boolean isLoading = false;
	boolean backPressed = false;

	/**
	 * The word goes through URLEncoder and then through the builder's own fragment encoding, so
	 * the fragment holds it encoded twice; the base number travels as the id query parameter.
	 */
	public static Uri buildSoundUri(int id, int base, String word)
	{
		Uri.Builder b = new Uri.Builder();
		b.scheme("sound");
		b.appendPath(String.valueOf(id));
		b.appendQueryParameter("id", String.valueOf(base));
		b.fragment(URLEncoder.encode(word));
		return b.build();
	}

	/**
	 * Any ".trial" in the package name becomes ".noreg", so the search targets that package; a
	 * name without it is used unchanged.
	 */
	public static Uri buildMarketSearchUri(Context context)
	{
		String packageName = context.getPackageName();
		packageName = packageName.replace(".trial", ".noreg");
		return Uri.parse("http://market.android.com/search?q=pname:" + packageName);
	}

	/**
	 * Packs a list item's dictionary id as the path, its index and filter state as query
	 * parameters, and its encoded word as the fragment.
	 */
	public static Uri buildDictUri(WordItem item)
	{
		Uri.Builder b = new Uri.Builder();
		b.scheme("dict");
		b.appendPath(String.valueOf(item.getDictId()));
		b.appendQueryParameter("id", String.valueOf(item.getIndex()));
		b.appendQueryParameter("state", String.valueOf(item.getFilterState()));
		b.fragment(URLEncoder.encode(item.getWord()));
		return b.build();
	}

	public static Uri buildUri(String scheme, int id, int base)
	{
		Uri.Builder b = new Uri.Builder();
		b.scheme(scheme);
		b.appendPath(String.valueOf(id));
		b.appendQueryParameter("id", String.valueOf(base));

		return b.build();
	}

	/**
	 * Returns null for a null or blank word, so callers must be ready for no URI.
	 */
	public static Uri buildLabeledUri(String scheme, int id, String label, String word)
	{
		if (word == null || word.trim().length() == 0) return null;

		Uri.Builder b = new Uri.Builder();
		b.scheme(scheme);
		b.appendPath(String.valueOf(id));
		b.appendQueryParameter("label", label);
		b.fragment(URLEncoder.encode(word));
		return b.build();
	}

	/**
	 * Every message built by createMessage and createWordMessage is sent to this handler, which is
	 * given this activity.
	 */
	private Handler messageHandler = new ActivityMessageHandler(this);

	/**
	 * Reads this package's flags; any exception leaves the result false, and onCreate finishes the
	 * activity when it is true.
	 */
	private boolean isDebuggable()
	{
		boolean debuggable = false;

		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			debuggable = (0 != (pinfo.applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		}
		catch (Exception e)
		{

		}
		return debuggable;
	}

	private DialogInterface.OnClickListener dialogClickListener = new WordListClickListener(
			this);

	/**
	 * Stores the list position in the message's data under "position"; used with code 10 for
	 * clicks and code 9 for selection.
	 */
	@Override
	final Message createMessage(int what, int position)
	{
		Message m = Message.obtain(messageHandler, what);
		m.getData().putInt("position", position);
		return m;
	}

	/**
	 * Same as createMessage but carries a word under "word"; codes 4 and 5 are built here.
	 */
	private Message createWordMessage(int id, String word)
	{
		Message m = Message.obtain(messageHandler, id);
		Bundle b = m.getData();
		b.putString("word", word);
		return m;
	}

	private View.OnKeyListener keyListener = new ListKeyListener(this);

	/**
	 * Dispatches on the action. The app's own action opens the registration dialog when "reg" is
	 * set; otherwise element 0 of the "dict" array is the search text and element 1 a URI whose
	 * last path segment is parsed as an int. A view intent takes the decoded first path segment
	 * and the last one, and any other intent tries the clipboard first, falling back to the stored
	 * search.
	 */
	private void handleIntent(Intent intent)
	{
		if("com.evrivo.german_russian.deluxe".equals(intent.getAction()))
		{
			String[] uris = intent.getStringArrayExtra("dict");
			if (intent.getBooleanExtra("reg", false))
			{
				DialogUtils.show(this);
				return;
			}
			if (uris != null)
			{
				// For a URI built by buildUri with id 12, the last path segment is "12", which
				// becomes the second argument.
				Uri uri = Uri.parse(uris[1]);
				Utils.openWordSearch(this, uris[0], Integer.parseInt(uri.getLastPathSegment()));
			}
			else
				restoreSearch(true);
		}
		else if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			Utils.openWordSearch(this, Uri.decode(uri.getPathSegments().get(0)), Integer.parseInt(uri.getLastPathSegment()));
		}
		else
		{
			if (clipboardManager == null)
				clipboardManager = new ClipboardManager(this);

			if (!clipboardManager.translateClipboard(getDictionary()))
			{
				restoreSearch(true);
			}
		}
		// Replaces the handled intent with an empty one so a later getIntent, as in startLoading
		// or initView, does not replay it.
		setIntent(new Intent());
	}

	// Shows the word of the highlighted list item unless the user is typing
	void showSelectedItem(int position)
	{
		// Skipped while the user is in the input field or on the clear button, so moving through
		// the list does not overwrite typed text.
		if (!widgets.getInput().getEditText().hasFocus() && !widgets.getClearButton().getView().hasFocus())
		{
			// The raw word is stored as shared search text, but the field shows the dictionary's
			// normalized form.
			ClientState.setClipboardText(((WordItem) adapter.getItem(position)).getWord());
			widgets.getInput().setText(getDictionary().normalizeString(ClientState.getClipboardText()));
		}
	}

	/**
	 * Synchronized on the activity, the same lock used by getDirection, refreshAdapter and
	 * clearSearch.
	 */
	final synchronized Dictionary getDictionary()
	{
		return launcher.getDictionary();
	}

	/**
	 * reset true (after preferences) reapplies the theme and rebuilds the screen from stored
	 * state; reset false handles the launching intent and shows the accept dialog. Widgets and
	 * adapter are created anew on each call, so earlier references to them go stale.
	 */
	void initView(boolean reset)
	{
		if (reset)
		{
			ThemeManager.applyTheme(this);
		}
		setContentView(R.layout.start);
		widgets = new Widgets(this);
		adapter = new StartInputAdapter(this, getApplicationContext());

		final WidgetInput input = widgets.getInput();
		final EditText text = input.getEditText();
		widgets.getClearButton().setLongClickListener(new ClearTextLongClickListener(this,text));
		Dictionary dictionary = getDictionary();

		setListAdapter(adapter);
		// The language id picks which info text becomes the title.
		final int languageId = Utils.getLanguageIdForBase(this,
				ClientState.getLanguage().getCode());
		ClientState.updateTitle(this, dictionary.getInfoText(languageId),
				widgets.getTitleBar());
		widgets.getTitleBar().setTitle(ClientState.getTitleText());
		ClientState.setCurrentWord(null);
		getListView().setOnItemSelectedListener(this);
		getListView().setOnKeyListener(keyListener);
		getListView().setOnItemClickListener(this);
		if (!disableExtras)
			getListView().setOnItemLongClickListener(this);

		// Only the first build consumes the launching intent; a rebuild refreshes from ClientState
		// instead.
		if (!reset)
		{
			handleIntent(getIntent());
			Mobile.showAcceptDialog(this);
		}
		else
		{
			refreshView(true, false);
		}


	}

	/**
	 * The keyboard prompt is shown only when the resource flag reads "true", a keyboard is
	 * available, the user has not turned the prompt off, the keyboard package is missing, this is
	 * the first launch and the intent is not the app's own action. Its result returns through
	 * onActivityResult, which sets skipKeyboardPrompt and calls this again, so the second call
	 * runs ActivationTask, which reports back through the message handler.
	 */
	private void startLoading(final boolean dictionary, final boolean pause)
	{
		boolean isAppIntent = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			isAppIntent = "com.evrivo.german_russian.deluxe".equals(intent.getAction());
		}

		final String condition = Start.this.getString(
				R.string.androidOSKeyboard);
		final boolean forceKeybordLoad = condition.equals("true") &&
				KeyboardManager.isAvailable() && ClientState.isShowLoadKeyboard()
				&& !isPackageInstalled(Start.this, "com.evrivo.ime.softkeyboard");
		if (!skipKeyboardPrompt 
			&& forceKeybordLoad 
			&& launcher.getDictionaryLoader().isFirstLaunch() && !isAppIntent)
		{
			Intent intentKeyboard = new Intent(this,
					IncomingMessageDialog.class);
			startActivityForResult(intentKeyboard, REQUSET_KEYBORDLOAD);
		}
		else
		{
			skipKeyboardPrompt = false;
			Handler handler = this.messageHandler;
			new ActivationTask(launcher, dictionary, pause)
					.execute(handler);
		}
	}

	/**
	 * A NameNotFoundException from the package manager means the package is absent.
	 */
	private static boolean isPackageInstalled(Context context, String pkName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(pkName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Builds a three-slot array whose first and third slots are the given listener; the middle
	 * slot is a WrongBuilder unless silent, in which case it is the given listener too.
	 */
	public static sldTranslatorListener[] createTranslatorListeners(Context context, sldTranslatorListener sldTranslatorListener, boolean silent)
	{
		RegistrationHandler h = RegistrationHandler.getInstance(context);
		return new sldTranslatorListener[]{sldTranslatorListener, (silent) ? sldTranslatorListener : new WrongBuilder(h, context), sldTranslatorListener};
	}

	/**
	 * Same layout as createTranslatorListeners, with one HtmlBuilder shared by the first, third
	 * and, when silent, middle slots.
	 */
	public static sldTranslatorListener[] createDefaultListeners(Context context, boolean silent)
	{
		RegistrationHandler h = RegistrationHandler.getInstance(context);
		sldTranslatorListener html = new HtmlBuilder(h, context);

		return new sldTranslatorListener[]{
				html,
				(silent) ? html : new WrongBuilder(h, context),
				html
		};
	}

	// Keeps the list selection in step with the typed word
	void selectWord(String word)
	{
		// When the adapter finds the word, its index becomes the stored selection. Otherwise the
		// adapter state is cleared only if its index is valid and more than one row from the
		// stored one: stored 10 with adapter 11 keeps state, adapter 13 clears it. The stored
		// position, possibly the old one, is then selected if not negative.
		if (word != null && word.trim().length() != 0)
		{
			WordItemAdapter current = adapter;
			int selected = ClientState.getSelectedPosition();
			if (current.search(word))
			{
				selected = current.getCurrentIndex();
				ClientState.setSelectedPosition(selected);
			}
			else
			{
				int position = current.getCurrentIndex();
				if (position >= 0 && Math.abs(selected - position) > 1)
				{
					current.clearState();
				}
			}
			if (selected >= 0)
			{
				getListView().setSelection(selected);
			}
		}
		else
		{
			getListView().setSelection(0);
		}
	}

	/**
	 * When the stored text scores lower in language 0 than in language 1 and a pair dictionary
	 * exists, the direction is switched before the lookup, and the found word then lets
	 * refreshView pick the dictionary that owns it. Before loading finishes only the view is
	 * refreshed.
	 */
	private void restoreSearch(boolean force)
	{
		if (launcher.isLoaded())
		{
			if (hasFewerMatches(ClientState.getClipboardText())
					&& getDictionary().hasPairDictionary())
			{
				launcher.switchDictionary();
			}
			ClientState.setCurrentWord(getDictionary().lookup(ClientState.getClipboardText(), -1, false));
		}
		refreshView(force, true);
	}

	/**
	 * Does nothing without a pair dictionary; otherwise switches direction and refreshes toolbar,
	 * title and list before the optional search clearing and notice.
	 */
	final void reloadDictionary(boolean dialog, boolean clearsearch)
	{
		if (getDictionary().hasPairDictionary())
		{
			launcher.switchDictionary();
			widgets.getToolbar()
					.update();
			int languageId = Utils.getLanguageIdForBase(this,
					ClientState.getLanguage().getCode());

			ClientState.updateTitle(this, getDictionary().getInfoText(languageId),
					widgets.getTitleBar());
			widgets.getTitleBar().setTitle(
					ClientState.getTitleText());
			refreshAdapter();
			if (clearsearch)
			{
				clearSearch();
			}

			if (dialog)
			{
				String instruction = getString(R.string.switchDirection)
						+ " "
						+ getDictionary().getInfoTextOrDefault(languageId);
				Utils.showMessageWithIcon(this, instruction,
						R.drawable.appicon);
			}
		}
	}

	public final WordItemAdapter getAdapter()
	{
		return adapter;
	}

	public final synchronized Direction getDirection()
	{
		return getDictionary().getDirection();
	}

	/**
	 * Compares testLanguage results for indices 0 and 1: 2 against 5 gives true, 5 against 5 gives
	 * false.
	 */
	private boolean hasFewerMatches(String word)
	{
		return getDictionary().testLanguage(word, 0) < getDictionary().testLanguage(word, 1);
	}

	/**
	 * Writes word and direction to PREFS_STATE, then the storage and base flags to the Start file,
	 * then appends the filter state to PREFS_STATE in a third commit; dictionaries that are not
	 * IDictionary2 store filter 0.
	 */
	final void saveState()
	{
		SharedPreferences preferences = getSharedPreferences(
				"PREFS_STATE", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("TranslationWord", ClientState.getClipboardText());
		editor.putString("ActiveDirection", getDirection().getMediumCode());
		editor.commit();
		editor = getStartPreferences(this).edit(); // read by ClientState.loadPreferences
		editor.putInt("StorageBase", ClientState.getStorageBase());
		editor.putInt("StorageSound", ClientState.getStorageSound());
		editor.putInt("StorageMorph", ClientState.getStorageMorph());
		editor.putBoolean("SoundBase", ClientState.isSoundBase());
		editor.putBoolean("WordBase", ClientState.isWordBase());
		editor.putBoolean("MorphBase", ClientState.isMorphBase());
		editor.putBoolean("ShowLoadKeyboard", ClientState.isShowLoadKeyboard());
		editor.commit();
		editor = preferences.edit();
		Dictionary d = getDictionary();
		editor.putInt("FilterState", d.dictionary instanceof IDictionary2 ? ((IDictionary2) d.dictionary).getFilterState() : 0);
		editor.commit();
	}

	/**
	 * Setting the adapter again resets the list view before its state is cleared and redrawn.
	 */
	final synchronized void refreshAdapter()
	{
		WordItemAdapter sa = adapter;
		getListView().setAdapter(sa);
		sa.clearState();
		sa.notifyDataSetChanged();
	}

	/**
	 * A matching filter refreshes the adapter first so the index from getWordIndex refers to the
	 * filtered list. Engine exceptions are only printed, leaving the list selection as it was; a
	 * blank word clears the text and selects the top row.
	 */
	void lookupWord(String word)
	{
		if (word != null && word.trim().length() != 0)
		{
			if (getDictionary().filterMatches(word))
			{
				refreshAdapter();
			}
			ClientState.setClipboardText(word);
			try
			{
				int position = getDictionary().getWordIndex(word);
				ClientState.setSelectedPosition(position);
				getListView().setSelection(position);
			}
			catch (sldExceptionResource e)
			{
				e.printStackTrace();
			}
			catch (sldExceptionInternal e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ClientState.setClipboardText("");
			ClientState.setSelectedPosition(0);
			getListView().setSelection(0);
		}
	}

	final void refreshWord()
	{
		lookupWord(ClientState.getClipboardText());
		// Posts code 4 at once, with no 300 ms delay as in searchWord.
		messageHandler.sendMessage(createWordMessage(4,
				ClientState.getClipboardText()));
	}

	final synchronized void clearSearch()
	{
		ClientState.setClipboardText("");
		// -1 marks no selection; selectWord skips setSelection for negative positions.
		ClientState.setSelectedPosition(-1);
		getListView().requestFocus();
		WidgetInput widget = widgets.getInput();
		widget.reset();
		EditText input = widget.getEditText();
		input.setText("");

		input.requestFocus();
	}

	/**
	 * Puts the cursor after the last character before starting the search.
	 */
	void setSearchText(String word)
	{
		widgets.getInput()
				.setText(word);
		widgets.getInput()
				.getEditText()
				.setSelection(word
								.length());
		searchWord(word);
	}

	@Override
	public final void onRegisterSuccess()
	{
	}

	/**
	 * Uses the same score test as restoreSearch, but reloadDictionary only switches when a pair
	 * dictionary exists.
	 */
	public final void reloadIfNeeded(String text)
	{
		if (hasFewerMatches(text))
		{
			reloadDictionary(false, false);
		}
	}

	/**
	 * Removing pending codes 5 and 4 first means three characters typed within 300 ms send three
	 * code 5 messages but leave only the last code 4.
	 */
	public final void searchWord(String word)
	{
		messageHandler.removeMessages(5);
		messageHandler.removeMessages(4);
		messageHandler.sendMessage(createWordMessage(5, word));
		messageHandler.sendMessageDelayed(createWordMessage(4, word), 300);
	}

	/**
	 * With updateWord set and a current word, the launcher moves to the dictionary that owns that
	 * word, and the list is redrawn only if this changed the dictionary. The rest runs only once
	 * widgets are initialized.
	 */
	private void refreshView(boolean forceActivation, boolean updateWord)
	{
		if (ClientState.getCurrentWord() != null && updateWord && launcher.isLoaded())
		{
			WordItem current = ClientState.getCurrentWord();
			Dictionary currentDict = launcher.getDictionaryFor(current);
			boolean refresh = getDictionary() != currentDict;
			launcher.setDictionary(currentDict);
			if (refresh && adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}

		if (widgets != null && widgets.isInitialized())
		{
			WidgetInput widget = widgets.getInput();
			widget.reset();
			EditText input = widget.getEditText();
			input.setText(getDictionary().normalizeString(ClientState.getClipboardText()));
			// forceActivation selects all the text so the next keystroke replaces it; otherwise
			// the cursor goes to the end.
			if (forceActivation)
			{
				input.setSelection(0, input.getText().toString().length());
			}
			else
			{
				input.setSelection(input.getText().toString().length());
			}
			refreshWord();

			input.requestFocus();
			int language = Utils.getLanguageIdForBase(this,
					ClientState.getLanguage().getCode());

			ClientState.updateTitle(this, getDictionary().getInfoText(language), widgets.getTitleBar());
			widgets.getTitleBar().setTitle(
					ClientState.getTitleText());
			widgets.getToolbar().update();

			scheduleFocus(widget);
		}
	}

	/**
	 * Focus is requested 400 ms later through a new Handler on the calling thread's looper; a null
	 * widget is skipped.
	 */
	private void scheduleFocus(WidgetInput widget)
	{
		if (widget != null)
		{
			new Handler().postDelayed(new FocusInputRunnable(this,widget), 400);
		}
	}

	/**
	 * exit starts true, so any request code not listed falls out of the switch and finishes the
	 * activity. Branches ending in return bypass the finish and loading logic below.
	 */
	protected void onActivityResult(int request, int result, Intent data)
	{
		boolean exit = true, restore = false;
		super.onActivityResult(request, result, data);
		switch (request)
		{
			case REQUSET_LOADBASE:
			{
				switch (result)
				{
					// Result 2 finishes the screen when no word base is set, and otherwise marks
					// the state for restoring; any other result goes on to loading.
					case 2:
						exit = !ClientState.isWordBase();
						restore = true;
						break;
					default:
						exit = false;
						break;
				}
			}
			break;
			case REQUSET_SCANNER:
			{
				switch (result)
				{
					case RESULT_OK:
					{
						// Reads the "results" extra first and falls back to the standard
						// recognizer extra; several results open the choice dialog, a single one
						// is searched directly.
						speechResults = data.getStringArrayListExtra("results");
						if (speechResults == null)
						{
							speechResults = data
									.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						}
						if (speechResults.size() > 1)
						{
							showDialog(DIALOG_CHOOCE_SPEACH);
						}
						else
							setSearchText((String) speechResults.get(0));
					}
					break;
				}
				return;
			}
			// Returning from preferences rebuilds the screen with the theme reapplied.
			case REQUSET_PREFERENCE:
				initView(true);
				return;
			case REQUSET_KEYBORDLOAD:
			{
				switch (result)
				{
					case RESULT_OK:
					{
						// Stores the user's choice from the prompt, which defaults to true when
						// the extra is missing.
						ClientState.setShowLoadKeyboard(data
								.getBooleanExtra(
										"showMessageVirtualKeyboard",
										true));
					}
					break;
				}
				skipKeyboardPrompt = true;
				// Clearing both flags sends control to startLoading below, where
				// skipKeyboardPrompt makes it run the task.
				restore = exit = false;
			}
			break;
			case REQURES_COST:
			{
				Utils.handleRegistrationResult(this,result,data);
			}
			return;
			case 201:
			case REQURES_HISTORY:
			case REQUSET_FUZZYSEARCH:
			{
				// RESULT_FIRST_USER repeats the lookup of the stored word; any other result
				// refreshes the view with all text selected.
				if (result == RESULT_FIRST_USER)
				{
					restoreSearch(false);
				}
				else
				{
					refreshView(true, true);
				}
			}
			return;
		}
		if (exit) finish();
		else
		{
			// Equivalent to !restore || !launcher.isLoaded(): loading restarts unless a restore
			// was asked for and the dictionary is already loaded.
			if (!restore || (restore && !launcher.isLoaded()))
			{
				startLoading(false, true);
			}
		}
	}

	/**
	 * An open registration dialog is refreshed; otherwise the stored search reruns to redraw the
	 * list, and the new screen width is recorded in both cases.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		DialogUtils d = DialogUtils.getInstance();
		if (d != null && d.isShowing())
		{
			d.refresh();
		}
		else
		{
			if (getDictionary() != null && adapter != null)
			{
				searchWord(ClientState.getClipboardText());
			}
		}

		ClientState.setScreenWidth(getWindowManager()
				.getDefaultDisplay().getWidth());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The launcher comes from the application object, so dictionary state is held outside this
		// activity.
		launcher = ((EvriVoApplication) getApplicationContext()).launcherFor(this);
		disableExtras = getString(R.string.base_name)
				.equals("Merriam-Webster");

		// A debuggable build finishes here, before any loading starts.
		if (isDebuggable())
		{
			finish();
			return;
		}
		skipKeyboardPrompt = false;
		startLoading(true, false);

	}

	/**
	 * Returns null for unknown ids and for the word list when no dictionary is set.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_CHOOCE_SPEACH:
				dialog = new AlertDialog.Builder(this)
						.setItems((CharSequence[]) speechResults.toArray(new CharSequence[speechResults.size()]),
								new WordChoiceClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this))
						.create();
				break;
			case DIALOG_ADD_CARD:
				dialog = new AlertDialog.Builder(this)
						.setItems(new CharSequence[]{getString(R.string.add_to_flashcards)}, new InsertCardClickListener(this))
						.create();
				break;
			case DIALOG_FLASH:
				dialog = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.flash_title))
						.setPositiveButton(getString(R.string.flash_install), new OpenLinkClickListener(this, id))
						.setNegativeButton(getString(R.string.flash_cancel), new DismissDialogClickListener(this, id))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(R.string.flash_message)
						.create();
				break;
			case DIALOG_WORDLIST:
				if (getDictionary() == null)
					break;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.menuOptionWordList).setIcon(R.drawable.ic_menu_archive);
				builder.setAdapter(
								new WordListAdapter(this,
										this,
										getDictionary()),
								dialogClickListener);
				dialog = builder.create();
				break;

		}

		return dialog;
	}

	/**
	 * The market item depends on the primary feature resource. The word list item appears when the
	 * dictionary has info entries; otherwise an about item is added, titled differently when the
	 * base name is one of two fixed values and the default locale language is German.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.options_menu, menu);
		if (isPrimaryFeatureEnabled(this))
		{
			menu.add(0, NEW_OPTINS_MARKET, 0,
					R.string.menuOptionMarket)
					.setIcon(R.drawable.ic_menu_market);
		}
		menu.add(0, NEW_OPTINS_FUZZY_SEARCH, 0,
				R.string.menuOptionFuzzySearch)
				.setIcon(android.R.drawable.ic_menu_search);
		menu.add(Menu.NONE, NEW_OPTINS_PREFERENCE, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);

		final String baseName = getString(R.string.base_name);
		final boolean isMondadoriOrBerlitz = baseName
				.equals("Mondadori")
				|| baseName.equals("Berlitz");
		final boolean isGermanLocale = Locale.getDefault().getLanguage()
				.equals("de");
		final boolean showInfo = isMondadoriOrBerlitz && isGermanLocale;
		if (getDictionary() != null && getDictionary().getInfoCount() > 0)
		{
			menu.add(0, NEW_OPTINS_WORDLIST, 0,
					R.string.menuOptionWordList)
					.setIcon(R.drawable.ic_menu_archive);
		}
		else
		{
			menu.add(0,NEW_OPTINS_ABOUT,0,(!showInfo) ? getString(R.string.menuOptionAbout) : "Software-Info").setIcon(R.drawable.ic_menu_archive);
		}
		return true;
	}

	/**
	 * History is saved through the launcher only when it is loaded; widgets are released and
	 * cleared, and resource servers stopped.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (launcher != null && launcher.isLoaded())
		{
			launcher.post(new SaveHistoryRunnable(this));
		}
		if(widgets!=null)
		{
		    widgets.release();
		    widgets = null;
		}
		ResourceServer.stopAll();
	}

	/**
	 * Clicks are ignored until a dictionary exists; otherwise code 10 carries the position to the
	 * handler.
	 */
	public void onItemClick(AdapterView adapter, View view, int position, long id)
	{
		if (getDictionary() != null)
		{
			Message m = createMessage(10, position);
			messageHandler.sendMessage(m);
		}
	}

	/**
	 * Info rows return false so they get no dialog; other rows become the current word for the
	 * add-card dialog.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id)
	{
		boolean handled = false;
		WordItem w = (WordItem) parent.getAdapter().getItem(position);
		if (!w.isInfo())
		{
			handled = true;
			ClientState.setCurrentWord(w);
			showDialog(DIALOG_ADD_CARD);
		}
		return handled;
	}

	/**
	 * Sends code 9 with the position for every selection change, and showSelectedItem skips it
	 * while the user is typing.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		Message m = createMessage(9, position);
		messageHandler.sendMessage(m);
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public void onNothingSelected(AdapterView parent)
	{
	}

	/**
	 * Returns false after handling any item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			case R.id.menuOptionsHistory:
				startActivityForResult(
						new Intent(this, HistoryActivity.class),
						REQURES_HISTORY);
				break;
			case R.id.menu_registration:
			case NEW_OPTINS_REG:
				DialogUtils.show(this);
				break;
			case R.id.menu_purchase:
			case NEW_OPTINS_BUY:
				WindowBuy.openBuyPage(this, WindowBuy.getProductId(this));
				break;
			case R.id.menuOptionsReloadDictionary:
				Message m = Message.obtain(messageHandler, 6);
				messageHandler.sendMessage(m);
				break;
			case R.id.menuOptionsChangeLanguagePack:
				startActivityForResult(
						new Intent(this,
								LoadBase.class),
						REQUSET_LOADBASE);
				break;
			case R.id.menuOptionsFlashCards:
				if (hasFlashApp)
				{
					Intent intent = new Intent("com.paragon.all_flash.action.RUN");
					startActivity(intent);
				}
				else
					showDialog(DIALOG_FLASH);
				break;
			case NEW_OPTINS_FUZZY_SEARCH:
				Intent intent = new Intent(this, FuzzySearch.class);
				startActivityForResult(intent, REQUSET_FUZZYSEARCH);
				break;
			case NEW_OPTINS_WORDLIST:
				showDialog(DIALOG_WORDLIST);
				break;
			case NEW_OPTINS_ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case NEW_OPTINS_MARKET:
				startActivity(new Intent(Intent.ACTION_VIEW, buildMarketSearchUri(this)));
				break;
			case NEW_OPTINS_PREFERENCE:
				startActivityForResult(new Intent(this, PreferenceBaseActivity.class), REQUSET_PREFERENCE);
				break;
		}
		return false;
	}

	/**
	 * Saves state only once the dictionary is loaded, then clears the busy flag and closes the
	 * accept dialog.
	 */
	protected void onPause()
	{
		super.onPause();
		if (launcher != null && launcher.isLoaded())
		{
			saveState();
		}
		ClientState.setBusy(false);
		Mobile.dismissDialog();
	}

	/**
	 * No menu is shown before a dictionary exists. The registration group starts hidden and
	 * reappears only for the full version when not registered.
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (getDictionary() == null)
			return false;

		menu.setGroupVisible(R.id.menuOptionsGroupHistory, launcher.getHistory().getCount() > 0);
		menu.setGroupVisible(R.id.menuOptionsGroupFinal, getDictionary().hasPairDictionary());
		menu.setGroupVisible(R.id.menu_option_group_registration, false);

		if (Utils.isFullVersion(this))
		{
			menu.setGroupVisible(R.id.menu_option_group_registration, !RegistrationHandler.getInstance(getApplicationContext()).isRegistered());
		}
		menu.setGroupVisible(R.id.menuOptionsGroupOther, !disableExtras);
		// The load-bases group shows when a configured base is not ready: with only sound
		// configured, it is visible until sound is loaded; with neither, it stays hidden.
		if (ClientState.isSoundBase() && ClientState.isMorphBase())
			menu.setGroupVisible(R.id.menuOptionsGroupLoadBases, !ClientState.isSoundLoaded() || !ClientState.isActive());
		else if (ClientState.isSoundBase() && !ClientState.isMorphBase())
			menu.setGroupVisible(R.id.menuOptionsGroupLoadBases, !ClientState.isSoundLoaded());
		else if (!ClientState.isSoundBase() && ClientState.isMorphBase())
			menu.setGroupVisible(R.id.menuOptionsGroupLoadBases, !ClientState.isActive());
		else
			menu.setGroupVisible(R.id.menuOptionsGroupLoadBases, false);

		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Boolean.valueOf yields true only for the string "true", ignoring case; any other resource
	 * value disables the feature.
	 */
	public static boolean isPrimaryFeatureEnabled(Context cts)
	{
		return Boolean.valueOf(cts.getString(R.string.realize_primary_feature));
	}

	public static boolean isSecondaryFeatureEnabled(Context cts)
	{
		return Boolean.valueOf(cts.getString(R.string.realize_secondary_feature));
	}

	/**
	 * Rechecks on each resume whether an app handles the flash-card run action, because it may
	 * have been installed while paused; the result picks between launching it and showing the
	 * install dialog.
	 */
	protected void onResume()
	{
		super.onResume();
		final PackageManager packageManager = getPackageManager();
		final Intent testIntent = new Intent("com.paragon.all_flash.action.RUN");
		List list = packageManager
				.queryIntentActivities(testIntent,
						0);
		if (list.size() > 0)
		{
			hasFlashApp = true;
		}
		else
		{
			hasFlashApp = false;
		}
		if (widgets != null)
		{
			WidgetInput widget = widgets.getInput();

			scheduleFocus(widget);
		}
	}

	/**
	 * The "Start" preferences file holds the storage and base flags that saveState writes.
	 */
	public static SharedPreferences getStartPreferences(Context context)
	{
		return context.getSharedPreferences("Start", MODE_PRIVATE);
	}
}
