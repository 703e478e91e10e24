package app.dialog;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayUtils {
    public static void runAfter(double delayInSec, final Callback callback) {
        // The callback runs on the main thread, whatever thread calls. A 1.5 s delay becomes
        // 1500 ms.
        Handler handler = new Handler(Looper.getMainLooper());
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
