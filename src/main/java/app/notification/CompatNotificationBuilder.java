/*
 * Fluent contract for NotificationCompat options such as channel, style, auto cancel, group
 * priority, defaults and visibility. Every setter returns the builder so calls can chain, and
 * build produces the platform Notification.
 */
package app.notification;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

public interface CompatNotificationBuilder {
    CompatNotificationBuilder setOngoing(boolean ongoing);

    CompatNotificationBuilder setChannel(String channel);

    Notification build();

    CompatNotificationBuilder setAutoCancel(boolean autoCancel);

    CompatNotificationBuilder setStyle(NotificationCompat.Style style);

    CompatNotificationBuilder setGroupPriority(int priority);

    CompatNotificationBuilder setDefaults(int defaults);

    CompatNotificationBuilder setVisibility(int visibility);
}
