/*
 * Collects static helpers for rendering translation text. These cover a lazily decoded placeholder
 * bitmap reused by every caller, PNG-to-Base64 encoding, and several character classifiers that
 * decide where words and lines split. Table records one table's column stop positions and column
 * spans, plus its block and caption. TableProvider hands out string keys for registered tables and
 * makes the last registered table current. Its countSpannedColumns walks that table's sorted
 * column stops and advances rowOffset, so each call resumes where the previous cell ended.
 */
package com.evrivo.german_russian.deluxe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Iterator;

public final class TranslationUtils {
    private static Bitmap cachedPlaceholder;

    /**
     * Decodes on the first call only; later calls return the same Bitmap whatever Resources they
     * pass.
     */
    public static Bitmap loadPlaceholder(Resources resources) {
        if (cachedPlaceholder == null) {
            cachedPlaceholder = BitmapFactory.decodeResource(resources, R.drawable.no_image);
        }
        return cachedPlaceholder;
    }

    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not lower the image quality.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return Base64.encode(stream.toByteArray());
    }

    /**
     * Widest classifier: besides whitespace and common punctuation it accepts parentheses, square
     * and angle brackets, the apostrophe and several listed code point ranges. Of the three
     * classifiers here, it is the only one that includes parentheses and square brackets.
     */
    public static boolean isSeparator(char c) {
        return Character.isWhitespace(c)
                || (c == ' ' || c == '\n' || c == '\t')
                || (c == '.' || c == ',' || c == '!' || c == '?')
                || (c == ';' || c == ':')
                || (c == '(' || c == ')')
                || c == '~'
                || c == '/'
                || (c == '[' || c == ']' || c == '<' || c == '>')
                || c == 160
                || c == 8226 || c == 183
                || c == 12539 || c == 65440 || c == '\''
                || c == 8217 || c >= 12288 && c <= 12320 || c >= 65281
                && c <= 65295 || c >= 65306 && c <= 65312 || c >= 65339
                && c <= 65344 || c >= 65371 && c <= 65381 || c >= 65504
                && c <= 65518;
    }

    public static boolean isSimpleSeparator(char c) {
        return Character.isWhitespace(c)
                || (c == ' ' || c == '\n' || c == '\t')
                || (c == '.' || c == ',' || c == '!' || c == '?')
                || (c == ';' || c == ':')
                || c == '~'
                || c == '/'
                || c == '|'
                || c == '\u0301';
    }

    /**
     * Narrower set for line breaking: '.', ',' and ':' are absent, so a line may break after '!'
     * or '?' but not after a full stop.
     */
    public static boolean isLineBreakChar(char c) {
        return Character.isWhitespace(c)
                || (c == '\n' || c == '\t')
                || (c == '!' || c == '?')
                || (c == ';')
                || c == '~'
                || c == '/'
                || (c == '<' || c == '>');
    }

    /**
     * Tests the U+0300 to U+036F block, which Unicode assigns to combining diacritical marks.
     */
    public static boolean isCombiningMark(char c) {
        return c >= '\u0300' && c <= '\u036F';
    }

    public static class Table {

        /**
         * The TreeSet keeps column stops sorted ascending with no duplicates, which
         * countSpannedColumns relies on when it walks them in order.
         */
        TreeSet columnStops;
        /**
         * Maps a start column to its span; getSpan returns 0 for a column with no entry.
         */
        HashMap spans;
        TranslationStyledBlock block;
        TranslationStyledBlock caption;
        int rowIndex;
        int tableId;
        /**
         * must increase every time cell rendering calls  
         */
        public int rowOffset;

        /**
         * Each constructor sets either the id or the block, leaving the other at 0 or null.
         */
        public Table(int tableId) {
            spans = new HashMap();
            columnStops = new TreeSet();
            this.tableId = tableId;
        }

        public Table(TranslationStyledBlock block) {
             spans = new HashMap();
             columnStops = new TreeSet();
             this.block = block;
        }

        public final TranslationStyledBlock getBlock() {
            return block;
        }


        public final void addColumnStop(int column) {
             columnStops.add(column);
        }


        public final void putSpan(int start, int span) {
             spans.put(start, span);
        }


        public final void setCaption(TranslationStyledBlock caption) {
            this.caption = caption;
        }

        public final int getSpan(int column) {
            return !spans.containsKey(column) ? 0 : ((Integer) spans
                    .get(column)).intValue();
        }

        public final TranslationStyledBlock getCaption() {
            return caption;
        }
    }

    public static class TableProvider {

        HashMap tablesById;
        private TranslationUtils.Table currentTable;
        int nextId = 0;

        public boolean skipNext;

        public TableProvider() {
            tablesById = new HashMap();

        }

        /**
         * Skips the first rowOffset stops, then counts one plus each following stop below column,
         * stopping at the first stop at or past it. With stops {10, 20, 30}, rowOffset 0 and
         * column 25, the span is 3 and rowOffset becomes 3. A following call with column 40 skips
         * all three stops and returns 1. currentTable must be set by register or setCurrentTable
         * beforehand.
         */
        public final int countSpannedColumns(int column) {
            int span = 1;
            int toSkip = currentTable.rowOffset;
            for (Iterator iterator = currentTable.columnStops.iterator(); iterator
                    .hasNext();) {
                Integer stop = (Integer) iterator.next();
                if (toSkip > 0) {
                    toSkip--;
                    continue;
                }
                if (stop.intValue() >= column) {
                    break;
                }
                span++;
            }

            currentTable.rowOffset = currentTable.rowOffset + span;
            return span;
        }

        public final TranslationUtils.Table getTable(String tableId) {
            return (TranslationUtils.Table) tablesById.get(tableId);
        }

        /**
         * Keys are consecutive decimal strings starting at "0", and the newly registered table
         * becomes current.
         */
        public final String register(TranslationUtils.Table table) {
            String key = String.valueOf(nextId++);
            tablesById.put(key, table);
            currentTable = table;
            return key;
        }


        /**
         * Empties the map only; nextId and currentTable are kept, so later keys continue the
         * sequence.
         */
        public final void clear() {
            tablesById.clear();
        }

        public final TranslationUtils.Table getCurrentTable() {
            return currentTable;
        }

        public final void setCurrentTable(TranslationUtils.Table currentTable) {
            this.currentTable = currentTable;
        }
    }
}
