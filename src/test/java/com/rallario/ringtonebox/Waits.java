package com.rallario.ringtonebox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting in tests for work that the app's own threads post to the main looper. */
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
}
