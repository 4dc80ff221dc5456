package com.evrivo.german_russian.deluxe;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class Launcher$ThreadManager {
	final Launcher launcher;
	private Handler handler;

	public Launcher$ThreadManager(Launcher l) {
		this.launcher = l;
		HandlerThread thread = new HandlerThread("ThreadManager", Process.THREAD_PRIORITY_BACKGROUND);
		
		thread.start();
		this.handler = new Handler(thread.getLooper());
	}
	
	public final void quit2() {
		if (this.handler != null) {
			this.handler.getLooper().quit();
		}
	}
	
	public final void post(Runnable r) {
		this.handler.post(r);
	}
}
