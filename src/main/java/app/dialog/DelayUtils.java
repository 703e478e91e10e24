package app.dialog;

import android.os.Handler;

public abstract class DelayUtils {
    public static void runAfter(double delayInSec, final Callback callback) {
        // new Handler() binds to the calling thread's Looper, so callers need one. A 1.5 s delay
        // becomes 1500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callback.onFinished();
            }
        }, (int) (1000 * delayInSec));
    }

    public interface Callback {
        public void onFinished();
    }

}
