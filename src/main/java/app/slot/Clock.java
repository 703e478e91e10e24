/*
 * Gives milliseconds since boot, excluding deep sleep, as the time source.
 */
package app.slot;

import android.os.SystemClock;

public abstract class Clock {

    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
