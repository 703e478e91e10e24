package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The identity of a player without an account: the device id that a guest logs in with. It also
 * gives the Facebook access token of the session; no Facebook session is held here, so that is
 * null.
 */
public final class AnonymousTokenProvider {
	private static Context appContext;
	private static String deviceId;

	private AnonymousTokenProvider() {
	}

	/** Called once by the Application. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The ANDROID_ID of the device, or else an id made once for this install and kept in the
	 * default preferences ("device_id").
	 */
	public static synchronized String getDeviceId() {
		if (deviceId == null && appContext != null) {
			deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null || deviceId.length() == 0) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				deviceId = prefs.getString("device_id", null);
				if (deviceId == null) {
					deviceId = UUID.randomUUID().toString();
					prefs.edit().putString("device_id", deviceId).commit();
				}
			}
		}
		return deviceId;
	}

	/** The Facebook access token of the session, null without one. */
	public static String getToken() {
		return null;
	}

	/** The Facebook id of the session (a number), null without one. */
	public static String getTokenId() {
		return null;
	}

	/** The URL of the session's Facebook picture, null without one. */
	public static String getPictureUrl() {
		return null;
	}
}
