/*
 * Shared base for home-screen widgets that show one dictionary word fetched from another installed
 * package through a content provider, and keeps it fresh. Each widget instance gets a
 * WidgetWordState that restores its settings and last word from SharedPreferences, and schedules a
 * WordRequester when it has no word or its interval has elapsed. The requester runs an AsyncTask
 * that queries the provider and hands the result back through actionUpdateCallback, which stores
 * the word and redraws. DirectionManager holds the static list of dictionary directions and their
 * RTL flags, which decide which layout createRemoteViews inflates.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Base scheme of widget with word.*/
public abstract class WidgetWord extends WidgetBase {

	// constants
	private static final int HOUR = 1000*60*60;														// one hour
	/**
	 * Milliseconds per minute; also the rounding unit for the interval timestamps.
	 */
	private static final int MINUTE = 1000*60;														// one minute
	
	// global widget settings
	public static final boolean UPDATE_INTERVAL_DEFAULT_ENABLED = true;								// default autoupdate enabled state
	public static String EXTRA_UPDATE_INTERVAL_ENABLED = "extra_update_interval_enabled";			// autoupdate byTime enabled
	public static String EXTRA_UPDATE_INTERVAL_VALUE = "extra_update_interval_value";				// autoupdate byTime interval
	public static String EXTRA_DIRECTION_VALUE = "extra_direction_value";							// dict to get word
	/**
	 * Intervals in milliseconds; the largest, 24*HOUR = 86,400,000, still fits in int before being
	 * widened to long.
	 */
	public static UpdateInterval[] UPDATE_INTERVALS = new UpdateInterval[] {						// available autoupdate intervals
			new UpdateInterval("5min", R.string.shdd_widget_word_settings_autoupdate_interval_value_5min, 5*MINUTE),
			new UpdateInterval("15min", R.string.shdd_widget_word_settings_autoupdate_interval_value_15min, 15*MINUTE),
			new UpdateInterval("30min", R.string.shdd_widget_word_settings_autoupdate_interval_value_30min, 30*MINUTE),
			new UpdateInterval("1hour", R.string.shdd_widget_word_settings_autoupdate_interval_value_1hour, 1*HOUR),
			new UpdateInterval("3hours", R.string.shdd_widget_word_settings_autoupdate_interval_value_3hours, 3*HOUR),
			new UpdateInterval("6hours", R.string.shdd_widget_word_settings_autoupdate_interval_value_6hours, 6*HOUR),
			new UpdateInterval("12hours", R.string.shdd_widget_word_settings_autoupdate_interval_value_12hours, 12*HOUR),
			new UpdateInterval("1day", R.string.shdd_widget_word_settings_autoupdate_interval_value_1day, 24*HOUR)
	};
	/**
	 * The last array entry, "1day"; UpdateInterval.valueOf also falls back to it for unknown ids.
	 */
	public static final UpdateInterval UPDATE_INTERVAL_DEFAULT = UPDATE_INTERVALS[UPDATE_INTERVALS.length-1]; // default autoupdate interval
	
	// constructor
	public WidgetWord(String widgetName) {
		// The name is handed unchanged to WidgetBase.
		super(widgetName);
	}
	
	/** This method must return the layout page in order to correctly display message in the widget.*/
	protected abstract int getLayoutMessage(Context ctx);
	/** This method must return the layout page in order to correctly display word in the widget.*/
	protected abstract int getLayout(Context ctx, boolean isUpdating);
	/** This method must return the layout page in order to correctly display word from RTL-dict in the widget.*/
	protected abstract int getLayoutRTL(Context ctx, boolean isUpdating, boolean isDefaultRtl, boolean isInverse);
	
	
	// in current version we assume that word widgets are only one class
	@Override
	protected WidgetWordState createWidgetState(Context ctx, int appWidgetId) {
		// Each new state restores itself from preferences at construction, so creating one may
		// already schedule a word request.
		return new WidgetWordState(ctx, appWidgetId, this);
	}
	
	// events delivery to all word widgets
	// under assumption that all widget instances can have different states and different separate views updates all must be performed from here
	
	/** Here we must check all widgets' states for compliance to the new media state
	 * and perform their actualization if needed.*/
	static void checkOnMediaChanged(Context ctx, Intent intent) {
		// Walks every registered widget class and every instance under it, casting each state to
		// WidgetWordState before the media check.
		Iterator<Map.Entry<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>>>	it1 = WidgetBase.widgets.entrySet().iterator();
		while (it1.hasNext()) {
			Iterator<WidgetStateEntry> it2 = it1.next().getValue().iterator();
			while (it2.hasNext())
				((WidgetWordState) it2.next().widgetState).checkNeedUpdateOnMediaChanged(ctx, intent);
		}
	}
	
