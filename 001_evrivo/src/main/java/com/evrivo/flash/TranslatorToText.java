/*
 * Builds styled Android text from segments handed to translate, turning each segment's sldTree
 * attributes into spans on a SpannableStringBuilder. Code 0 starts a fresh builder, consumer and
 * flags; code 1 passes one segment to appendSegment; code 2 only sets handled. translate returns
 * true for every code. A segment whose language is 2 adds no text: it trims a trailing '[' or '/'
 * from the builder and makes the next plain segment drop a leading ']' or '/'. Appending stops
 * once the builder is longer than maxLength.
 */
package com.evrivo.flash;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;
import com.evrivo.german_russian.deluxe.translation.StringBuilderTranslationConsumer;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;

public class TranslatorToText extends HtmlBuilder {

	/**
	 * True between a language-2 segment and the next segment taken by the default branch; code 0
	 * and every default-branch segment reset it.
	 */
	boolean afterTagMarker;
	private SpannableStringBuilder text;
	/**
	 * Checked before each append, so the text can run past it by one segment: with maxLength 100
	 * and length 95, a 20-char segment still goes in (115), and only later segments are refused.
	 */
	private int maxLength;
	private boolean handled;

	private boolean appendSegment(final sldTree stree, final char[] segment) {
		boolean result = true;
		final int curLength = text.length();

		// Language 3 adds no text and leaves afterTagMarker as it is.
		switch (stree.getLanguage()) {
			case 2:
				final int l = text.length();

				// убираем оставшийся перед тегом символ '[' или '/'
				if (l > 0 && (text.charAt(l - 1) == '[' || text.charAt(l - 1) == '/')) {
					text.delete(l - 1, l);
				}
				afterTagMarker = true;
				break;
			case 3:
				break;
			default:
				String s = new String(segment);

				if (afterTagMarker && (s.startsWith("]") || s.startsWith("/"))) {
					try {
						s = s.substring(1);
					} catch (Exception e) {
						afterTagMarker = false;
						break;
					}
				}

				afterTagMarker = false;

				if (curLength > maxLength) {
					result = false;
					break;
				}

				int end = curLength + s.length();


				text.append(s);
				// An empty segment gets no spans, since each of them would have zero length.
				if (curLength == end) {
					break;
				}
				// ORing in 0xff000000 forces full alpha, so the color is opaque whatever alpha
				// bits getColor returns.
				text.setSpan(new ForegroundColorSpan(0xff000000 | stree.getColor()), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (stree.isBold()) {
					text.setSpan(new StyleSpan(Typeface.BOLD), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (stree.isItalic()) {
					text.setSpan(new StyleSpan(Typeface.ITALIC), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (stree.getFontSize() == 1) {
					text.setSpan(new RelativeSizeSpan(1.25f), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (stree.getFontSize() == 2) {
					text.setSpan(new RelativeSizeSpan(0.8f), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				if (stree.getLevel() == 1) {
					text.setSpan(new SubscriptSpan(), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// Superscript at level 2 excludes underline; underline is applied only at other
				// levels.
				if (stree.getLevel() == 2) {
					text.setSpan(new SuperscriptSpan(), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					if (stree.isUnderline()) {
						text.setSpan(new UnderlineSpan(), curLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				break;
		}

		return result;
	}

	@Override
	public boolean getRegistrationData(int dictId, int[] registrationData) {
		return true;
	}

	@Override
	public void saveRegistrationData(int dictId, int[] registrationData) {
	}

	protected TranslatorToText(int maxLength) {
		// Both parent arguments are null; code 0 later installs a StringBuilderTranslationConsumer
		// through setTextConsumer.
		super(null, null);
		this.maxLength = maxLength;
	}

	@Override
	public boolean translate(sldInfo info, sldTree stree, char[] segment, int code, int extra) {
		switch (code) {
			case 0:
				final StringBuilderTranslationConsumer consumer = new StringBuilderTranslationConsumer();
				setTextConsumer(consumer);
				text = new SpannableStringBuilder();
				afterTagMarker = false;
				handled = true;
				break;
			case 1:
				// appendSegment writes into the builder created by code 0, so code 1 needs code 0
				// to have run first.
				handled = appendSegment(stree, segment);
				break;
		    case 2:
				handled = true;
				break;
		}

		return true;
	}
}
