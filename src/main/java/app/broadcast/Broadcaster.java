/*
 * Contract for sending a broadcast intent with a permission string.
 */
package app.broadcast;

import android.content.Intent;

public interface Broadcaster {
    void send(Intent intent, String permission);
}
