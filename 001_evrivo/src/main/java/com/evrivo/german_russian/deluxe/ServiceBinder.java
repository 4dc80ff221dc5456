/*
 * Implements the IEvrivoService AIDL stub through which clients reach the remote dictionary
 * service. Queries read the static RemoteEvriVoService dictionaries and pageCache. loadUri hands
 * page loading to the service's message handler: it stores the uri on the service and posts
 * message 1, which renders and then broadcasts, or it posts message 2 to broadcast at once.
 * getHtml instead renders on the caller's thread when the uri is not cached, then reads the text
 * back from the service's builder.
 */
package com.evrivo.german_russian.deluxe;

import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;

import com.paragon.Iservice.IEvrivoService;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

final class ServiceBinder extends IEvrivoService.Stub {
    final RemoteEvriVoService service;

    ServiceBinder(final RemoteEvriVoService service) {
        super();
        this.service = service;
    }

    @Override
    public final int getCurrentDictId() throws RemoteException {
        // Returns -1 while no dictionaries are loaded.
        if (RemoteEvriVoService.dictionaries != null)
            return RemoteEvriVoService.dictionaries.getCurrentDictionary().dictId;
        return -1;
    }

    @Override
    public final int getWordFrequency(final int wordId, final int dictId) throws RemoteException {
        // Looks up the dictionary by id and returns the freq field of the sound entry for wordId.
        final Dictionary dictionary = RemoteEvriVoService.dictionaries.getDictionaryById(dictId);
        return dictionary.getSound(wordId).freq;
    }

    @Override
    public final String getHtml(final Uri uri, final boolean main) throws RemoteException {
        CharSequence result;

        // A cached entry is a two-element array: index 0 holds the main page and index 1 the
        // alternate page.
        if (RemoteEvriVoService.pageCache.containsKey(uri)) {
            final CharSequence[] pages = (CharSequence[]) RemoteEvriVoService.pageCache.get(uri);
            result = pages[main ? 0 : 1];
        } else {
            service.renderPage(uri);
            // On a cache miss, the page is rendered into service.builder and the main or alternate
            // text is read back from it.
            result = main ? ((HtmlBuilder) service.builder).getResultText() : ((HtmlBuilder) service.builder).getAltResultText();
        }

        return result.toString();
    }

    @Override
    public final void loadUri(final Uri uri) throws RemoteException {
        // A null or already cached uri needs no rendering, so only message 2, the callback
        // broadcast, is posted.
        if (uri == null || RemoteEvriVoService.pageCache.containsKey(uri)) {
            service.handler.sendMessage(service.handler.obtainMessage(2));
        } else {
            // The uri must be stored before message 1 is posted, because the handler renders
            // whatever service.uri holds when the message runs.
            service.uri = uri;
            final Message msg = service.handler.obtainMessage(1);
            service.handler.sendMessage(msg);
        }
    }

    @Override
    public final boolean loadSound(final String fileStr, final int id, final int dictId) throws RemoteException {
        // Saves the sound entry with this id to the file at the given path and returns
        // saveSoundData's result.
        return RemoteEvriVoService.dictionaries.getDictionaryById(dictId).saveSoundData(id, new File(fileStr));
    }

    @Override
    public final int getSecondaryDictId() throws RemoteException {
        // Returns -1 when no dictionaries are loaded or the current dictionary has no pair
        // dictionary.
        if (RemoteEvriVoService.dictionaries != null && RemoteEvriVoService.dictionaries.getCurrentDictionary().hasPairDictionary())
            return RemoteEvriVoService.dictionaries.getCurrentDictionary().toPairDictionary().dictId;
        return -1;
    }

    @Override
    public final int getWordIdFromUri(final Uri uri) throws RemoteException {
        // The last path segment must be the decimal dictionary id and the fragment the word; for
        // example, a uri ending in /3#Haus looks up Haus in dictionary 3. A non-numeric segment
        // makes parseInt throw NumberFormatException.
        final int dictId = Integer.parseInt(uri.getLastPathSegment());
        final Dictionary dictionary = RemoteEvriVoService.dictionaries.getDictionaryById(dictId);
        final String wordName = uri.getFragment();

        int wordId = -1;
        // Without a fragment, or when the lookup throws IOException, -1 is returned.
        if (wordName != null) {
            try {
                wordId = dictionary.getSoundId(URLDecoder.decode(wordName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return wordId;
    }

    @Override
    public final boolean isRegistered() throws RemoteException {
        return RegistrationHandler.getInstance(service.getApplicationContext()).isRegistered();
    }
}
