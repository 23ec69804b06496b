package com.rallario.ringtonebox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting in tests for work that the app's own threads post to the main looper, and for binders. */
public final class Waits {
	private Waits() {
	}

	/** Runs what is due on the main thread, with a frame's time for the screen to lay out. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Idles the main looper until the condition holds; fails after 30 s. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Binds the app's service as one more client and returns its binder once the host hands it over. */
	public static IBinder bind(Class<? extends Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		IBinder[] binder = new IBinder[1];
		app.bindService(new Intent(app, service), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder bound) {
				binder[0] = bound;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		waitUntil(() -> binder[0] != null);
		return binder[0];
	}
}
