/*
 * Keeps one shared background HandlerThread in a static field, creating it on the first request
 * and starting it whenever it is not alive. Any exception during creation or start makes the
 * method return null.
 */
package com.doodlemobile.appcenter.net;

import android.os.HandlerThread;
import android.util.Log;

public class DHandlerThread extends HandlerThread {
	private static final String DMHandlerThread_NAME = "dm_handlerthread";

	private static DHandlerThread gInstance = null;

	public DHandlerThread(String name) {
		super(name);
	}

	public static DHandlerThread getInstance() {
		try {
			if (gInstance == null) {
				gInstance = new DHandlerThread(DMHandlerThread_NAME);
				Log.e("myThread", "thread id: " + Thread.currentThread().getId());
			}

			// This runs on every call, so a thread created just above is started before it is
			// returned.
			if (gInstance != null && !gInstance.isAlive())
				gInstance.start();
			return gInstance;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
