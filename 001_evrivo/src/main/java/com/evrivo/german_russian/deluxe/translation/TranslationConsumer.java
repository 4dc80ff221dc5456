/*
 * Sink that takes rendered translation text piece by piece and hands back everything appended so
 * far.
 */
package com.evrivo.german_russian.deluxe.translation;

public interface TranslationConsumer {
    public abstract void append(CharSequence text);

    public abstract CharSequence getContent();
}
