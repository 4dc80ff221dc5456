/*
 * Wraps one dictionary engine object together with optional sound and morphology bases, and turns
 * word texts and indices into WordItem results. Most lookups normalize text through the engine's
 * string manager, get a position from getWordByText, then read the word back and fill in its sound
 * id, morphology state and filter state. Engines that also implement IDictionary2,
 * IPairDictionary, IBrandDictionary or IMultimediaDictionary unlock extra features through
 * instanceof checks, and other engines fall back to -1, null or 0. Fuzzy and regex filtering
 * produce new wrappers over the same sound and morphology bases, while the pair wrapper takes
 * their pair and next bases. Filter state lives inside the engine, so methods that filter save
 * that state and put it back.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.FuzzyFilter;
import com.evrivo.engine.IBrandDictionary;
import com.evrivo.engine.IDictionary;
import com.evrivo.engine.IDictionary2;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.IMultimediaDictionary;
import com.evrivo.engine.IPairDictionary;
import com.evrivo.engine.RegexFilter;
import com.evrivo.engine.TopFuzzyFilter;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldHeader;
import com.evrivo.engine.sldStr;
import com.evrivo.sound.SoundData;
import com.evrivo.wrappers.sound.ISoundCore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class Dictionary implements IDictionaryLookup {
    IDictionary dictionary;
    Sound.SoundBase sound;
    Morphology.MorphoBase morphology;
    /**
     * Read once in the constructor, so construction needs an engine whose getInfo returns an
     * object.
     */
    int dictId;
    /**
     * Created on the first call of getResourceProvider and stays null for engines that lack
     * multimedia support.
     */
    private IResourceProvider resourceProvider;

    public Dictionary(IDictionary dictionary, Sound.SoundBase sound,
            Morphology.MorphoBase morphology) {
        this.dictionary = dictionary;
        this.sound = sound;
        this.morphology = morphology;
        this.dictId = dictionary.getInfo().getDictID();
    }

    /**
     * Uses the IDictionary2 comparison when the engine has one, otherwise the string manager's; 0
     * means the two words count as equal under the engine's rules, which findWordIndex treats as a
     * looser test than sldStr.strWCmp.
     */
    protected static int compareWords(IDictionary dictionary, char[] word_a,
            char[] word_b) {
        return dictionary instanceof IDictionary2 ? ((IDictionary2) dictionary)
                .strWCMP(word_a, word_b) : dictionary.getStringManager()
                .strWCMP(word_a, word_b);
    }

    /**
     * Returns -1 unless the word at the engine's nearest position compares equal to the key.
     * Within the run of entries equal under compareWords it prefers the first one that also
     * matches exactly by strWCmp, and otherwise returns the first entry of the run. Example:
     * getWordByText gives 10, entries 10 and 11 compare equal and only 11 matches exactly, so the
     * answer is 11; with no exact match the answer stays 10.
     */
    private int findWordIndex(char[] what) {
        int answer = -1;
        try {
            what = normalizeText(what);
            int index = dictionary.getWordByText(what);
            char[] dxAlt = getWordChars(index);
            // check the first word
            int cmpResult = compareWords(dictionary, dxAlt, what);
            if (cmpResult == 0) {
                int i = index;
                // do cycle if the first word is good enough
                boolean bFound = false;
                do {
                    int d;
                    d = sldStr.strWCmp(dxAlt, what);
                    if (d == 0) {
                        bFound = true;
                        break;
                    }
                    // Stops at the last entry so getWordChars is never asked for an index at or
                    // beyond getWordCount.
                    if (++i < getWordCount()) {
                        dxAlt = getWordChars(i);
                    } else {
                        break;
                    }
                } while (compareWords(dictionary, dxAlt, what) == 0);
                answer = bFound ? i : index;
            } 
        } catch (sldException e) {
            e.printStackTrace();
        }
        return answer;
    }

    private static IPairDictionary getPairDictionary(IDictionary dictionary) {
        return dictionary instanceof IPairDictionary ? ((IPairDictionary) dictionary)
                .getPair()
                : null;
    }

    /**
     * The returned buffer can be longer than the word; strWLen gives the part in use, so trailing
     * terminator space is left out of the string.
     */
    private static String getWordText(IDictionary dictionary, int index,
            int type) throws sldExceptionInternal, sldExceptionResource {
        char[] data = dictionary.getWordCharsByIndex(index, type);
        return new String(data, 0, sldStr.strWLen(data));
    }

    /**
     * Filter state is copied only from IDictionary2 engines; for other engines the item keeps its
     * default value.
     */
    private static void fillItemInfo(IDictionary dictionary, WordItem item) {
        item.setDictId(dictionary.getInfo().getDictID()) ;

        if (dictionary instanceof IDictionary2) {
            int filterState = ((IDictionary2) dictionary).getFilterState();
            item.setFilterState(filterState);
        }
    }

    /**
     * The extra slot of filterText keeps its zero value and ends the string for the engine.
     * Engines without IDictionary2 are not filtered and give false.
     */
    private static boolean applyFilter(IDictionary dictionary, String text) {
        boolean filtered = false;

        if (dictionary instanceof IDictionary2) {
            int length = text.length();
            char[] filterText = new char[length + 1];

            text.getChars(0, length, filterText, 0);

            filtered = ((IDictionary2) dictionary).doFilter(filterText);
        }
        return filtered;
    }

    /**
     * Runs the string manager's split into a buffer one char longer than the input, which leaves
     * room for a 0 terminator. Null or empty input is returned as is; input already ending in 0 is
     * also returned as is unless the engine has a search index, in which case the split always
     * runs.
     */
    private char[] normalizeText(char[] s) {
        boolean hasSearchIndex = dictionary instanceof IDictionary2
                && ((IDictionary2) dictionary).hasSearchIndex();
        if (s != null && s.length > 0
                && (hasSearchIndex || s[s.length - 1] != 0)) {
            char[] result = new char[s.length + 1];
            dictionary.getStringManager().split(s, result, null);
            s = result;
        }
        return s;
    }

    private char[] getWordChars(int index) throws sldExceptionInternal,
            sldExceptionResource {
        char[] dxAlt = dictionary.getWordCharsByIndex(index, 0);
        dxAlt = normalizeText(dxAlt);
        return dxAlt;
    }

    /**
     * Returns null when the engine has no pair; otherwise the pair wrapper takes the sound pair
     * base and the next morphology base, each null when this wrapper's own base is null.
     */
    public final Dictionary toPairDictionary() {
        IPairDictionary pair = getPairDictionary(dictionary);
        return pair == null ? null : new Dictionary(pair,
                sound == null ? null : sound.getPairBase(),
                morphology == null ? null : morphology.getNextBase());
    }

    /**
     * A maxResults of 0 or less builds a FuzzyFilter; a positive value is passed on to a
     * TopFuzzyFilter. Both get 1 as their third argument.
     */
    public final Dictionary fuzzyFilter(String key, int maxResults)
            throws sldExceptionInternal, sldExceptionResource {
        IDictionary filter = maxResults <= 0 ? new FuzzyFilter(dictionary, key
                .toCharArray(), 1) : new TopFuzzyFilter(dictionary, key
                .toCharArray(), 1, maxResults);
        return new Dictionary(filter, sound, morphology);
    }

    /**
     * Builds an item for an info entry rather than a headword; its text comes from getInfoName and
     * is null when the engine is not an IBrandDictionary or the read fails.
     */
    final WordItem createItemByIndex(int wordIndex) {
        WordItem item = new WordItem();
        CharSequence text;
        try {
            text = getInfoName(wordIndex);
        } catch (sldExceptionResource e) {
            e.printStackTrace();
            text = null;
        }
        item.setWord(text == null ? null : text.toString());
        item.setIndex(wordIndex);
        item.markInfoEntry();
        fillItemInfo(dictionary, item);
        return item;
    }

    /**
     * The item's index is the dictionary entry when the morphology state has one, otherwise the
     * translation index; the position stays the caller's wordIndex. The item gets a new
     * MorphoState built from state rather than the caller's object.
     */
    final WordItem createItemWithMorpho(int wordIndex, MorphoState state) {
        WordItem item = new WordItem();
        item.setPosition(wordIndex);
        item.setWord(state.word);
        item.setIndex(state.hasEntry ? state.lookupIndex : state.translationIndex);
        fillItemInfo(dictionary, item);

        // set morpho state
        item.setMorphoState(new MorphoState(state));

        // compute sound id
        try {
            item.setSoundId(getSoundId(item.getWord()));
            // sourceIndex holds a sound id: the headword's own when it has an entry, otherwise
            // that of the first form marked translate, searched only when a translation index
            // exists.
            if (state.hasEntry) {
                item.getMorphoState().sourceIndex = item.getSoundId();
            } else {
                if (state.translationIndex != -1) {
                    for (int i = 0; i < state.forms.length; ++i) {
                        if (state.forms[i].translate) {
                            item.getMorphoState().sourceIndex = getSoundId(state.forms[i].word);
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * With a key and wordIndex -1, the key is filtered and searched: position takes the engine's
     * nearest index, while index takes the exact match or -1. With any other wordIndex that index
     * is used directly, and the word is read from the engine when key is null. Read failures or a
     * missing word text give null. When applyFilter changed the engine, the item records the new
     * filter state and the engine gets its earlier state back.
     */
    private WordItem lookupItem(String key, int wordIndex, boolean findMorpho) {
        WordItem answer = new WordItem();
        answer.setPosition(wordIndex);
        answer.setIndex(wordIndex);
        fillItemInfo(dictionary, answer);
        // Taken before any filtering so the engine can be put back into this state later.
        int filterState = answer.getFilterState();
        boolean filtered = false;

        if (key != null) {
            answer.setWord(key);
            if (wordIndex == -1) {
                try {
                    filtered = applyFilter(dictionary, key);
                    // getWordIndex gives the closest engine position even for a missing word,
                    // while indexOfWord gives -1 unless the word really matches.
                    answer.setPosition(getWordIndex(key));
                    answer.setIndex(indexOfWord(key));
                    if (answer.getIndex() != -1) {
                        // Replaces the caller's key with the dictionary's own spelling of the
                        // matched entry.
                        answer.setWord(getWordText(dictionary, answer.getIndex(), 0));
                    }
                } catch (Exception e) {
                    // Any failure here drops the whole result; the filter is rolled back only when
                    // applyFilter had already reported that it filtered.
                    e.printStackTrace();
                    answer = null;
                    if (filtered) {
                        ((IDictionary2) dictionary).setFilterState(filterState);
                    }
                }
            }
        }

        if (answer != null) {
            if (answer.getWord() == null) {
                if (answer.getIndex() != -1) {
                    try {
                        answer.setWord(getWordText(dictionary, answer.getIndex(), 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                        answer = null;
                    }
                }
            }
        }

        if (answer != null) {
            // Reached, for example, with a null key and wordIndex -1: no text can be found, so no
            // item is returned.
            if (answer.getWord() == null) {
                answer = null;
            } else {
                try {
                    answer.setSoundId(getSoundId(answer.getWord()));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (findMorpho) {
                    try {
                        // When there is no entry but morphology found a translation, the item
                        // takes the translation's index, and a missing source sound id is filled
                        // from that entry's text.
                        answer.setMorphoState(getMorphoState(answer.getWord()));
                        // set id if the word is translation
                        if (answer.getIndex() == -1 && answer.getMorphoState() != null) {
                            // we find translation, use that id
                            answer.setIndex(answer.getMorphoState().translationIndex);

                            if (answer.getMorphoState().sourceIndex == -1) {
                                try {
                                    String source = getWordText(dictionary,
                                            answer.getIndex(), 0);
                                    answer.getMorphoState().sourceIndex = getSoundId(source);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (sldExceptionResource e) {
                        e.printStackTrace();
                    } catch (sldExceptionInternal e) {
                        e.printStackTrace();
                    }
                }

                // The item keeps the filtered state so restoreFilterState can reapply it later,
                // then the engine goes back to the state saved at the start.
                if (filtered && dictionary instanceof IDictionary2) {
                    IDictionary2 dictionary2 = (IDictionary2) dictionary;
                    answer.setFilterState(dictionary2.getFilterState());
                    dictionary2.setFilterState(filterState);
                }
            }
        }
        return answer;
    }

    public final WordItem lookup(String word, int wordIndex, boolean findMorpho) {
        return lookupItem(word, wordIndex, findMorpho);
    }

    /**
     * Reapplies the filter state stored in an item so the engine is again in the state the item
     * was built under.
     */
    public final void restoreFilterState(WordItem item) {
        if (dictionary instanceof IDictionary2) {
            ((IDictionary2) dictionary).setFilterState(item.getFilterState());
        }
    }

    @Override
    public final boolean containsWord(String word) {
        return indexOfWord(word) != -1;
    }

    public final boolean startsWith(char[] dxAlt, char[] arrayCurrentWord) {
        return dictionary.getStringManager().startsWith(dxAlt, arrayCurrentWord);
    }

    /**
     * Returns everything after the header of temp, a file expected to be filled already, for
     * example by saveSoundData. index only serves as a guard together with the sound base checks,
     * and any I/O error gives null. Example: a 1044-byte file gives 1000 bytes read from offset
     * 44. The do/while(false) block lets each guard break out to the shared null return.
     */
    public final byte[] readSoundData(int index, File temp) {
        do {
            if (-1 == index) {
                break;
            }
            if (sound == null) {
                break;
            }
            if (!sound.isAvailable()) {
                break;
            }
            RandomAccessFile ras = null;
            try {
                ras = new RandomAccessFile(temp, "rw");
                // skip the 44-byte header
                int size = (int) ras.length() - 44;
                byte[] data = new byte[size];
                ras.seek(44);
                ras.readFully(data);
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ras != null) ras.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (false);
        return null;
    }

    /**
     * Returns the engine's nearest position even when the word stored there differs; indexOfWord
     * is the exact-match variant.
     */
    @Override
    public final int getWordIndex(String text) throws sldExceptionInternal,
            sldExceptionResource {
        char word[] = text.toCharArray();
        word = normalizeText(word);
        return dictionary.getWordByText(word);
    }

    /**
     * Null or blank text and engines without IDictionary2 give -1; otherwise the engine's answer
     * for trCode is returned unchanged.
     */
    public final int testLanguage(String text, int trCode) {
        if (text != null && !text.trim().equals("")) {
            return (dictionary instanceof IDictionary2) ? ((IDictionary2) dictionary)
                    .testStringForLanguage(text.toCharArray(), trCode)
                    : -1;
        }
        return -1;
    }

    /**
     * The pair dictionary is tried only when the primary lookup gave no item, or an item with
     * neither an entry nor morphology state. Its item replaces the primary one only when it found
     * an entry (index not -1); otherwise the primary result, which may be null, is returned.
     */
    public final WordItem lookupWithFallback(String word, int wordIndex,
            boolean findMorpho) {
        // first try word in primary dictionary
        WordItem item = lookupItem(word, wordIndex, findMorpho);

        // if word not found and has no morpho state
        if (item == null || (item.getIndex() == -1 && item.getMorphoState() == null)) {
            // if there is pair dictionary lookup word in it
            if (hasPairDictionary()) {
                Dictionary pair = toPairDictionary();
                WordItem pairItem = pair.lookupItem(word, wordIndex,
                        findMorpho);
                // select item. in case pair id not found use primary
                if (pairItem != null
                        && (pairItem.getIndex() != -1 || (item != null && item
                                .getMorphoState() != null))) {
                    item = pairItem;
                }
            }
        }

        return item;
    }

    public final String getWordTextAt(int idx) throws sldExceptionInternal,
            sldExceptionResource {
        return getWordText(dictionary, idx, 0);
    }

    /**
     * Collects the item's index followed by each next index whose word matches the item's word
     * exactly, stopping at the first mismatch. Items with index 0 or -1 give an empty list.
     * Example: item index 5, entries 6 and 7 equal and 8 different, gives [5, 6, 7]. For
     * IDictionary2 engines the engine is filtered by the word during the scan and its saved state
     * is restored afterwards.
     */
    public final ArrayList findSameWordIndices(WordItem item) {
        ArrayList answerList = new ArrayList(1);
        if (item != null && item.getIndex() != 0 && item.getIndex() != -1) {
            answerList.add(item.getIndex());
            String word = item.getWord();
            int length = word.length();
            char[] pattern = new char[length + 1];

            word.getChars(0, length, pattern, 0);

            boolean filtered = dictionary instanceof IDictionary2;
            if (filtered) {
                ((IDictionary2) dictionary).saveFilterState();
                if (dictionary instanceof IDictionary2) {
                    ((IDictionary2) dictionary).doFilter(pattern);
                }
            }

            int count = getInfo().getNumberOfWords();
            // Read errors end the scan but keep the indices already collected.
            try {
                for (int i = item.getIndex() + 1; i < count; ++i) {
                    if (sldStr.strWCmp(pattern,
                            dictionary.getWordCharsByIndex(i, 0)) != 0) {
                        break;
                    }
                    answerList.add(i);
                }
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            } catch (sldExceptionInternal e) {
                e.printStackTrace();
            }

            if (filtered) {
                ((IDictionary2) dictionary).restoreFilterState();
            }
        }
        return answerList;
    }

    public final boolean hasPairDictionary() {
        return getPairDictionary(dictionary) != null;
    }

    /**
     * Renders the sound for index into temp; true only when rendering returns normally, false for
     * index -1, a missing or unavailable sound base, or any exception.
     */
    public final boolean saveSoundData(int index, File temp) {
        do {
            if (-1 == index) {
                break;
            }
            if (sound == null) {
                break;
            }
            if (!sound.isAvailable()) {
                break;
            }
            try {
                sound.renderToFile(index, temp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } while (false);
        return false;
    }

    public final int getDictId() {
        return dictId;
    }

    /**
     * Copies the word into a buffer with one trailing 0 before the exact search; the result is -1
     * when the word is absent or the engine fails.
     */
    @Override
    public final int indexOfWord(String word) {
        char wtemp[] = new char[word.length() + 1];
        word.getChars(0, word.length(), wtemp, 0);
        return findWordIndex(wtemp);
    }

    public final String getInfoText(int i) {
        return dictionary.getInfo().getText(i, 2);
    }

    public final Direction getDirection() {
        return new Direction(dictionary.getInfo().getLanguageCode(),
                dictionary.getInfo().getPairLanguageCode());
    }

    /**
     * Null and strings shorter than 2 chars are returned unchanged; longer ones go through
     * normalizeText and are cut at the terminator.
     */
    public final String normalizeString(String s) {
        if (s != null && s.length() >= 2) {
            char[] temp = s.toCharArray();
            temp = normalizeText(temp);
            s = new String(temp, 0, sldStr.strWLen(temp));
        }
        return s;
    }

    public final void setFilterState(int filterState) {
        if (dictionary instanceof IDictionary2) {
            ((IDictionary2) dictionary).setFilterState(filterState);
        }
    }

    public final int getWordCount() {
        return dictionary.getInfo().getNumberOfWords();
    }

    /**
     * The keyword has its accents stripped and is normalized before the sound core lookup; -1 when
     * there is no available sound base or no core.
     */
    public final int getSoundId(String keyword) throws IOException {
        int id = -1;
        if (sound != null && sound.isAvailable()) {
            ISoundCore core = sound.getCore();
            if (core != null) {
                keyword = Utils.stripAccents(keyword);
                keyword = normalizeString(keyword);
                id = core.getSoundIndex(keyword);
            }
        }
        return id;
    }

    /**
     * Null for engines without info entries, i.e. those that are not IBrandDictionary.
     */
    public final CharSequence getInfoName(int i) throws sldExceptionResource {
        return dictionary instanceof IBrandDictionary ? ((IBrandDictionary) dictionary)
                .getInfoName(i)
                : null;
    }

    public final int getLanguageCode() {
        return dictionary.getInfo().getLanguageCode();
    }

    /**
     * Null when there is no morphology base or it is not ready; the normalized word is searched
     * with this wrapper passed along to the morphology base.
     */
    public final MorphoState getMorphoState(String fwAlt)
            throws sldExceptionInternal, sldExceptionResource {
        MorphoState morphoState = null;
        if (morphology != null && morphology.isReady()) {
            fwAlt = normalizeString(fwAlt);
            morphoState = morphology.findMorphoState(fwAlt, this);
        }
        return morphoState;
    }

    /**
     * Null for index -1 or an unusable sound base; otherwise the sound base's file is returned and
     * its exceptions reach the caller.
     */
    public final File getSoundFile(int index) throws sldExceptionResource,
            IOException {
        do {
            if (-1 == index) {
                break;
            }
            if (sound == null) {
                break;
            }
            if (!sound.isAvailable()) {
                break;
            }
            return sound.getSoundFile(index);
        } while (true);
        return null;
    }

    public final IDictionaryInfo getInfo() {
        return dictionary.getInfo();
    }

    public final boolean filterMatches(String key) {
        return applyFilter(dictionary, key);
    }

    /**
     * False for index -1 or an unusable sound base; otherwise the sound base decides.
     */
    public final boolean hasSound(int wordIndex) {
        do {
            if (-1 == wordIndex) {
                break;
            }
            if (sound == null) {
                break;
            }
            if (!sound.isAvailable()) {
                break;
            }
            return sound.hasFile(wordIndex);
        } while (true);
        return false;
    }

    /**
     * Casts the info object to sldHeader, so this requires an engine whose info is one.
     */
    public final String getFileVersion() {
        return ((sldHeader) dictionary.getInfo()).getFileVersion();
    }

    /**
     * Cuts each info name to the length of wh, compares it with the engine's word comparison and
     * returns the first matching index, so this is a prefix match. Example: for wh "Ab" a name
     * "Abc" is compared as "Ab". Null or empty wh, no match, or a read error give -1.
     */
    public final int indexOfInfoName(String wh) {
        do {
            if (wh == null) {
                break;
            }
            if (wh.length() == 0) {
                break;
            }
            int count = getInfoCount();
            char[] n = new char[wh.length() + 1];
            char[] whc = new char[wh.length() + 1];
            wh.getChars(0, wh.length(), n, 0);
            for (int i = 0; i < count; ++i) {
                String current;
                try {
                    current = getInfoName(i).toString();
                } catch (sldExceptionResource e) {
                    e.printStackTrace();
                    break;
                }
                int min = Math.min(current.length(), whc.length - 1);
                current.getChars(0, min, whc, 0);
                // whc is reused across names, so the terminator keeps leftovers of a longer
                // earlier name out of the comparison.
                whc[min] = 0;
                if (Dictionary.compareWords(dictionary, n, whc) == 0) {
                    return i;
                }
            }
        } while (false);
        return -1;
    }

    /**
     * Null for index -1, an unusable sound base, or a failed load.
     */
    public final SoundData getSound(int index) {
        do {
            if (-1 == index) {
                break;
            }
            if (sound == null) {
                break;
            }
            if (!sound.isAvailable()) {
                break;
            }
            try {
                return sound.loadData(index);
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } while (false);
        return null;
    }

    /**
     * Null when there is no morphology base or it is not ready.
     */
    public final IDictionaryInfo getMorphoInfo() {
        do {
            if (morphology == null) {
                break;
            }
            if (!morphology.isReady()) {
                break;
            }
            return morphology.getCore().getDictionaryInfo();
        } while (true);
        return null;
    }

    /**
     * "*" returns this same wrapper unfiltered; any other pattern wraps the engine in a
     * RegexFilter that uses an AlwaysMatchRegex built on this wrapper.
     */
    public final Dictionary regexFilter(String filter)
            throws sldExceptionInternal, sldExceptionResource {
        if (filter.equals("*")) {
            return this;
        }
        RegexFilter regexFilter = new RegexFilter(dictionary, filter
                .toCharArray(), new AlwaysMatchRegex(this));
        return new Dictionary(regexFilter, sound, morphology);
    }

    public final String getWordAlternate(int index)
            throws sldExceptionInternal, sldExceptionResource {
        return getWordText(dictionary, index, 1);
    }

    /**
     * 0 for engines without info entries, so the loop in indexOfInfoName does not run for them.
     */
    public final int getInfoCount() {
        return dictionary instanceof IBrandDictionary ? ((IBrandDictionary) dictionary)
                .getNumberOfInfo()
                : 0;
    }

    /**
     * Falls back to the language direction's name when the engine has no text for id.
     */
    public final String getInfoTextOrDefault(int id) {
        String s = dictionary.getInfo().getText(id, 5);
        return s == null ? getDirection().getName() : s;
    }

    /**
     * Built once, on the first call for multimedia engines, and reused after that; other engines
     * get null.
     */
    public final IResourceProvider getResourceProvider() {
        if (dictionary instanceof IMultimediaDictionary
                && resourceProvider == null) {
            resourceProvider = new ImageResourceProvider(this);
        }
        return resourceProvider;
    }
}
