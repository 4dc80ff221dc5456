/*
 * Collects appended text in one StringBuilder and returns that same builder as the content, so
 * later appends still show through it.
 */
package com.evrivo.german_russian.deluxe.translation;

public class StringBuilderTranslationConsumer implements TranslationConsumer {
    private StringBuilder builder;

    public StringBuilderTranslationConsumer() {
        builder = new StringBuilder();
    }

    @Override
    public final void append(CharSequence text) {
        builder.append(text);
    }

    @Override
    public final CharSequence getContent() {
        return builder;
    }
}
