/*
 * Permits all operations on the calling thread, lifting every StrictMode thread check.
 */
package app.support;

import android.os.StrictMode;

public abstract class StrictModeUtils {
	public static void allowThreadViolations() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll()
				.build());
	}
}
