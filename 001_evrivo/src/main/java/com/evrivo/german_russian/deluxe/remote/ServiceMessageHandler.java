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
    boolean failed;
    boolean fallbackUsed;
    final EvrivoService service;

    public ServiceMessageHandler(EvrivoService slovoedservice, Looper looper) {
        super(looper);
        service = slovoedservice;
    }

    private static DictionaryInfo buildDictionaryInfo(Dictionary dictionary, int i) {
        IDictionaryInfo idictionaryinfo = dictionary.getInfo();
        DictionaryInfo dictionaryinfo = new DictionaryInfo();
        dictionaryinfo.action = "com.evrivo.german_russian.deluxe";
        dictionaryinfo.author = idictionaryinfo.getText(i, 9);
        dictionaryinfo.dictId = idictionaryinfo.getDictID();
        dictionaryinfo.dictName = idictionaryinfo.getText(i, 2);
        dictionaryinfo.direction = dictionary.getDirection().getLongCode();
        dictionaryinfo.countArticles = idictionaryinfo.getNumberOfWords();
        dictionaryinfo.shortName = idictionaryinfo.getText(i, 3);
        dictionaryinfo.version = dictionary.getFileVersion2();
        dictionaryinfo.webUrl = idictionaryinfo.getText(i, 10);
        return dictionaryinfo;
    }

    private Dictionary resolveDictionary(int i, String s) {
        String languages[];
        Dictionary dictionary = null;
        if (i != -1) {
            dictionary = service.dictionaryManager.getDictionaryById(i);
        } else if (s != null && (languages = s.split("-")).length == 2) {
            dictionary = service.dictionaryManager.getDictionaryByDirection(new Direction(Language.fromIsoCode(languages[0]).getCode(), Language.fromIsoCode(languages[1]).getCode()));
        }
        if (dictionary == null) {
            dictionary = service.dictionaryManager.getCurrentDictionary();
            fallbackUsed = true;
        }
        return dictionary;
    }

    private WordItem lookupWord(String s, int i) {
        if (fallbackUsed) {
            return service.currentDictionary.lookupWithFallback(s, i, true);
        }
        return service.currentDictionary.lookup(s, i, true);
    }

    private void sendError(String s, int i) {
        sendMessage(Message.obtain(this, 3, i, 0, s));
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        int i = message.getData().getInt("dictId");
        String s = message.getData().getString("dir");
        int j = message.getData().getInt("wordId");
        String s1 = message.getData().getString("word");
        String s2 = EvrivoService.getResponseAction(message.getData().getString("action"));
        fallbackUsed = false;
        switch (message.what) {
            default:
                return;

            case 1: // '\001'
                service.currentDictionary = service.dictionaryManager.getCurrentDictionary();

                HashMap infoMap = new HashMap(2);

                String language = (String) message.obj;
                if (language == null)
                    language = "en";
                int lang = Language.fromIsoCode(language).getCode();

                infoMap.put("com.evrivo.german_russian.deluxe.1", buildDictionaryInfo(service.currentDictionary, lang));

                if (service.currentDictionary.hasPairDictionary()) {
                    infoMap.put("com.evrivo.german_russian.deluxe.2", buildDictionaryInfo(service.currentDictionary.toPairDictionary(), lang));
                }

                Intent intent = new Intent(s2);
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

            case 2: // '\002'
                String mimetype = message.getData().getString("type");
                if (mimetype != null && (mimetype.equals("text/plain") || mimetype.equals("text/html")) && (s1 != null || j != -1)) {
                    WordItem worditem = null;
                    service.currentDictionary = resolveDictionary(i, s);
                    if (j < service.currentDictionary.getWordCount() && j >= 0 || j == -1) {
                        String word = s1 == null ? s1 : s1.trim();
                        worditem = lookupWord(word, j);
                        if (worditem != null) {
                            if (fallbackUsed)
                                service.currentDictionary = service.dictionaryManager.getDictionaryById(worditem.getDictId());
                            failed = false;
                            if (worditem.getIndex() != -1 || worditem.getMorphoState() != null) {
                                boolean flag1 = false;
                                worditem.prepare();
                                worditem.setRemote(true);
                                ClientState.setCurrentWord(worditem);
                                ArrayList arraylist = service.currentDictionary.findSameWordIndices(worditem);
                                ArrayList arraylist1 = new ArrayList(arraylist.size());
                                if (worditem.isCustomEntry()) {
                                    arraylist1.add(service.entryFormatter.renderWord(worditem));
                                } else {
                                    String morphopart = null;
                                    for (Integer integer : (ArrayList<Integer>) arraylist) {
                                        try {
                                            service.currentDictionary.getWordAlternate(integer.intValue());
                                        } catch (sldExceptionResource e2) {
                                            failed = true;
                                        } catch (sldExceptionInternal e3) {
                                            failed = true;
                                        }
                                        if (failed) {
                                            flag1 = true;
                                            break;
                                        }

                                        if (mimetype.equals("text/plain")) {
                                            morphopart = ClientState.translation.getPlainText().toString();
                                        } else {
                                            morphopart = ClientState.translation.getHtml().toString();
                                        }
                                        arraylist1.add(morphopart);
                                    }
                                }
                                if (!flag1) {
                                    Intent intent1 = new Intent(s2);
                                    intent1.putStringArrayListExtra("data", arraylist1);
                                    service.sendBroadcast(intent1);
                                } else {
                                    sendError(s2, 2);
                                }
                                return;
                            }
                            // No exact entry: reply with similar words
                            try {
                                Dictionary dictionary = service.currentDictionary.fuzzyFilter(worditem.getWord(), 10);
                                int k = dictionary.getWordCount();
                                ArrayList arraylist2 = new ArrayList(k);
                                for (int i1 = 0; i1 < k; i1++) {
                                    arraylist2.add(dictionary.getWordTextAt(i1));
                                }
                                Intent intent2 = new Intent(s2);
                                intent2.putExtra("error", Integer.toString(4));
                                intent2.putStringArrayListExtra("data", arraylist2);
                                service.sendBroadcast(intent2);
                            } catch (sldExceptionResource e) {
                                failed = true;
                            } catch (sldExceptionInternal e1) {
                                failed = true;
                            }
                            if (failed) {
                                sendError(s2, 2);
                            }
                            return;
                        } else {
                            sendError(s2, 2);
                            return;
                        }
                    } else {
                        sendError(s2, 1);
                        return;
                    }
                } else {
                    sendError(s2, 1);
                    return;
                }
            case 3: // '\003'
                String action2 = (String) message.obj;
                int error = message.arg1;
                Intent broadcast = new Intent(action2);
                broadcast.putExtra("error", (new Integer(error)).toString());
                service.sendBroadcast(broadcast);
                return;

            case 4: // '\004'
                failed = false;
                service.currentDictionary = resolveDictionary(i, s);
                String arts = null;
                if (j < service.currentDictionary.getWordCount() && j >= 0) {
                    try {
                        arts = service.currentDictionary.getWordTextAt(j);
                    } catch (sldExceptionResource e5) {
                        failed = true;
                    } catch (sldExceptionInternal e6) {
                        failed = true;
                    }
                    if (failed) {
                        sendError(s2, 2);
                        return;
                    }
                    Intent intent4 = new Intent(s2);
                    intent4.putExtra("data", arts);
                    service.sendBroadcast(intent4);
                    return;
                }
                sendError(s2, 1);
                return;

            case 5: // '\005'
                service.currentDictionary = resolveDictionary(i, s);
                if (s1 == null) {
                    sendError(s2, 1);
                    return;
                }
                String arts2 = s1.trim();
                WordItem worditem = lookupWord(arts2, -1);
                if (worditem != null) {
                    if (fallbackUsed)
                        service.currentDictionary = service.dictionaryManager.getDictionaryById(worditem.getDictId());
                    ArrayList arraylist3 = service.currentDictionary.findSameWordIndices(worditem);
                    Intent intent5 = new Intent(s2);
                    intent5.putIntegerArrayListExtra("data", arraylist3);
                    service.sendBroadcast(intent5);
                    return;
                } else {
                    sendError(s2, 2);
                    return;
                }
        }
    }
}
