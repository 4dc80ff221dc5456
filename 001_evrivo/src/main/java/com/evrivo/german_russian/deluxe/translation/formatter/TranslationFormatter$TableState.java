package com.evrivo.german_russian.deluxe.translation.formatter;

public enum TranslationFormatter$TableState {
	
	/**
	 * Table is replaced by a link that opens it separately.
	 */
	GONE, 
	
	/**
	 * Table is rendered inline.
	 */
	VISIBLE
}