	/** Here we must check all widgets' states for compliance to the new current time
	 * and perform their actualization if needed.*/
	static void checkOnTimeChanged(Context ctx, Intent intent) {
		// Same two-level walk as checkOnMediaChanged, but each state compares the current time
		// with its own interval.
		Iterator<Map.Entry<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>>>	it1 = WidgetBase.widgets.entrySet().iterator();
		while (it1.hasNext()) {
			Iterator<WidgetStateEntry> it2 = it1.next().getValue().iterator();
			while (it2.hasNext())
				((WidgetWordState) it2.next().widgetState).checkNeedUpdateOnTimeChanged(ctx);
		}
	}
	
	/** Here we must check all widgets' states for compliance to the new package state (all or only one) 
	 * and perform their actualization if needed.*/
	static void checkOnPackageChanged(Context ctx, Intent intent) {
		// Same walk again; each state decides for itself whether the package change calls for a
		// retry.
		Iterator<Map.Entry<Class<? extends WidgetBase>, HashSet<WidgetStateEntry>>>	it1 = WidgetBase.widgets.entrySet().iterator();
		while (it1.hasNext()) {
			Iterator<WidgetStateEntry> it2 = it1.next().getValue().iterator();
			while (it2.hasNext())
				((WidgetWordState) it2.next().widgetState).checkNeedUpdateOnPackageChanged(ctx, intent);
		}
	}
	
	/////////////////////////////////////////////////////////////
	// helpers on methods
	/** Checks, whether Slovo&Ed is installed.*/
	private static boolean isEvriVoInstalled(Context ctx) {
		boolean result = false;
		try {
			// getPackageInfo throws when the package is absent, and the empty catch turns that
			// into false.
			result = ctx.getPackageManager().getPackageInfo("com.evrivo.german_russian.deluxe", 0) != null;
		} catch (Exception e) {}
		return result;
	}
	
