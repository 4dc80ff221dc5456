package com.evrivo.german_russian.deluxe;

import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;

import java.util.HashMap;
import java.util.TreeSet;

public class TranslationUtils$Table {

    TreeSet columnStops;
    HashMap spans;
    TranslationStyledBlock block;
    TranslationStyledBlock caption;
    int rowIndex;
    int tableId;
    /**
     * must increase every time cell rendering calls  
     */
    public int rowOffset;

    public TranslationUtils$Table(int tableId) {
        spans = new HashMap();
        columnStops = new TreeSet();
        this.tableId = tableId;
    }

    public TranslationUtils$Table(TranslationStyledBlock block) {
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
