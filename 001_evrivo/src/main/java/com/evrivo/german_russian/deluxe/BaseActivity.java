/*
 * Base themed list activity that turns playSound calls into Handler messages, and on creation
 * hides the title bar and routes volume keys to the music stream. playSound puts the holder's
 * position and dictId into the message data, then posts the message after 10 ms. WordItemAdapter
 * fills that position with the item's sound id.
 */
package com.evrivo.german_russian.deluxe;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.evrivo.ui.ThemeListActivity;

import java.util.WeakHashMap;

public class BaseActivity extends ThemeListActivity implements IPlaySound {
	protected Launcher launcher;
	/**
	 * Weak keys let an entry vanish once nothing else holds its Message.
	 */
	WeakHashMap messageTargets = new WeakHashMap();
	private Handler handler = new BaseActivityHandler(this);

	Message createMessage(int what, int position) {
		Message message = Message.obtain(handler, what);
		message.getData().putInt("position", position);
		return message;
	}

	@Override
	public final void playSound(ViewHolderList viewHolder, int dictId) {
		Message message = createMessage(0, viewHolder.position);
		message.getData().putInt("dictId", dictId);
		messageTargets.put(message, viewHolder);
		handler.sendMessageDelayed(message, 10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Control system volume in every activity
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
