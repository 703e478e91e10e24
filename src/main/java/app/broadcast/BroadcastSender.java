/*
 * Sends broadcasts through a weakly held Context, so holding a sender does not keep that context
 * alive. Once the context has been collected, send drops the intent without any error.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class BroadcastSender implements Broadcaster {
    private final WeakReference<Context> contextRef;

    public BroadcastSender(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private Context getContext() {
        return contextRef.get();
    }

    @Override
    public void send(Intent intent, String permission) {
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent, permission);
    }
}
