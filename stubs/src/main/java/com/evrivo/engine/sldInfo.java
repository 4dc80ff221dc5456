// Stands for the maker's dictionary engine: the texts of a base (title, labels, copyright), by UI language and field.
package com.evrivo.engine;

public interface sldInfo {
    String getText(int langCode, int field);
}
