/*
 * Runnable that looks up the word at a dictionary index, resolves it to its sound id and fetches
 * that sound file, printing any exception instead of throwing it.
 */
package com.evrivo.german_russian.deluxe;

final class SoundFileLoadTask implements Runnable {
    final Dictionary dictionary;
    final int index;

    SoundFileLoadTask(Dictionary dictionary, int index) {
        this.dictionary = dictionary;
        this.index = index;
    }

    @Override public final void run() {
        try {
            dictionary.getSoundFile(dictionary.getSoundId(dictionary.getWordTextAt(index)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