	/** Gets word from Slovo&Ed.*/
	private static WordWrap getFromEvriVo(Context ctx, WidgetWordState ws) {
		WordWrap result = null;
		// A dict id is sent only once the widget already has a word or its direction has been set;
		// otherwise the last path segment is empty.
		String fakeDictId = (ws.word != null || ws.settingsDirectionChangesFlag ? ws.settingsDirection.dictId : "");
		// The query runs inside doInBackground, off the main thread; a null cursor means no
		// result.
		Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://com.evrivo.german_russian.deluxe.widget/"+fakeDictId), null, null, null, null);
		try {
			// Only the first row is read; its definition column holds hex text that is decoded
			// back to the raw parcel bytes.
			if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
				result = new WordWrap(
						cursor.getString(cursor.getColumnIndex("title")),
						Hex.decode(cursor.getString(cursor.getColumnIndex("definition"))),
						new URI(cursor.getString(cursor.getColumnIndex("dict_uri")))
				);
		} catch (Exception e) {
			// Any failure, whether a missing column, bad hex or a malformed dict_uri, leaves
			// result null, which the caller reports as STATE_NO_RESULT.
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on success and failure alike.
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/** Just displays toast on specified message-resource.*/
	private static void showToast(Context ctx, int messageResId) {
		// Builds a toast from the custom R.layout.toast view instead of Toast.makeText.
		Toast t = new Toast(ctx);
		View v = LayoutInflater.from(ctx).inflate(R.layout.toast, null);
		((TextView) v.findViewById(R.id.message)).setText(messageResId);
		t.setView(v);
		t.show();
	}
	
	// helper classes
	/** Wrapper for update interval.*/
	public static class UpdateInterval {
		// fields
		public final String id;
		/**
		 * String resource id of the label shown to the user, not the text itself.
		 */
		public final int label;
		/**
		 * Interval length in milliseconds, compared against timestamps rounded to the minute.
		 */
		public final long millis;
		// constructor
		public UpdateInterval(String id, int label, long millis) {
			this.id = id;
			this.label = label;
			this.millis = millis;
		}
		// toString()
		public static Context ctx;
		/**
		 * toString reads the static ctx, so ctx must be assigned before any interval is turned
		 * into a string.
		 */
		@Override
		public String toString() {
			return ctx.getResources().getString(label);
		}
		// methods
		static UpdateInterval valueOf(String id) {
			// Matches by id; a null or unknown id returns UPDATE_INTERVAL_DEFAULT instead of
			// throwing.
			for (UpdateInterval u : UPDATE_INTERVALS)
				if (u.id.equals(id))
					return u;
			return UPDATE_INTERVAL_DEFAULT;
		}
	}
	
	/** Wrapper for direction.
	 * Handles internationalization.*/
	public static class Direction {
		// fields
		public final String dictId;
		/**
		 * Maps a language code to a display name, with the key "default" as the fallback entry.
		 */
		public final HashMap<String, String> localizedMap;
		// constructor
		public Direction(String dictId, HashMap<String, String> localizedMap) {
			this.dictId = dictId;
			this.localizedMap = localizedMap;
		}
		// toString()
		@Override
		public String toString() {
			// Depends on DirectionManager.ctx being set before the direction is turned into a
			// string.
			return getLocalized(DirectionManager.ctx);
		}
		// methods
		public String getLocalized(Context ctx) {
			String lang = ctx.getResources().getConfiguration().locale.getLanguage();
			// For a locale language of "de" the German name is returned; for a language with no
			// entry, such as "pt", the "default" name is used.
			return localizedMap.get(localizedMap.containsKey(lang) ? lang : "default");
		}
	}

	/** Manager of directions.*/
	public static class DirectionManager {
		// -----IMPORTANT----- 
		// fill this constants before building
		private static String DICT_IDS = "808465477 808465478 ";								// fill with all dictIds in app (separated by space)
		/**
		 * Space-separated list like DICT_IDS; when it is empty, loadDirections leaves no RTL
		 * dictionaries.
		 */
		private static String RTL_DICT_IDS = "";												// fill with all rtl dictIds in app (separated by space)
		/**
		 * Keyed by dict id; every id in DICT_IDS needs an entry here, or its Direction gets a null
		 * map.
		 */
		private static HashMap<String, HashMap<String, String>> LOCALIZED_DIRECTIONS =			// fill with localized names for all directions in app
				new HashMap<String, HashMap<String, String>>();
		static {
			LOCALIZED_DIRECTIONS.put("808465477", new HashMap<String, String>());
			LOCALIZED_DIRECTIONS.get("808465477").put("default", "Russian-German");
			LOCALIZED_DIRECTIONS.get("808465477").put("de", "Russisch-Deutsch");
			LOCALIZED_DIRECTIONS.get("808465477").put("es", "Ruso-Alemán");
			LOCALIZED_DIRECTIONS.get("808465477").put("fr", "Russe-Allemand");
			LOCALIZED_DIRECTIONS.get("808465477").put("it", "Russo-Tedesco");
			LOCALIZED_DIRECTIONS.get("808465477").put("ru", "Русско-Немецкое");
			LOCALIZED_DIRECTIONS.put("808465478", new HashMap<String, String>());
			LOCALIZED_DIRECTIONS.get("808465478").put("default", "German-Russian");
			LOCALIZED_DIRECTIONS.get("808465478").put("de", "Deutsch-Russisch");
			LOCALIZED_DIRECTIONS.get("808465478").put("es", "Alemán-Ruso");
			LOCALIZED_DIRECTIONS.get("808465478").put("fr", "Allemand-Russe");
			LOCALIZED_DIRECTIONS.get("808465478").put("it", "Tedesco-Russo");
			LOCALIZED_DIRECTIONS.get("808465478").put("ru", "Немецко-Русское");
		}
		// global variables
		public static Context ctx;												// static reference on context to perform localization
		/**
		 * Filled once by loadDirections in the static initializer; every query below reads these
		 * lists.
		 */
		private static List<String> dictIds;									// static strings for dictIds
		private static List<String> rtlDictIds;									// static strings for rtl dictIds
		private static Direction[] directions;									// static directions
		// on Direction[]
		public static Direction[] getDirections() {
			return directions;
		}
		/**
		 * Compares ids in order; a null or unknown id falls through to the first direction, so
		 * restoreState always receives a Direction.
		 */
		public static Direction getDirectionByDictId(String dictId) {
			for (Direction d : directions)
				if (d.dictId.equals(dictId))
					return d;
			return directions[0];
		}
		// on array
		public static boolean isSingleDictionary() {
			// With DICT_IDS as shown, the two ids make this false.
			return dictIds.size() == 1;
		}
		// on one
		public static boolean isRtl(String dictId) {
			// Exact string match against the parsed RTL id list.
			return rtlDictIds.contains(dictId);
		}
		// on all
		public static boolean hasRtlDict() {
			return rtlDictIds.size() > 0;
		}
		public static boolean isAllDictsRtl() {
			// True when the two lists are the same size, which is taken to mean every dictionary
			// is RTL.
			return rtlDictIds.size() == dictIds.size();
		}
		// static initializer
		static {
			// fallback to default if wrong data in user-defined fields
			if (DICT_IDS == null)
				DICT_IDS = "808663108 808663109";
			if (RTL_DICT_IDS == null)
				RTL_DICT_IDS = "808663109 ";
			if (LOCALIZED_DIRECTIONS == null) {
				LOCALIZED_DIRECTIONS = new HashMap<String, HashMap<String, String>>();
				LOCALIZED_DIRECTIONS.put("808663108", new HashMap<String, String>());
				LOCALIZED_DIRECTIONS.get("808663108").put("default", "German-Russian");
				LOCALIZED_DIRECTIONS.get("808663108").put("ru", "Немецко-Русский");
				LOCALIZED_DIRECTIONS.put("808663109", new HashMap<String, String>());
				LOCALIZED_DIRECTIONS.get("808663109").put("default", "Russian-German");
				LOCALIZED_DIRECTIONS.get("808663109").put("ru", "Русско-Немецкий");
			}
			// default initialization
			loadDirections();
		}
		// helper methods
		private static void loadDirections() {
			// Trimming first drops the trailing space, so "808465477 808465478 " splits into
			// exactly two ids.
			dictIds = Arrays.asList(DICT_IDS.trim().split(" "));
			// The length check is needed because splitting an empty string yields a one-element
			// list, which would count as one RTL dictionary.
			rtlDictIds = RTL_DICT_IDS.length() > 0 ? Arrays.asList(RTL_DICT_IDS.trim().split(" ")) : new ArrayList<String>();
			// Directions keep the same order as DICT_IDS, so directions[0] is the first listed id.
			directions = new Direction[dictIds.size()];
			for (int i = 0; i < dictIds.size(); ++i)
				directions[i] = new Direction(dictIds.get(i), LOCALIZED_DIRECTIONS.get(dictIds.get(i)));
		}
	}

	/** Wrapper for word.
	 * Comprises dictUri.*/
	private static class WordWrap {
		// fields
		public final String title;
		/**
		 * Kept alongside the parsed definition so the exact bytes can be hex-encoded back into
		 * preferences.
		 */
		public final byte[] definitionRaw;
		/**
		 * Rebuilt from the raw bytes in the constructor; may carry text spans, which is why it is
		 * a CharSequence.
		 */
		public final CharSequence definition;
		/**
		 * Its path holds the dict id after a leading slash.
		 */
		public final URI dictUri;
		// constructor
		public WordWrap(String title, byte[] definitionRaw, URI dictUri) {
			this.title = title;
			this.dictUri = dictUri;
			this.definitionRaw = definitionRaw;
			// Parsing happens eagerly, so malformed bytes throw here, inside the callers' try
			// blocks.
			this.definition = createDefinition(definitionRaw);
		}
		// methods
		private String getDictId() {
			// Drops the leading slash, so a path of "/123" yields "123"; this id drives direction
			// selection and RTL checks.
			return dictUri.getPath().substring(1);
		}
		// rebuilds the CharSequence from its parcelled bytes
		private static CharSequence createDefinition(byte[] definitionRaw) {
			// Parcel.obtain takes a parcel from the platform pool; the recycle call below returns
			// it.
			Parcel p = Parcel.obtain();
			p.unmarshall(definitionRaw, 0, definitionRaw.length);
			// unmarshall leaves the position at the end of the data, so it must be reset to 0
			// before reading.
			p.setDataPosition(0);
			// Reads a CharSequence in the format TextUtils uses to write one into a parcel.
			CharSequence data = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(p);
			p.recycle();
			return data;
		}
		// because preferences can't handle byte[] directly...
		public String prepareDefinitionToSerialization() {
			// Hex text is stored so restoreFrom can decode it back to the identical byte array.
			return new String(Hex.encode(definitionRaw));
		}
		// restore from prefs
		public static WordWrap restoreFrom(SharedPreferences prefs, int appWidgetId) {
			// Title is the marker for a saved word; without it nothing else is read.
			String title = prefs.getString(String.valueOf(appWidgetId) + WidgetWordState.PREFS_KEY_WORD_TITLE, null);
			if (title == null)
				return null;
			// A missing definition or URI entry, or bad hex, throws inside this try and returns
			// null, so the widget fetches a new word.
			try {
				return new WordWrap(
						title,
						Hex.decode(prefs.getString(String.valueOf(appWidgetId) + WidgetWordState.PREFS_KEY_WORD_DEFINITION, null)),
						new URI(prefs.getString(String.valueOf(appWidgetId) + WidgetWordState.PREFS_KEY_WORD_DICT_URI, null))
				);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/** Runnable that performs actual requests to Slovo&Ed to get the word.*/
	private static class WordRequester implements Runnable {
		// fields
		private Context ctx;
		/**
		 * The widget state whose cur, flags and callback this requester drives.
		 */
		private WidgetWordState ws;
		/**
		 * Stealth requests do not show error toasts; they are used for automatic refreshes.
		 */
		private boolean isStealth;
		/**
		 * When set, any request still in flight is cancelled before the new one starts.
		 */
		private boolean isForce;
		// constructor
		public WordRequester(Context ctx, WidgetWordState ws, boolean isStealth, boolean isForce) {
			this.ctx = ctx;
			this.ws = ws;
			this.isStealth = isStealth;
			this.isForce = isForce;
		}
		@Override
		public void run() {
			// check for installation
			if (!isEvriVoInstalled(ctx)) {
				ws.actionUpdateCallback(ctx, WidgetWordState.STATE_NO_APP, null);
				if (!isStealth) showToast(ctx, R.string.shdd_widget_word_update_error_no_app);
				return;
			}
			// force cancellation of current thread
			if (isForce && ws.cur != null)
				ws.cur.cancel(false);
			// fetch
			ws.cur = new AsyncTask<Void, Void, Object>() {
				// Runs on a background thread and returns a WordWrap, or null on failure.
				@Override
				protected Object doInBackground(Void... params) {
					return getFromEvriVo(ctx, ws);
				}
				// Runs on the main thread, so the callback can touch the state and views directly.
				@Override
				protected void onPostExecute(Object result) {
					// A task replaced by a forced request is cancelled and must not overwrite the
					// newer result.
					if (!isCancelled()) {
						if (result == null) {
							ws.actionUpdateCallback(ctx, WidgetWordState.STATE_NO_RESULT, null);
							if (!isStealth) showToast(ctx, R.string.shdd_widget_word_update_error_no_result);
						} else
							ws.actionUpdateCallback(ctx, WidgetWordState.STATE_NORMAL, result);
					}
				}
			}; ws.cur.execute();
		}
	}
	
	/** State for word widgets (storage and value operations).*/
	private static class WidgetWordState extends WidgetState {
		// states
		private static int STATE_INITIALIZING = 0;
		private static int STATE_NORMAL = 1;
		private static int STATE_NO_APP = 2;
		private static int STATE_NO_RESULT = 3;
		// the widget's word request in flight
		private AsyncTask<Void, Void, Object> cur;
		// persistent settings
		// update interval
		private boolean settingsUpdateInvervalEnabled;
		/**
		 * Always holds one of the UPDATE_INTERVALS entries, since it is set only through
		 * UpdateInterval.valueOf.
		 */
		private UpdateInterval settingsUpdateInvervalValue;
		/**
		 * Start of the current interval, rounded down to the minute whenever it is set by the code
		 * below.
		 */
		private long settingsUpdateInvervalLastTime;
		/**
		 * Every key is prefixed with the appWidgetId, so several widgets can share one preferences
		 * file.
		 */
		private static final String PREFS_KEY_UPDATE_INTERVAL_ENABLED = "_update_inverval_enabled";
		private static final String PREFS_KEY_UPDATE_INTERVAL_VALUE = "_update_inverval_value";
		private static final String PREFS_KEY_UPDATE_INTERVAL_LAST_TIME = "_update_inverval_last_time";
		// direction
		private Direction settingsDirection;
		/**
		 * False until the first word arrives or the user picks a direction; while false, requests
		 * send no dict id and the direction is taken from the fetched word.
		 */
		private boolean settingsDirectionChangesFlag;
		private static final String PREFS_KEY_DIRECTION = "_direction";
		private static final String PREFS_KEY_DIRECTION_CHANGES_FLAG = "_direction_changes_flag";
		// word dict
		private WordWrap word;
		/**
		 * Saved under the same widget-id prefix; an absent title means no stored word.
		 */
		private static final String PREFS_KEY_WORD_TITLE = "_word_title";
		private static final String PREFS_KEY_WORD_DEFINITION = "_word_definition";
		private static final String PREFS_KEY_WORD_DICT_URI = "_word_dict_uri";
		// non-persistent operational settings
		private int curState;
		/**
		 * Set for background refreshes; like isUpdating it blocks further requests and shows the
		 * progress view.
		 */
		private boolean isUpdatingStealth;
		// common parent
		private WidgetWord widgetWord;
		// constructor
		public WidgetWordState(Context ctx, int appWidgetId, WidgetWord widgetWord) {
			// The widget id must be set by the superclass before restoreState builds its
			// preference keys.
			super(ctx, appWidgetId);
			this.widgetWord = widgetWord;
			restoreState(ctx);
		}
		// restore-save methods
		@Override
		protected void restoreState(Context ctx) {
			// Each setting falls back to its default when the key is missing.
			settingsUpdateInvervalEnabled = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_ENABLED, UPDATE_INTERVAL_DEFAULT_ENABLED);
			settingsUpdateInvervalValue = UpdateInterval.valueOf(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_VALUE, UPDATE_INTERVAL_DEFAULT.id));
			// With no stored value, the interval counts from now, so a new widget does not refresh
			// at once for time reasons.
			settingsUpdateInvervalLastTime = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_LAST_TIME, System.currentTimeMillis());
			// A missing direction key passes null, which getDirectionByDictId maps to the first
			// direction.
			settingsDirection = DirectionManager.getDirectionByDictId(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION, null));
			settingsDirectionChangesFlag = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION_CHANGES_FLAG, false);
			// Must run after the interval fields are loaded, because restoreWord may check the
			// interval.
			restoreWord(ctx);
		}
		private void restoreWord(Context ctx) {
			word = WordWrap.restoreFrom(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE), appWidgetId);
			// With no saved word a background fetch starts after 1555 ms, and curState stays
			// INITIALIZING so the loading message is shown.
			if (word == null)
				actionUpdateStealth(ctx, 1555);
			else if (!checkNeedUpdateOnTimeChanged(ctx)) {
				// Only when no time-based refresh was started is the restored word shown as
				// normal.
				curState = STATE_NORMAL;
			}
		}
		@Override
		public void saveState(Context ctx) {
			// commit writes synchronously, so the values are on disk before the method returns.
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_ENABLED, settingsUpdateInvervalEnabled)
				.putString(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_VALUE, settingsUpdateInvervalValue.id)
				.putLong(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_LAST_TIME, settingsUpdateInvervalLastTime)
				.putString(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION, settingsDirection.dictId)
				.putBoolean(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION_CHANGES_FLAG, settingsDirectionChangesFlag)
				.commit();
			// The word is written separately so the update callback can save it alone.
			saveWord(ctx);
		}
		private void saveWord(Context ctx) {
			// With no word, each putString receives null, which SharedPreferences treats as
			// removal, so restoreFrom later returns null.
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(String.valueOf(appWidgetId) + PREFS_KEY_WORD_TITLE, word == null ? null : word.title)
				.putString(String.valueOf(appWidgetId) + PREFS_KEY_WORD_DEFINITION, word == null ? null : word.prepareDefinitionToSerialization())
				.putString(String.valueOf(appWidgetId) + PREFS_KEY_WORD_DICT_URI, word == null ? null : word.dictUri.toString())
				.commit();
		}
		@Override
		public void deleteState(Context ctx) {
			// Removes every key this state wrote under its widget id.
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit()
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_ENABLED)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_VALUE)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_UPDATE_INTERVAL_LAST_TIME)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_DIRECTION_CHANGES_FLAG)
				.commit();
			deleteWord(ctx);
		}
		private void deleteWord(Context ctx) {
			ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit()
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_WORD_TITLE)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_WORD_DEFINITION)
				.remove(String.valueOf(appWidgetId) + PREFS_KEY_WORD_DICT_URI)
				.commit();
		}
		// do what is needed with RemoteViews
		@Override
		public RemoteViews createRemoteViews(Context ctx, Object... params) {
			// The "message" marker selects the message layout; any other call needs a non-null
			// word because the RTL checks read its dict id.
			if (params != null && params.length > 0 && "message".equals(params[0]))
				return new RemoteViews(ctx.getPackageName(), widgetWord.getLayoutMessage(ctx));
			else {
				// With one dictionary only that dictionary's RTL flag matters; with several and
				// some RTL, the current word's flag picks isDefaultRtl and its inverse.
				if (DirectionManager.isSingleDictionary())
					if (DirectionManager.isRtl(word.getDictId()))
						return new RemoteViews(ctx.getPackageName(), widgetWord.getLayoutRTL(ctx, isUpdating || isUpdatingStealth, true, true));
					else
						return new RemoteViews(ctx.getPackageName(), widgetWord.getLayout(ctx, isUpdating || isUpdatingStealth));
				else
					if (DirectionManager.isAllDictsRtl())
						return new RemoteViews(ctx.getPackageName(), widgetWord.getLayoutRTL(ctx, isUpdating || isUpdatingStealth, true, true));
					else
						if (DirectionManager.hasRtlDict())
							return new RemoteViews(ctx.getPackageName(), widgetWord.getLayoutRTL(ctx, isUpdating || isUpdatingStealth, DirectionManager.isRtl(word.getDictId()), !DirectionManager.isRtl(word.getDictId())));
						else
							return new RemoteViews(ctx.getPackageName(), widgetWord.getLayout(ctx, isUpdating || isUpdatingStealth));
			}
		}
		// events
		// actions
		@Override
		public void actionAppLaunch(Context ctx, Intent intent) {
			// Without the package, the widget switches to NO_APP and redraws before showing the
			// toast.
			if (!isEvriVoInstalled(ctx)) {
				curState = STATE_NO_APP;
				updateViews(ctx);
				showToast(ctx, R.string.shdd_widget_word_cant_launch_no_app);
			} else {
				// Launches by action string; the new-task flag is required when starting an
				// activity from a non-activity context.
				Intent appLaunchIntent = new Intent("com.evrivo.german_russian.deluxe");
				appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (word != null) {
					// Passes the word title and dictionary URI as a two-element array under
					// "dict".
					appLaunchIntent.putExtra("dict", new String[] {word.title, word.dictUri.toString()});
				}
				ctx.startActivity(appLaunchIntent);
			}
		}
		@Override
		public void actionUpdate(Context ctx) {
			// Ignored while any request is pending, so repeated taps do not queue extra fetches.
			if (!isUpdating && !isUpdatingStealth) {
				isUpdating = true;
				// The Handler is bound to the calling thread's looper; the requester runs 555 ms
				// later.
				new Handler().postDelayed(new WordRequester(ctx, this, false, false), 555);		// little delay
				// Redraws at once so the progress view replaces the update button before the fetch
				// starts.
				updateViews(ctx);
			}
		}
		private void actionUpdateStealth(Context ctx, long customTimeout) {
			// Same guard as actionUpdate, but the delay is chosen by the caller and errors stay
			// silent.
			if (!isUpdating && !isUpdatingStealth) {
				isUpdatingStealth = true;
				new Handler().postDelayed(new WordRequester(ctx, this, true, false), customTimeout);
				updateViews(ctx);
			}
		}
		/**
		 * Bypasses the pending-request guard: the flags are reset so the callback will accept the
		 * result, and the in-flight task is cancelled by the forced requester.
		 */
		private void actionUpdateForceNow(Context ctx) {
			isUpdating = false;
			isUpdatingStealth = true;
			// Called directly, not posted; the install check runs now and the fetch still runs in
			// a new AsyncTask.
			new WordRequester(ctx, this, true, true).run();
			updateViews(ctx);
		}
		@Override
		public void actionUpdateCallback(Context ctx, int resultCode, Object resultObject) {
			// Results that arrive when no request is pending are dropped.
			if (isUpdating || isUpdatingStealth) {
				isUpdating = false;
				isUpdatingStealth = false;
				curState = resultCode;
				// On the first successful fetch the direction follows the dictionary the word came
				// from, and later requests send that dict id.
				if (!settingsDirectionChangesFlag && resultObject != null) {						// sets on first word fetch
					settingsDirectionChangesFlag = true;
					settingsDirection = DirectionManager.getDirectionByDictId(((WordWrap) resultObject).getDictId());
				}
				// A failed request stores null, so the previous word is cleared and populate shows
				// a message.
				word = (WordWrap) resultObject;
				// Only the word is saved here; settings changed by the lines above reach disk on
				// the next saveState.
				saveWord(ctx);																		// store word for fast reload
				updateViews(ctx);
			}
		}
		@Override
		public void actionSettings(Context ctx) {
			// Passes the current settings and this widget's callback action so the settings screen
			// can report back.
			Intent intent = new Intent(ctx, WidgetSettingsActivity.class)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
					.putExtra(EXTRA_UPDATE_INTERVAL_ENABLED, settingsUpdateInvervalEnabled)
					.putExtra(EXTRA_UPDATE_INTERVAL_VALUE, settingsUpdateInvervalValue.id)
					.putExtra(EXTRA_DIRECTION_VALUE, settingsDirection.dictId)
					.putExtra("settings_cb_action", widgetWord.ACTION_WIDGET_SETTINGS_CB())
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
		@Override
		public void actionSettingsCallback(Context ctx, Intent intent) {
			// update update interval settings
			if (settingsUpdateInvervalEnabled != intent.getExtras().getBoolean(EXTRA_UPDATE_INTERVAL_ENABLED) || settingsUpdateInvervalValue != UpdateInterval.valueOf(intent.getExtras().getString(EXTRA_UPDATE_INTERVAL_VALUE))) {
				// Any change to either interval setting restarts the interval from the current
				// minute.
				settingsUpdateInvervalEnabled = intent.getExtras().getBoolean(EXTRA_UPDATE_INTERVAL_ENABLED);
				settingsUpdateInvervalValue = UpdateInterval.valueOf(intent.getExtras().getString(EXTRA_UPDATE_INTERVAL_VALUE));
				settingsUpdateInvervalLastTime = System.currentTimeMillis();
				// Rounds down to the minute: 125,000 ms becomes 120,000.
				settingsUpdateInvervalLastTime -= settingsUpdateInvervalLastTime % MINUTE;
			}
			// update interface settings
			if (settingsDirection != DirectionManager.getDirectionByDictId(intent.getExtras().getString(EXTRA_DIRECTION_VALUE))) {
				// The objects are compared by reference, which works because getDirectionByDictId
				// always returns an element of the shared directions array.
				settingsDirection = DirectionManager.getDirectionByDictId(intent.getExtras().getString(EXTRA_DIRECTION_VALUE));
				settingsDirectionChangesFlag = true;
				// A direction change fetches a new word right away; otherwise only the views are
				// refreshed.
				actionUpdateForceNow(ctx);
			} else
				updateViews(ctx);
			// persist settings
			saveState(ctx);
		}
		// do what is needed with model of word
		@Override
		protected RemoteViews populate(Context ctx, boolean reinit, Object... params) {
			RemoteViews views;
			// INITIALIZING shows the loading message even if a word is stored, until a callback
			// changes the state.
			if (curState == STATE_INITIALIZING)
				views = prepareMessage(ctx, createRemoteViews(ctx, "message"), R.string.shdd_widget_word_loading);
			else if (word != null) {
				// Any non-initial state with a word is treated as normal when drawn.
				curState = STATE_NORMAL;
				views = prepareWord(ctx, createRemoteViews(ctx));
			} else if (!isEvriVoInstalled(ctx)) {
				curState = STATE_NO_APP;
				views = prepareMessage(ctx, createRemoteViews(ctx, "message"), R.string.shdd_widget_word_no_dictionary);
			} else {
				// Installed, but no word: the same no-dictionary message is shown, with
				// STATE_NO_RESULT recorded.
				curState = STATE_NO_RESULT;
				views = prepareMessage(ctx, createRemoteViews(ctx, "message"), R.string.shdd_widget_word_no_dictionary);
			}
			return views;
		}
		// subsidiary operations
		private RemoteViews prepareMessage(Context ctx, RemoteViews views, int messageResID) {
			// A single space keeps the title view non-empty while the message is shown.
			views.setTextViewText(R.id.title, " ");
			views.setViewVisibility(R.id.definition, View.GONE);
			views.setViewVisibility(R.id.message, View.VISIBLE);
			views.setTextViewText(R.id.message, ctx.getString(messageResID));
			// Click bindings and progress visibility are set on every redraw, since a fresh
			// RemoteViews carries neither.
			fillShare(ctx, views);
			return views;
		}
		/**
		 * Requires a non-null word; populate calls it only in that case.
		 */
		private RemoteViews prepareWord(Context ctx, RemoteViews views) {
			views.setTextViewText(R.id.title, word.title);
			views.setViewVisibility(R.id.title, View.VISIBLE);
			views.setTextViewText(R.id.definition, word.definition);
			views.setViewVisibility(R.id.definition, View.VISIBLE);
			views.setViewVisibility(R.id.message, View.GONE);
			fillShare(ctx, views);
			return views;
		}
		private void fillShare(Context ctx, RemoteViews views) {
			// The update button and its animated replacement share one action, so a tap works in
			// either state.
			views.setOnClickPendingIntent(R.id.widget, prepareOnClickPendingIntent(ctx, widgetWord.ACTION_WIDGET_APP_LAUNCH()));
			views.setOnClickPendingIntent(R.id.update, prepareOnClickPendingIntent(ctx, widgetWord.ACTION_WIDGET_UPDATE()));
			views.setOnClickPendingIntent(R.id.update_ani, prepareOnClickPendingIntent(ctx, widgetWord.ACTION_WIDGET_UPDATE()));
			views.setOnClickPendingIntent(R.id.settings, prepareOnClickPendingIntent(ctx, widgetWord.ACTION_WIDGET_SETTINGS()));
			// The update button and the animation are shown in opposite cases, so exactly one is
			// visible.
			views.setViewVisibility(R.id.update, isUpdating || isUpdatingStealth || curState == STATE_INITIALIZING ? View.GONE : View.VISIBLE);
			views.setViewVisibility(R.id.update_ani, isUpdating || isUpdatingStealth || curState == STATE_INITIALIZING ? View.VISIBLE : View.GONE);
		}
		// service methods
		public void checkNeedUpdateOnMediaChanged(Context ctx, Intent intent) {
			// Retries only after a failure state (NO_APP or NO_RESULT); normal and initializing
			// widgets are left alone.
			if (curState != STATE_NORMAL && curState != STATE_INITIALIZING)
				actionUpdateStealth(ctx, 555);
		}
		public boolean checkNeedUpdateOnTimeChanged(Context ctx) {
			// With auto-update disabled, time never triggers a fetch.
			if (!settingsUpdateInvervalEnabled) return false;
			long curTime = System.currentTimeMillis();
			// Now is rounded to the minute, matching how the last-update time is stored.
			curTime -= curTime % MINUTE;
			// Example: last time 120,000 and the 5min interval of 300,000 make the refresh due
			// once the rounded time reaches 420,000.
			if (settingsUpdateInvervalLastTime + settingsUpdateInvervalValue.millis <= curTime) {
				actionUpdateStealth(ctx, 555);
				// The new interval starts at the rounded minute even if the fetch later fails.
				settingsUpdateInvervalLastTime = curTime;
				// Persists the new start time so a restored state does not refresh again at once.
				saveState(ctx);
				return true;
			} else
				return false;
		}
		public void checkNeedUpdateOnPackageChanged(Context ctx, Intent intent) {
			// Same failure-only retry rule as the media check, applied after package events.
			if (curState != STATE_NORMAL && curState != STATE_INITIALIZING) 
					actionUpdateStealth(ctx, 555);
		}
	}
	
}
