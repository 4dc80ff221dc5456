/*
 * Callback that plays the sound of a list row for one dictionary.
 */
package com.evrivo.german_russian.deluxe;

interface IPlaySound {
	void playSound(ViewHolderList viewHolder, int dictId);
}
