package app.support;

import android.os.Build;

/**
 * Build-time switches.
 */
public final class BuildFlags {
	/** Push notifications start switched on. */
	public static final boolean PUSH_OFF_BY_DEFAULT = false;

	private BuildFlags() {
	}

	/** True on the SDK emulator (generic build fingerprints). */
	public static boolean isEmulator() {
		return Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown"))
				|| "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}
}
