package app.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay given in seconds.
 */
public final class DelayUtils {

	public interface Callback {
		void onFinished();
	}

	private DelayUtils() {
	}

	public static void runAfter(double seconds, final Callback callback) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onFinished();
			}
		}, (long) (seconds * 1000));
	}
}
