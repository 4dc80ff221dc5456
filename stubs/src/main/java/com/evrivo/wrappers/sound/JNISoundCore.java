// Stands for the maker's native sound engine; this replacement reads the base as JavaSoundCore does.
package com.evrivo.wrappers.sound;

public class JNISoundCore extends JavaSoundCore {
}
