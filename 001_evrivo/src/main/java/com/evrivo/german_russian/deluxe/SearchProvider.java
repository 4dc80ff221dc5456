/*
 * Content provider that feeds the system search box with word suggestions from the loaded
 * dictionaries. The dictionary bundle is loaded on creation, and loaded again on a later query if
 * no current dictionary was found. A suggestion query takes the last path segment, lower-cased,
 * and adds up to 20 prefix matches from the current dictionary, plus up to 20 from its pair
 * dictionary when it has one. Each row carries the word with its direction name, a transcription
 * from a shared spannable builder, the URL-encoded word as intent data and the dictionary id.
 * Insert, update and delete change nothing.
 */
package com.evrivo.german_russian.deluxe;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.SpannableStringBuilder;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.german_russian.deluxe.translation.builder.SimpleSpannableBuilder;

public class SearchProvider extends ContentProvider {
    /**
     * The matcher only recognizes URIs whose authority is this exact string.
     */
    public static String authority = "com.evrivo.german_russian.deluxe";

    DictionaryBundle dictionaries;
    private Dictionary dictionary;
    private SimpleSpannableBuilder spanBuilder;

    /**
     * Code 0 marks suggestion URIs and code 1 shortcut URIs, each matched with or without a
     * trailing segment.
     */
    private static final UriMatcher uriMatcher;
    private static final String[] columns;
    static {
        final int search = 0;
        final int shortcut = 1;
        UriMatcher u = new UriMatcher(UriMatcher.NO_MATCH);
        u.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, search);
        u.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", search);
        u.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, shortcut);
        u.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", shortcut);
        uriMatcher = u;
        // Column order matches the rows built in addSuggestionRow: match index as id, word with
        // direction, transcription, encoded word, dictionary id.
        columns = new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
        };
    }

    /**
     * The word is found again in the full dictionary, not in the filtered match list. Rendering
     * its alternate fills spanBuilder, the listener these dictionaries were loaded with, and that
     * spannable becomes the second text column.
     */
    private void addSuggestionRow(MatrixCursor cursor, Dictionary current, Dictionary match, int index, int dictionaryId) throws sldExceptionInternal, sldExceptionResource{
        String word = match.getWordTextAt(index);
        current.getWordAlternate(current.getWordIndex(word));
        SpannableStringBuilder transcription = spanBuilder.getSpannable();
        cursor.addRow(new Object[]{String.valueOf(index), word+" ("+current.getDirection().getName()+")", transcription, Uri.encode(word), dictionaryId});
    }

    private void addSuggestions(String query, MatrixCursor cursor, Dictionary current){
        int dictionaryId = current.dictId;
        // An engine error stops this dictionary's suggestions but keeps the rows already added.
        try {
            // Hyphens become spaces and the trailing * makes a prefix pattern, so "guten-t"
            // searches "guten t*".
            query=query.replace("-", " ");
            Dictionary match = current.regexFilter(query+"*");
            // At most 20 rows per dictionary, so a paired dictionary can bring a query up to 40
            // rows.
            int wcount = Math.min(match.getWordCount(), 20);
            if(wcount>0){
                addSuggestionRow(cursor, current, match, 0, dictionaryId);
                // An exact first match is suggested alone.
                if(sldStr.strWCmp((match.getWordTextAt(0)+"\0").toCharArray(), (query+"\0").toCharArray())!=0){
                    for(int k=1;k<wcount;k++){
                        addSuggestionRow(cursor, current, match, k, dictionaryId);
                    }
                }
            }
        } catch(Exception e){}
    }

    private boolean initDictionaries(){
        spanBuilder = new SimpleSpannableBuilder(RegistrationHandler.copyOf(getContext()), getContext(), 50);
        // The same builder fills all three listener slots, so every rendering lands in the one
        // spannable that addSuggestionRow reads.
        sldTranslatorListener[] l = new sldTranslatorListener[]{spanBuilder, spanBuilder, spanBuilder};
        // Preferences are loaded only when ClientState is not busy, leaving a running client's
        // settings alone.
        if(!ClientState.isBusy()){
            ClientState.loadPreferences(Start.getStartPreferences(getContext()));
        }
        DictionaryLoader s = new DictionaryLoader(getContext(), l);
        s.load();
        dictionaries = s.getEngineBundle();
        if(dictionaries!=null){
            dictionary = dictionaries.getCurrentDictionary();
        }
        // True only when the bundle loaded and has a current dictionary; query retries loading
        // while this is false.
        return dictionary!=null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)){
            case 0: type = SearchManager.SUGGEST_MIME_TYPE; break;
            case 1: type = SearchManager.SHORTCUT_MIME_TYPE; break;
            default:
                throw new IllegalArgumentException("Unknown URL "+uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Reports success even when loading failed, so query gets the chance to retry.
        initDictionaries();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        if(dictionary==null){
            // A null cursor is returned when no dictionary can be loaded.
            if(!initDictionaries()){
                return cursor;
            }
        }
        switch(uriMatcher.match(uri)){
            case 0:
                // A query exists only when a segment follows the suggest path:
                // .../search_suggest_query/Haus gives "haus", and the bare path gives an empty
                // cursor.
                String query = uri.getPathSegments().size()>1?uri.getLastPathSegment().toLowerCase():null;
                cursor = new MatrixCursor(columns);
                if(dictionary!=null && query!=null){
                    addSuggestions(query, cursor, dictionary);
                    if(dictionary.hasPairDictionary()){
                        addSuggestions(query, cursor, dictionary.toPairDictionary());
                    }
                }
            break;
            case 1:
                // Shortcut requests return a null cursor.
                String id = uri.getPathSegments().size()>1?uri.getLastPathSegment():null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL "+uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
