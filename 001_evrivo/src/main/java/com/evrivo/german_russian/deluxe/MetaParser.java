/*
 * Splits one tag string into a name and attributes in a single forward scan and reports it through
 * the handler, which must be set before parse is called.
 */
package com.evrivo.german_russian.deluxe;

import java.util.HashMap;

/**
 * Parses one meta tag of an article ("<name a="v" ...>" or "</name>") and passes it to the handler
 */
public class MetaParser {
	private IMetaHandler handler;

	public final void setHandler(IMetaHandler handler) {
		this.handler = handler;
	}

	public final void parse(String tag) {
		int end = tag.lastIndexOf('>');
		// Input not starting with '<' or lacking '>' is ignored; text after the last '>' is
		// dropped.
		if (!tag.startsWith("<") || end < 0) return;
		String s = tag.substring(1, end).trim();
		// The slash of a self-closing tag is removed, so "<br/>" is reported as a start tag only,
		// with no end tag.
		if (s.endsWith("/")) s = s.substring(0, s.length() - 1).trim();
		if (s.startsWith("/")) {
			handler.onEndTag(s.substring(1).trim());
			return;
		}
		int i = 0;
		while (i < s.length() && !Character.isWhitespace(s.charAt(i))) i++;
		String name = s.substring(0, i);
		HashMap<String, String> attrs = new HashMap<String, String>();
		// Each pass reads one attribute: a key up to '=' or whitespace, then an optional quoted or
		// bare value; a key without '=' gets an empty value.
		while (i < s.length()) {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			int k = i;
			while (i < s.length() && s.charAt(i) != '=' && !Character.isWhitespace(s.charAt(i))) i++;
			String key = s.substring(k, i);
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
			String value = "";
			if (i < s.length() && s.charAt(i) == '=') {
				i++;
				while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
				if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					char q = s.charAt(i++);
					k = i;
					while (i < s.length() && s.charAt(i) != q) i++;
					value = s.substring(k, i);
					// Skips the closing quote; an unclosed quote takes the rest of the string.
					i++;
				} else {
					k = i;
					while (i < s.length() && !Character.isWhitespace(s.charAt(i))) i++;
					value = s.substring(k, i);
				}
			}
			// Keys are lower-cased and a repeated key keeps its last value; the tag name keeps its
			// case.
			if (key.length() > 0) attrs.put(key.toLowerCase(), value);
		}
		handler.onStartTag(name, attrs);
	}
}
