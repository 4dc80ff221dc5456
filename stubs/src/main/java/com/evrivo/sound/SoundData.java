// Stands for the maker's sound engine: the sample rate of a word's 16-bit mono PCM.
package com.evrivo.sound;

public class SoundData {
    public int freq;

    public SoundData(int freq) {
        this.freq = freq;
    }
}
