/*
 * The host's part, not the app's: drives Robolectric, the app's Android host here, for the start
 * (StartApp) and the tests. Robolectric runs an AsyncTask's background work on a real thread and
 * the main thread's messages only when its looper is idled.
 */
package com.solderex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

public class AppHost {

	/**
	 * Idles the main looper until the condition holds, for ten seconds at the most, and once more
	 * after, for what the app's threads posted as they got there.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The app did not get there in ten seconds");
			}
			Thread.sleep(20);
		}
	}
}
