/*
 * Stores the push on/off choice under receive_push in the default shared preferences, and
 * NotificationHelper reads it before handling a message. An unset key reads as enabled, whatever
 * the build flag says, until applyDefault writes the flag-derived value.
 */
package r3;

import android.content.Context;
import android.preference.PreferenceManager;

import app.support.BuildFlags;

public abstract class PushSettings {

    private static final boolean enabledByDefault = !BuildFlags.PUSH_OFF_BY_DEFAULT;

    public static boolean applyDefault(Context context) {
        boolean bvalue = enabledByDefault;
        storePushEnabled(context, bvalue);
        return bvalue;
    }

    public static void disable(Context context) {
        storePushEnabled(context, false);
    }

    public static boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    public static boolean isPushEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receive_push", true);
    }

    private static void storePushEnabled(Context context, boolean isEnabled) {
        // apply writes to disk in the background, while later reads see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("receive_push", isEnabled).apply();
    }
}
