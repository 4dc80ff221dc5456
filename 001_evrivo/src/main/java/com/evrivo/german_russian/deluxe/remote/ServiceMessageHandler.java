/*
 * Answers remote dictionary requests on the Looper given to the constructor, and replies to each
 * one with a broadcast Intent sent to the response action that EvrivoService.getResponseAction
 * derives from the request's "action" extra. handleMessage picks the request by message.what:
 * dictionary info, a rendered translation, a headword by index, or the indices that share a word.
 * A failure is not broadcast on the spot; it is posted back to this handler as a what=3 message
 * carrying the error code and action, and broadcast when that message is handled.
 * resolveDictionary and lookupWord share the fallbackUsed flag, and several cases overwrite
 * service.currentDictionary, so one request leaves state that later ones see.
 */
package com.evrivo.german_russian.deluxe.remote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.german_russian.deluxe.ClientState;
import com.evrivo.german_russian.deluxe.Dictionary;
import com.evrivo.german_russian.deluxe.Direction;
import com.evrivo.german_russian.deluxe.Language;
import com.evrivo.german_russian.deluxe.WordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

final class ServiceMessageHandler extends Handler {
    /**
     * Set to true by any engine exception while reading or rendering a word; case 2 and case 4
     * reset it to false before they rely on it.
     */
    boolean failed;
    /**
     * Cleared at the start of every handleMessage call and set only by resolveDictionary, so it
     * tells whether the dictionary for this request came from the fallback.
     */
    boolean fallbackUsed;
    final EvrivoService service;

    public ServiceMessageHandler(EvrivoService evrivoService, Looper looper) {
        super(looper);
        service = evrivoService;
    }

    /**
     * Copies the fields a client needs into a DictionaryInfo, reading the text fields in the
     * language code lang; the direction is sent as its long code string.
     */
    private static DictionaryInfo buildDictionaryInfo(Dictionary dictionary, int lang) {
        IDictionaryInfo info = dictionary.getInfo();
        DictionaryInfo dictionaryInfo = new DictionaryInfo();
        dictionaryInfo.action = "com.evrivo.german_russian.deluxe";
        dictionaryInfo.author = info.getText(lang, 9);
        dictionaryInfo.dictId = info.getDictID();
        dictionaryInfo.dictName = info.getText(lang, 2);
        dictionaryInfo.direction = dictionary.getDirection().getLongCode();
        dictionaryInfo.countArticles = info.getNumberOfWords();
        dictionaryInfo.shortName = info.getText(lang, 3);
        dictionaryInfo.version = dictionary.getFileVersion();
        dictionaryInfo.webUrl = info.getText(lang, 10);
        return dictionaryInfo;
    }

    /**
     * A dictId other than -1 takes precedence and dir is ignored; otherwise dir must split on "-"
     * into exactly two ISO codes, so "de-ru" builds a Direction but "de-ru-x" or null builds
     * nothing. Any miss, including an unknown id, falls back to the current dictionary and sets
     * fallbackUsed.
     */
    private Dictionary resolveDictionary(int dictId, String dir) {
        String languages[];
        Dictionary dictionary = null;
        if (dictId != -1) {
            dictionary = service.dictionaryManager.getDictionaryById(dictId);
        } else if (dir != null && (languages = dir.split("-")).length == 2) {
            dictionary = service.dictionaryManager.getDictionaryByDirection(new Direction(Language.fromIsoCode(languages[0]).getCode(), Language.fromIsoCode(languages[1]).getCode()));
        }
        if (dictionary == null) {
            dictionary = service.dictionaryManager.getCurrentDictionary();
            fallbackUsed = true;
        }
        return dictionary;
    }

    /**
     * Uses the fallback lookup only when resolveDictionary had to fall back in this same request;
     * both paths pass true as the third argument.
     */
    private WordItem lookupWord(String word, int wordId) {
        if (fallbackUsed) {
            return service.currentDictionary.lookupWithFallback(word, wordId, true);
        }
        return service.currentDictionary.lookup(word, wordId, true);
    }

