/*
 * Bound service that loads the dictionary engine and serves it through two binders, chosen by
 * intent action. onCreate first builds the HTML builder and translator listeners and loads the
 * dictionary bundle into a static field. It then creates a message handler on the cache thread's
 * looper and registers a receiver for media mount and eject. renderPage resolves the word named by
 * a page URI, renders it through the engine and keeps the texts in a static page cache. onDestroy
 * clears the cache, quits the looper, closes the dictionaries and unregisters the receiver.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.view.WindowManager;

import com.paragon.Iservice.IRemoteService;
import com.paragon.Iservice.IEvrivoService;
import com.paragon.Iservice.IRemoteServiceCallback;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;
import com.evrivo.lvl.LVLChecker;

import java.net.URLDecoder;
import java.util.HashMap;

public class RemoteEvriVoService extends Service {

	private ITranslationProgress progressListener = new TranslationProgressListener(this);
	volatile ServiceMessageHandler handler;
	private volatile Looper looper;

	/**
	 * Static so dictionaryFor can reach it without an instance; it stays null until initialize has
	 * run.
	 */
	static DictionaryBundle dictionaries;

	private sldTranslatorListener[] listeners;

	BaseBuilder builder;

	private DictionaryHtmlBuilder htmlBuilder;

    Uri uri;

	/**
	 * Maps a page Uri to a two-element array of result text and alternate result text; renderPage
	 * trims it back to 20 entries.
	 */
	static HashMap pageCache = new HashMap();

    private static HandlerThread cacheThread;
    {
        // Every service instance starts a fresh cache thread; onDestroy quits its looper.
        cacheThread = new HandlerThread("ServiceCacheWord");
        cacheThread.start();
    }

    final RemoteCallbackList<IRemoteServiceCallback> callbacks = new RemoteCallbackList<IRemoteServiceCallback>();

    /**
     * Precondition: initialize has filled dictionaries. The dictionary is found by the word's id
     * and its filter state is reset to the one the word carries, so later lookups see the same
     * filtered list.
     */
    public static Dictionary dictionaryFor(WordItem word){
    	if(word==null)return null;
    	Dictionary current;
    	current = dictionaries.getDictionaryById(word.getDictId());
    	current.restoreFilterState(word);
    	return current;
    }

    private BroadcastReceiver mediaReceiver = null;

    private final IEvrivoService.Stub evrivoBinder = new ServiceBinder(this);

	final void initialize(){
		Context cx = getApplicationContext();
		htmlBuilder = new DictionaryHtmlBuilder(this, RegistrationHandler.getInstance(cx), cx);
        // Full access needs both the secondary-feature switch and a passing license check.
        boolean fullAccess = Start.isSecondaryFeatureEnabled(this) && (new LVLChecker(this)).isLicensed();
		listeners = Start.createTranslatorListeners(this, htmlBuilder, fullAccess);
		// Each listener is cast to BaseBuilder, so createTranslatorListeners must return only
		// BaseBuilder instances, or initialization ends with a ClassCastException.
		for(sldTranslatorListener l : listeners){
			((BaseBuilder)l).setProgress(progressListener);
		}
		// Skipped while ClientState reports busy, leaving its current preferences, screen width,
		// phonetic renderer and font size in place.
		if(!ClientState.isBusy()){
			ClientState.loadPreferences(Start.getStartPreferences(this));
			ClientState.setScreenWidth(getDisplayWidth());
			PhoneticRenderer.init(this);
			ClientState.loadFontSize(this);
		}
		DictionaryLoader s = new DictionaryLoader(this, listeners);
		s.load();
		dictionaries = s.getEngineBundle();
	}

	private final IRemoteService.Stub remoteBinder = new CallbackBinder(this);

	private int getDisplayWidth() {
    	return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	@Override
	public IBinder onBind(Intent intent) {
		final String availableEvriVoRemoteAction = getPackageName() + ".IRemoteService";
		final String availableEvriVoEvriVoAction = getPackageName() + ".IEvrivoService";

		// Both action names are the package name plus the interface name, so one service answers
		// both interfaces; any other action gets a null binder.
		if(availableEvriVoRemoteAction.equals(intent.getAction())){
			return remoteBinder;
		}else if(availableEvriVoEvriVoAction.equals(intent.getAction())){
			return evrivoBinder;
		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ClientState.setScreenWidth(getDisplayWidth());
	}
	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		// getLooper waits until the thread started in the instance initializer has its looper, so
		// the handler runs its messages on that thread.
		looper = cacheThread.getLooper();
		handler = new ServiceMessageHandler(this, looper);
        if(mediaReceiver==null){
		    mediaReceiver = new MediaEventReceiver(this);
	        IntentFilter media = new IntentFilter();
	        media.addAction(Intent.ACTION_MEDIA_EJECT);
	        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
	        media.addDataScheme("file");
		    registerReceiver(mediaReceiver, media);
        }
	}

	/**
	 * Expected URI: the last path segment is the dictionary id, query parameters id and state give
	 * the word id and filter state, and an optional fragment holds a URL-encoded word that is
	 * looked up by text (word id -1) instead. For example .../7?id=42&state=0 renders word 42 of
	 * dictionary 7. Non-numeric values throw NumberFormatException.
	 */
	public synchronized void renderPage(Uri uri){
		if(!pageCache.containsKey(uri) && dictionaries!=null){
            final int dictId = Integer.parseInt(uri.getLastPathSegment());
            final int wordId = Integer.parseInt(uri.getQueryParameter("id"));
            final int filterState = Integer.parseInt(uri.getQueryParameter("state"));
            final String by_word = uri.getFragment();
            Dictionary current = dictionaries.getDictionaryById(dictId);
            current.setFilterState(filterState);
            WordItem word = by_word==null?current.lookup(null, wordId, false):current.lookup(URLDecoder.decode(by_word), -1, false);
			word.setSelected(false);
			word.prepare();
			word.update();
			ClientState.setCurrentWord(word);

			try {
	            // Rendering through the engine fills the shared builder's result texts; these are
	            // cached only while the evrivo binder reports a registered client.
	            current.getWordAlternate(word.getIndex());
	            if(evrivoBinder.isRegistered()){
		            pageCache.put(uri, new CharSequence[]{((HtmlBuilder)builder).getResultText(), ((HtmlBuilder)builder).getAltResultText()});
	            }
				// HashMap order is unspecified, so the entry dropped once the size passes 20 is
				// arbitrary, not necessarily the oldest.
				if(pageCache.size()>20){
					pageCache.remove(pageCache.keySet().iterator().next());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pageCache.clear();
        if(looper!=null){
        	looper.quit();
        }
        if(dictionaries!=null){
        	dictionaries.close();
        }
		if(mediaReceiver!=null){
			unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
	}
}
