package com.evrivo.german_russian.deluxe;

final class SoundFileLoadTask implements Runnable {
    final Dictionary dictionary;
    final int index;

    SoundFileLoadTask(Dictionary d, int i) {
        dictionary = d;
        index = i;
    }

    @Override public final void run() {
        try {
            dictionary.getSoundFile(dictionary.getSoundId(dictionary.getWordTextAt(index)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
