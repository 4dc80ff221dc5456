package com.evrivo.german_russian.deluxe;

import java.util.HashMap;
import java.util.Iterator;

public class TranslationUtils$TableProvider {

    HashMap tablesById;
    private TranslationUtils$Table currentTable;
    int nextId = 0;

    public boolean skipNext;

    public TranslationUtils$TableProvider() {
        tablesById = new HashMap();

    }

    public final int countSpannedColumns(int i) {
        int j = 1;
        int k = currentTable.rowOffset;
        for (Iterator iterator = currentTable.columnStops.iterator(); iterator
                .hasNext();) {
            Integer integer = (Integer) iterator.next();
            if (k > 0) {
                k--;
                continue;
            }
            if (integer.intValue() >= i) {
                break;
            }
            j++;
        }

        currentTable.rowOffset = currentTable.rowOffset + j;
        return j;
    }

    public final TranslationUtils$Table getTable(String tableId) {
        return (TranslationUtils$Table) tablesById.get(tableId);
    }

    public final String register(TranslationUtils$Table table) {
        String key = String.valueOf(nextId++);
        tablesById.put(key, table);
        currentTable = table;
        return key;
    }


    public final void clear() {
        tablesById.clear();
    }

    public final TranslationUtils$Table getCurrentTable() {
        return currentTable;
    }

    public final void setCurrentTable(TranslationUtils$Table currentTable) {
        this.currentTable = currentTable;
    }
}
