package app.support;

import android.util.Log;

/**
 * Tells the logs which alias the session runs under.
 */
public final class SessionTracker {
	private SessionTracker() {
	}

	public static void updateAlias(String alias) {
		Log.d("session", "alias " + alias);
	}
}
