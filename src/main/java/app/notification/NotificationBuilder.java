/*
 * Fluent contract for building a platform Notification. Its setters cover content text, icons,
 * timestamp, color, priority, count badge, actions and extras, and each returns the builder so
 * calls can chain. build yields the result. It is separate from CompatNotificationBuilder, which
 * covers channel, style, grouping and visibility.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;

public interface NotificationBuilder {
    NotificationBuilder setCategory(String category);

    Notification build();

    NotificationBuilder setSmallIcon(int icon);

    NotificationBuilder setWhen(long when);

    NotificationBuilder setColor(int color);

    NotificationBuilder setPriority(int priority);

    NotificationBuilder setLargeIcon(Bitmap largeIcon);

    NotificationBuilder setNumber(Integer number);

    NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent);

    NotificationBuilder setLargeIconWithText(Bitmap largeIcon, CharSequence text);

    NotificationBuilder setContentTitle(CharSequence title);

    NotificationBuilder setContentText(CharSequence text);

    NotificationBuilder setSubText(CharSequence text);

    NotificationBuilder setExtras(Bundle bundle);
}
