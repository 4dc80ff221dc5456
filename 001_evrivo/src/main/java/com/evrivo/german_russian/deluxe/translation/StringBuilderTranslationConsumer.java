package com.evrivo.german_russian.deluxe.translation;

public class StringBuilderTranslationConsumer implements TranslationConsumer {
    private StringBuilder builder;

    public StringBuilderTranslationConsumer() {
        builder = new StringBuilder();
    }

    @Override
    public final void append(CharSequence charsequence) {
        builder.append(charsequence);
    }

    @Override
    public final CharSequence getContent() {
        return builder;
    }
}
