/*
 * Walks the container's chain of styled translation blocks and renders them into one styled
 * Android text. Text blocks are appended after the builder strips excluded characters, and each
 * gets color, bold, italic, size, baseline and underline spans from its style. Phonetic blocks add
 * no text of their own but trim the bracket or slash that joins them to the neighbouring text. The
 * result builds up in the one SpannableStringBuilder created in the constructor and read through
 * getSpannable, so each call to format appends to what earlier calls produced.
 */
package com.evrivo.german_russian.deluxe.translation.formatter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.german_russian.deluxe.translation.BlockContainer;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.Style;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.StyledBlockType;
import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;

public class SpannableFormatter extends BaseFormatter {
    private BaseBuilder builder;
    private SpannableStringBuilder spannable;

    public SpannableFormatter(BaseBuilder builder, BlockContainer container) {
        super(container);
        this.builder = builder;
        spannable = new SpannableStringBuilder();
    }

    @Override
    public final void format() {
        // Blocks are linked through next and previous; the walk starts at the container's first
        // block and ends when next is null.
        TranslationStyledBlock block = container.getFirstBlock();
        while (block != null) {
            
            switch (block.type) {
                case BlockTypePhonetic:
                    // a phonetic block right after text drops the text's trailing '[' or '/'
                    if (block.previous != null &&
                            block.previous.type != StyledBlockType.BlockTypeText) {
                        break;
                    }

                    // A phonetic block with no predecessor also reaches here; the length check
                    // leaves an empty result untouched.
                    int length = spannable.length();
                    if (length > 0) {
                        char lastChar = spannable.charAt(length - 1);
                        if (lastChar == '[' || lastChar == '/') {
                            spannable.delete(length - 1, length);
                        }
                    }
                    break;
                case BlockTypeText:
                    // Zero-length blocks add neither text nor spans.
                    if (block.length != 0) {
                        Style blockStyle = block.style;
                        String s = builder.removeExcludedChars(block);

                        // text after a phonetic block drops its leading ']' or '/'
                        if (block.previous != null &&
                                block.previous.type == StyledBlockType.BlockTypePhonetic) {
                            if (s.startsWith("]") || s.startsWith("/")) {
                                s = s.substring(1);
                            }
                        }

                        // Offsets are taken after the prefix is stripped, so every span covers
                        // exactly the appended characters.
                        int start = spannable.length();
                        int end = start + s.length();
                        spannable.append(s);
                        // Alpha is forced opaque, so a style color of 0x336699 becomes 0xFF336699.
                        spannable.setSpan(new ForegroundColorSpan(0xFF000000 | blockStyle.getColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Bit 1 means bold and bit 2 italic, so flags of 3 apply both spans.
                        if ((blockStyle.getStyleFlags() & 1) != 0) {
                            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if ((blockStyle.getStyleFlags() & 2) != 0) {
                            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Size code 1 scales the text to 125% and code 2 to 80%; any other code
                        // keeps the default size.
                        if (blockStyle.getFontSize() == 1) {
                            spannable.setSpan(new RelativeSizeSpan(1.25f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (blockStyle.getFontSize() == 2) {
                            spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Level 1 lowers the text as subscript and level 2 raises it as
                        // superscript.
                        if (blockStyle.getLevel() == 1) {
                            spannable.setSpan(new SubscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // Underline sits in the else branch, so superscript text never gets it,
                        // while level 1 or 0 text can.
                        if (blockStyle.getLevel() == 2) {
                            spannable.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (blockStyle.getUnderline()) {
                            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    break;
                default:
                    break;
            }

            block = block.next;
        }
    }

    /**
     * Returns the builder that format keeps appending to, so a later format call also changes what
     * an earlier caller holds.
     */
    public final SpannableStringBuilder getSpannable() {
        return spannable;
    }
}
