package com.evrivo.german_russian.deluxe;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The EvriVo soft keyboard is offered on devices without a hardware keyboard.
 */
final class KeyboardManager {
	private KeyboardManager() {
	}

	static boolean isAvailable() {
		return Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
	}
}