    /**
     * Does not broadcast directly: it queues a what=3 message with the code in arg1 and the action
     * in obj, and case 3 turns it into an error broadcast later on this looper.
     */
    private void sendError(String action, int error) {
        sendMessage(Message.obtain(this, 3, error, 0, action));
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a request that omits dictId or wordId is
     * treated as id 0, not -1; a caller must send -1 on purpose to select by dir or to look up by
     * text.
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int dictId = message.getData().getInt("dictId");
        String dir = message.getData().getString("dir");
        int wordId = message.getData().getInt("wordId");
        String wordText = message.getData().getString("word");
        String responseAction = EvrivoService.getResponseAction(message.getData().getString("action"));
        fallbackUsed = false;
        switch (message.what) {
            default:
                return;

            case 1:
                // Dictionary info always describes the current dictionary and ignores the dictId
                // and dir extras.
                service.currentDictionary = service.dictionaryManager.getCurrentDictionary();

                HashMap infoMap = new HashMap(2);

                // The client language arrives in message.obj rather than the data bundle; with
                // none, English texts are used.
                String language = (String) message.obj;
                if (language == null)
                    language = "en";
                int lang = Language.fromIsoCode(language).getCode();

                infoMap.put("com.evrivo.german_russian.deluxe.1", buildDictionaryInfo(service.currentDictionary, lang));

                // The map holds one entry, or two when the current dictionary has a pair, under
                // fixed names ending in 1 and 2.
                if (service.currentDictionary.hasPairDictionary()) {
                    infoMap.put("com.evrivo.german_russian.deluxe.2", buildDictionaryInfo(service.currentDictionary.toPairDictionary(), lang));
                }

                Intent intent = new Intent(responseAction);
                // The "names" array and the bundles both follow HashMap key order, which need not
                // be the insertion order; clients should look up bundles by name.
                intent.putExtra("names", (String[]) infoMap.keySet().toArray(new String[infoMap.keySet().size()]));
                for (final String name : (Set<String>) infoMap.keySet()) {
                    DictionaryInfo dic = (DictionaryInfo) infoMap.get(name);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", dic.action);
                    bundle.putInt("dictId", dic.dictId);
                    bundle.putString("dictName", dic.dictName);
                    bundle.putString("shortName", dic.shortName);
                    bundle.putString("author", dic.author);
                    bundle.putString("webUrl", dic.webUrl);
                    bundle.putString("version", dic.version);
                    bundle.putInt("countArticles", dic.countArticles);
                    bundle.putString("dir", dic.direction);
                    intent.putExtra(name, bundle);
                }
                service.sendBroadcast(intent);
                return;

            case 2:
                String mimetype = message.getData().getString("type");
                // Translation requests need a MIME type of text/plain or text/html plus a word or
                // a word id; anything else gets error 1.
                if (mimetype != null && (mimetype.equals("text/plain") || mimetype.equals("text/html")) && (wordText != null || wordId != -1)) {
                    WordItem wordItem = null;
                    service.currentDictionary = resolveDictionary(dictId, dir);
                    // The id must lie in [0, word count) or be exactly -1; with 500 words, wordId
                    // 500 or -2 gets error 1.
                    if (wordId < service.currentDictionary.getWordCount() && wordId >= 0 || wordId == -1) {
                        // A null word stays null, so the lookup then goes by wordId alone.
                        String word = wordText == null ? wordText : wordText.trim();
                        wordItem = lookupWord(word, wordId);
                        if (wordItem != null) {
                            // After a fallback lookup the word may come from another dictionary,
                            // so currentDictionary is switched to the one whose id the word
                            // carries before rendering.
                            if (fallbackUsed)
                                service.currentDictionary = service.dictionaryManager.getDictionaryById(wordItem.getDictId());
                            failed = false;
                            // An exact index or a morphology state means there is an article to
                            // render; otherwise the code goes on to the similar-words reply.
                            if (wordItem.getIndex() != -1 || wordItem.getMorphoState() != null) {
                                boolean renderFailed = false;
                                wordItem.prepare();
                                wordItem.setRemote(true);
                                ClientState.setCurrentWord(wordItem);
                                // Every index that shares this word is rendered, giving one entry
                                // per article in the reply list.
                                ArrayList indices = service.currentDictionary.findSameWordIndices(wordItem);
                                ArrayList entries = new ArrayList(indices.size());
                                if (wordItem.isCustomEntry()) {
                                    // A custom entry is rendered once by the service's formatter,
                                    // whatever MIME type was asked for.
                                    entries.add(service.entryFormatter.renderWord(wordItem));
                                } else {
                                    String entryText = null;
                                    for (Integer index : (ArrayList<Integer>) indices) {
                                        try {
                                            // The return value is ignored: the text is read from
                                            // ClientState.translation right after, so each entry
                                            // is whatever this call left there.
                                            service.currentDictionary.getWordAlternate(index.intValue());
                                        } catch (sldExceptionResource e) {
                                            failed = true;
                                        } catch (sldExceptionInternal e) {
                                            failed = true;
                                        }
                                        // The first failure stops the loop, and nothing partial is
                                        // sent; the client gets only error 2.
                                        if (failed) {
                                            renderFailed = true;
                                            break;
                                        }

                                        if (mimetype.equals("text/plain")) {
                                            entryText = ClientState.translation.getPlainText().toString();
                                        } else {
                                            entryText = ClientState.translation.getHtml().toString();
                                        }
                                        entries.add(entryText);
                                    }
                                }
                                if (!renderFailed) {
                                    Intent translationIntent = new Intent(responseAction);
                                    // The reply holds the entries as a string list under "data",
                                    // in the order of the indices.
                                    translationIntent.putStringArrayListExtra("data", entries);
                                    service.sendBroadcast(translationIntent);
                                } else {
                                    sendError(responseAction, 2);
                                }
                                return;
                            }
                            // No exact entry: reply with similar words
                            try {
                                // The fuzzy filter gives back a dictionary of candidates; each
                                // headword in it is sent under "data", with "error" set to "4" to
                                // mark that no exact entry was found.
                                Dictionary dictionary = service.currentDictionary.fuzzyFilter(wordItem.getWord(), 10);
                                int count = dictionary.getWordCount();
                                ArrayList similarWords = new ArrayList(count);
                                for (int i = 0; i < count; i++) {
                                    similarWords.add(dictionary.getWordTextAt(i));
                                }
                                Intent similarWordsIntent = new Intent(responseAction);
                                similarWordsIntent.putExtra("error", Integer.toString(4));
                                similarWordsIntent.putStringArrayListExtra("data", similarWords);
                                service.sendBroadcast(similarWordsIntent);
                            } catch (sldExceptionResource e) {
                                failed = true;
                            } catch (sldExceptionInternal e) {
                                failed = true;
                            }
                            // failed was reset above, so it is true here only when the fuzzy
                            // search itself threw.
                            if (failed) {
                                sendError(responseAction, 2);
                            }
                            return;
                        } else {
                            // The lookup found nothing at all, so error 2 is sent.
                            sendError(responseAction, 2);
                            return;
                        }
                    } else {
                        // The wordId was out of range, so error 1 is sent.
                        sendError(responseAction, 1);
                        return;
                    }
                } else {
                    sendError(responseAction, 1);
                    return;
                }
            case 3:
                // Sent only by sendError: it broadcasts to the action in obj with "error" as a
                // decimal string, so code 2 arrives as "2".
                String action = (String) message.obj;
                int error = message.arg1;
                Intent broadcast = new Intent(action);
                broadcast.putExtra("error", (new Integer(error)).toString());
                service.sendBroadcast(broadcast);
                return;

            case 4:
                failed = false;
                service.currentDictionary = resolveDictionary(dictId, dir);
                String headword = null;
                // Unlike case 2, -1 is not accepted here; the id must name an existing headword,
                // else error 1.
                if (wordId < service.currentDictionary.getWordCount() && wordId >= 0) {
                    try {
                        headword = service.currentDictionary.getWordTextAt(wordId);
                    } catch (sldExceptionResource e) {
                        failed = true;
                    } catch (sldExceptionInternal e) {
                        failed = true;
                    }
                    if (failed) {
                        sendError(responseAction, 2);
                        return;
                    }
                    Intent wordIntent = new Intent(responseAction);
                    wordIntent.putExtra("data", headword);
                    service.sendBroadcast(wordIntent);
                    return;
                }
                sendError(responseAction, 1);
                return;

            case 5:
                service.currentDictionary = resolveDictionary(dictId, dir);
                // Needs a word text, since the lookup below runs with wordId -1.
                if (wordText == null) {
                    sendError(responseAction, 1);
                    return;
                }
                String word = wordText.trim();
                WordItem wordItem = lookupWord(word, -1);
                if (wordItem != null) {
                    if (fallbackUsed)
                        service.currentDictionary = service.dictionaryManager.getDictionaryById(wordItem.getDictId());
                    ArrayList indices = service.currentDictionary.findSameWordIndices(wordItem);
                    Intent idsIntent = new Intent(responseAction);
                    // Replies with the integer indices that share the found word, not their texts.
                    idsIntent.putIntegerArrayListExtra("data", indices);
                    service.sendBroadcast(idsIntent);
                    return;
                } else {
                    sendError(responseAction, 2);
                    return;
                }
        }
    }
}
