package com.evrivo.german_russian.deluxe;

import java.util.HashMap;

/**
 * Receives the tags found by MetaParser
 */
public interface IMetaHandler {

	void onStartTag(String tagName, HashMap attrs);

	void onEndTag(String tagName);
}
