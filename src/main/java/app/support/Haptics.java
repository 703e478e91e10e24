package app.support;

import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Feedback of the slot machine: a short vibration for the spin start (0), the first reel stop (1),
 * a spin without win (2) and a win (3). Nothing is played while the "sound_slot" setting is off.
 */
public final class Haptics {
    private static Haptics instance;
    private static final long[][] PATTERNS = {{0, 30}, {0, 20}, {0, 60}, {0, 80, 80, 80, 80, 160}};
    private final Context context;
    private final Vibrator vibrator;

    private Haptics(Context context) {
        this.context = context.getApplicationContext();
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized Haptics create(Context context) {
        instance = new Haptics(context);
        return instance;
    }

    public static synchronized Haptics getInstance(Context context) {
        if (instance == null) {
            instance = new Haptics(context);
        }
        return instance;
    }

    public void perform(int which) {
        if (isMuted() || vibrator == null) {
            return;
        }
        vibrator.vibrate(PATTERNS[which], -1);
    }

    public void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public boolean isMuted() {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_slot", true);
    }

    public boolean isSoundOff() {
        return isMuted();
    }
}
