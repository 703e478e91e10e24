/*
 * Receives any broadcast and posts a notification whose title and body are chosen at random from
 * matching string resources. Tapping the notification opens MainActivity.
 */
package com.quataren;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quataren.poker.R;
import com.quataren.poker.app.MainActivity;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Titles and bodies are parallel arrays. The index is drawn from the length of titleIds and
     * used for both arrays, so they must have equal length.
     */
    private Integer[] titleIds = new Integer[]{R.string.push_title_1, R.string.push_title_2, R.string.push_title_3};
    private Integer[] bodyIds = new Integer[]{R.string.push_body_1, R.string.push_body_2, R.string.push_body_3};

    private int pickRandomIndex() {
        return new Random().nextInt(titleIds.length);
    }

    private void showNotification(Context context) {
        int index = pickRandomIndex();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 101 with FLAG_UPDATE_CURRENT reuses one pending intent and
        // refreshes it each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 101, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The channel id must match the channel created below. Priority 1 is PRIORITY_HIGH, which
        // only has an effect below API 26; from API 26 on, the channel's default importance
        // governs. Auto cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "notify_001")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.new_quataren_icon)
                .setContentTitle(context.getString(titleIds[index]))
                .setContentText(context.getString(bodyIds[index]))
                .setPriority(1)
                .setAutoCancel(true);
        if (notificationManager != null) {
            // The channel the builder names; creating it again changes nothing.
            if (Build.VERSION.SDK_INT >= 26) {
                notificationManager.createNotificationChannel(new NotificationChannel("notify_001", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed id 101 replaces the previous notification instead of adding another.
            notificationManager.notify(101, notificationBuilder.build());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }

}
