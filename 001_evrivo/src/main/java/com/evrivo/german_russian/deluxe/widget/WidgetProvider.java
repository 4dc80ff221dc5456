/*
 * Serves one randomly chosen dictionary entry per query as a one-row cursor. The first query loads
 * the dictionary bundle with a single SimpleSpannableBuilder registered as every translator
 * listener, so asking a dictionary for an article leaves the styled result in that builder. Each
 * query picks a dictionary from the URI path or from saved state and draws a random word. It looks
 * up the word's article, cuts the leading headword off, then parcels and hex-encodes the styled
 * text. A missing dictionary or a failed lookup yields an empty cursor with only the failure
 * column, and writes are not supported.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.flash.CardFact;
import com.evrivo.flash.CardFact.EntryItem;
import com.evrivo.german_russian.deluxe.ClientState;
import com.evrivo.german_russian.deluxe.Dictionary;
import com.evrivo.german_russian.deluxe.DictionaryBundle;
import com.evrivo.german_russian.deluxe.DictionaryLoader;
import com.evrivo.german_russian.deluxe.Direction;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.Start;
import com.evrivo.german_russian.deluxe.TranslationUtils;
import com.evrivo.german_russian.deluxe.translation.builder.SimpleSpannableBuilder;

import java.net.URLDecoder;
import java.util.Random;

public class WidgetProvider extends ContentProvider {
    /**
     * Row layout of a successful query: the headword, a hex-encoded parcel of the styled article,
     * and the URI the entry came from.
     */
    private static final String[] columns = {"title", "definition", "dict_uri"};
    /**
     * An empty cursor with only this column tells the caller the query failed; no row is ever
     * added to it.
     */
    private static final String[] failureColumns = {"failure"};

    private sldTranslatorListener[] listeners;
    /**
     * Set on the first query and left null when loading fails, so the next query tries loading
     * again.
     */
    private DictionaryBundle bundle;

    /**
     * Receives the output of every translator callback; query reads the article from it right
     * after getWordAlternate.
     */
    private SimpleSpannableBuilder spannableBuilder;

    /**
     * Counts the separator characters starting at from, so the result is relative to from, not an
     * absolute index. When from exceeds the length, the whole string is scanned instead. Example:
     * with S a separator, "SSab" from 0 gives 2.
     */
    private static int skipSeparators(String str, int from) {

        if (from <= str.length())
            str = str.substring(from);

        int i;
        for (i = 0; i < (str.length()); i++) {
            if (!TranslationUtils.isSimpleSeparator(str.charAt(i)))
                break;
        }
        return i;
    }

    /**
     * Returns the distance from from to the start of the next word: the run of non-separators plus
     * the separators after it. Example: with S a separator, "xxSSy" from 0 gives 2 + 2 = 4. Unlike
     * skipSeparators, a from beyond the length throws.
     */
    private static int skipToWord(String str, int from) {

        str = str.substring(from);

        int i;
        for (i = 0; i < str.length(); i++) {
            if (TranslationUtils.isSimpleSeparator(str.charAt(i)))
                break;
        }
        // i never exceeds str.length(), so skipSeparators always scans from i here.
        i += skipSeparators(str, i);
        return i;
    }

    /**
     * Returns null when the dictionary id is unknown or the word text cannot be read.
     */
    private CardFact buildCard(int id) {

        if (bundle.getDictionaryById(id) == null)
            return null;
        Random rand = new Random(System.currentTimeMillis());
        // nextInt yields 0 up to word count minus 1, so the abs on the next line never changes the
        // value.
        int wordIndex = rand.nextInt(bundle.getDictionaryById(id).getWordCount());
        wordIndex = Math.abs(wordIndex);
        String wordText;
        try {
            wordText = bundle.getDictionaryById(id).getWordTextAt(wordIndex);
        } catch (Exception e) {
            return null;
        }
        // Front is the headword; back is a URI built from the dict scheme, the dictionary id and
        // the word index, which query reads back as scheme, last path segment and id parameter.
        return new CardFact(new EntryItem(wordText),
            new EntryItem(Start.buildUri("dict", bundle.getDictionaryById(id).getDictId(), wordIndex)),
            0);
    }

    /**
     * The array is one element longer than the string, so its last element stays the zero char.
     */
    private static char[] toCharArray(String str) {
        char[] charArray = new char[str.length() + 1];
        str.getChars(0, str.length(), charArray, 0);
        return charArray;
    }

    /**
     * Does no work here; the dictionaries load lazily on the first query.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * Synchronized because every query shares bundle and the one spannableBuilder, so concurrent
     * calls cannot mix their articles. The projection, selection and sort arguments are ignored.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        if (bundle == null) {
            Context context = getContext();
            spannableBuilder = new SimpleSpannableBuilder(RegistrationHandler.copyOf(context), context, 100);
            // All three listener slots point at the same builder, so whichever slot the engine
            // reports through, the article ends up in spannableBuilder.
            listeners = new sldTranslatorListener[3];
            listeners[0] = spannableBuilder;
            listeners[1] = spannableBuilder;
            listeners[2] = spannableBuilder;

            if (!ClientState.isBusy())
                ClientState.loadPreferences(Start.getStartPreferences(context));

            DictionaryLoader dictionaryLoader = new DictionaryLoader(context, listeners);
            dictionaryLoader.load();
            bundle = dictionaryLoader.getEngineBundle();

            if (bundle == null)
                return new MatrixCursor(failureColumns);
        }

        int dictId;
        // no dictionary in the path: use the active direction or the current dictionary
        if (uri.getPathSegments().isEmpty()) {
            Context context = getContext();
            SharedPreferences activePreferences = context.getSharedPreferences("PREFS_STATE",
                Context.MODE_PRIVATE);
            // A saved direction takes precedence over the bundle's current dictionary.
            String textDirection = activePreferences.getString("ActiveDirection", null);
            if (textDirection != null)
                dictId = bundle.getDictionaryByDirection(new Direction(textDirection)).getDictId();
            else
                dictId = bundle.getCurrentDictionary().getDictId();
        } else  {
                // A non-numeric first path segment throws NumberFormatException out of query; any
                // further segments are ignored.
                dictId = Integer.parseInt(uri.getPathSegments().get(0));
        }

        CardFact cardFact = buildCard(dictId);

        if (cardFact == null) {
            return new MatrixCursor(failureColumns);
        }

        EntryItem word = cardFact.front;
        EntryItem translation = cardFact.back;

        SpannableStringBuilder rawTranslation = null;

        Dictionary dictionary;

        boolean failure = false;

        // A text back is used as-is with no dictionary, so the headword is later matched with
        // plain String.startsWith.
        if (translation.isText()) {
            dictionary = null;
            rawTranslation = new SpannableStringBuilder(translation.getText());
        } else {
            Uri translationUri = translation.getUri();

            if (translationUri != null && "dict".equals(translationUri.getScheme())) {
                // The dictionary id comes from the last path segment and the word index from the
                // id parameter; if either is missing or non-numeric, parseInt throws out of query.
                int translatedDict = Integer.parseInt(translationUri.getLastPathSegment());
                int translatedWord = Integer.parseInt(translationUri.getQueryParameter("id"));
                dictionary = bundle.getDictionaryById(translatedDict);
                try {
                    // A missing or bad state parameter makes parseInt throw, which is ignored, so
                    // the dictionary keeps its current filter.
                    dictionary.setFilterState(Integer.parseInt(translationUri.getQueryParameter("state")));
                } catch (Exception e) {

                }
                int index;
                try {
                    // A URL-encoded fragment holds word text; when it is present and found, its
                    // index replaces the id parameter, otherwise the id is used.
                    String fragment = translationUri.getFragment();
                    if (fragment == null)
                        index = translatedWord;
                    else {
                        int foundIndex = dictionary.indexOfWord(URLDecoder.decode(fragment));
                        if (foundIndex == -1)
                            index = translatedWord;
                        else
                            index = foundIndex;
                    }
                } catch (Exception ignored) {
                    index = translatedWord;
                }

                try {
                    // The return value is unused because the lookup reports the article through
                    // the listeners; getSpannable must therefore be read after this call.
                    dictionary.getWordAlternate(index);
                    rawTranslation = spannableBuilder.getSpannable();
                } catch (Exception e) {
                    e.printStackTrace();
                    rawTranslation = null;
                    failure = true;
                }
            } else {
                rawTranslation = null;
                dictionary = null;
                failure = true;
            }
        }

        // Failure covers both a non-dict URI and a lookup that threw.
        if (failure) {
            return new MatrixCursor(failureColumns);
        }

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        String searched = word.getText();

        // position after the headword and the separators that follow it, or -1 to keep the whole text
        int posInTranslation;
        if (searched != null && rawTranslation != null) {
            String translationText = rawTranslation.toString();
            // Example: with two leading separators and headword Haus, wordStart is 2 and offset is
            // 6; skipToWord then adds any rest of that word plus the separators after it.
            int wordStart = skipSeparators(translationText, 0);
            // Dictionary entries are compared with the dictionary's own startsWith on the padded
            // char arrays; text entries use String.startsWith.
            if (wordStart < translationText.length() && (dictionary != null
                    ? dictionary.startsWith(toCharArray(translationText.substring(wordStart)), toCharArray(searched))
                    : translationText.substring(wordStart).startsWith(searched))) {
                int offset = searched.length() + wordStart;
                posInTranslation = offset + skipToWord(translationText, offset);
            } else {
                posInTranslation = -1;
            }
        } else {
            posInTranslation = -1;
        }

        // delete edits rawTranslation in place and returns that same builder.
        SpannableStringBuilder spannable = posInTranslation != -1
                ? rawTranslation.delete(0, posInTranslation)
                : rawTranslation;
        // The styled text is written with its spans into a Parcel, marshalled to bytes and then
        // hex-encoded to fit a string column. The parcel is recycled once its bytes are copied
        // out.
        Parcel parcel = Parcel.obtain();
        TextUtils.writeToParcel(spannable, parcel, 0);
        byte[] marshal = parcel.marshall();
        parcel.recycle();

        matrixCursor.addRow(new Object[]{word.getText(), new String(Hex.encode(marshal)), translation.getUri().toString()});

        return matrixCursor;
    }

    /**
     * Writes are unsupported: update and delete report zero rows, while insert and getType return
     * null.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
