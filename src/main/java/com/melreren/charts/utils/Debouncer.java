/*
 * Delays a Runnable per string key on the main looper, cancelling any still-pending task with the
 * same key so only the last call within the delay runs. A lazily created singleton holds the
 * key-to-wrapper map and the Handler; a firing wrapper posts the real task and removes its map
 * entry.
 */
package com.melreren.charts.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Debouncer {
	private static Debouncer INSTANCE;

	private final HashMap<String, Runnable> runnables = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Debouncer() {}

	public static Debouncer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Debouncer();
		}
		return INSTANCE;
	}

	public static void debounce(String identifier, Runnable runnable, int delay) {
		if (getInstance().runnables.containsKey(identifier)) {
			Runnable r = getInstance().runnables.get(identifier);
			// Removes the queued wrapper, so the earlier task never runs.
			getInstance().handler.removeCallbacks(r);
		}
		getInstance().insertRunnable(identifier, runnable, delay);
	}

	private void insertRunnable(final String identifier, final Runnable runnable, int delay) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				handler.post(runnable);
				runnables.remove(identifier);
			}
		};
		runnables.put(identifier, r);
		handler.postDelayed(r, delay);
	}

}
