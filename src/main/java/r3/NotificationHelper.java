/*
 * Turns incoming push payloads into system notifications. handlePushMessage checks the stored push
 * setting, parses the JSON and picks one show method by key. Each show method passes text, ticker
 * and a fixed id to postOnMainThread, which hands off to the main looper, where buildNotification
 * creates the channel on API 26 and later and posts. The id serves as both the notification id and
 * the PendingIntent request code, so reposting the same id replaces the earlier notification and
 * its intent, and the cancel methods remove notifications by those same ids.
 */
package r3;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quataren.poker.R;
import com.quataren.poker.app.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppStoreLinks;

public abstract class NotificationHelper {
    private static final String TAG = "c";

    /**
     * A null title falls back to the push_notification_title string. Id 1236 opens the store URI
     * instead of MainActivity; every intent carries push_id set to the final id.
     */
    private static void buildNotification(Context context, String text, String title, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String value = context.getString(R.string.push_notification_title);
        if (title == null) {
            title = value;
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (notificationId == 1236) {
            intent = new Intent(Intent.ACTION_VIEW, AppStoreLinks.getStoreUri(context));
        } else if (notificationId == 1237) {
            // give each free-chips notification its own id
            notificationId += (int) (Math.random() * 100000.0);
            intent.putExtra("display_free_chips", true);
        }
        intent.putExtra("push_id", notificationId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // new extras take effect.
        PendingIntent activity = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(activity)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOngoing(false)
                .setOnlyAlertOnce(false)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setTicker(title)
                .setContentTitle(value)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_stat_push, 0);

        // Channels exist only from API 26; calling this with an existing channel id does not reset
        // the user's settings for that channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(
                    "quataren_channel", context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("quataren_channel");
        }
        Log.i(TAG, "calling notificationmanager");
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    static void showNotification(Context context, String text, String title, int notificationId) {
        buildNotification(context, text, title, notificationId);
    }

    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void cancelDailyBonus(Context context) {
        cancelNotification(context, 1235);
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Returns -1 when the field is missing or cannot be read as an int.
     */
    private static int getIntField(JSONObject json, String name) {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Returns null when the field is missing or getString throws.
     */
    private static String getStringField(JSONObject json, String name) {
        try {
            return json.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Does nothing when push is disabled, the message is not valid JSON, or it has a debug key.
     * Otherwise the first key matched in the order bonus, campaign, free_chips, update with
     * android, message, clear decides the action; e.g. {"campaign":1,"message":1} shows only the
     * campaign notification.
     */
    public static void handlePushMessage(Context context, String message) {
        if (PushSettings.isPushEnabled(context)) {
            JSONObject json = null;
            try {
                json = new JSONObject(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!(json == null || json.has("debug"))) {
                if (json.has("bonus")) {
                    showDailyBonusNotification(context);
                } else if (json.has("campaign")) {
                    showCampaignNotification(context, getStringField(json, "text"));
                } else if (json.has("free_chips")) {
                    showFreeChipsNotification(context, getStringField(json, "text"));
                } else if (json.has("update") && json.has("android")) {
                    // A missing version reads as -1, which is below any versionCode of 0 or more,
                    // so no notification follows.
                    showNewVersionNotification(context, getIntField(json, "version"));
                } else if (json.has("message")) {
                    String text = getStringField(json, "text");
                    if (text != null) {
                        showMessageNotification(context, text, 1234);
                    }
                } else if (json.has("clear")) {
                    cancelAll(context);
                }
            }
        }
    }

    /**
     * Posts the display to the main looper so push handling may run on any thread; the
     * notification appears after this method returns.
     */
    private static void postOnMainThread(final Context context, final String text, final String title, final int notificationId) {
        Log.i(TAG, "SHOWING TEXT MSG!");
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.showNotification(context, text, title, notificationId);
            }
        });
    }

    private static void showMessageNotification(Context context, String text, int i) {
        postOnMainThread(context, text, null, i);
    }

    private static void showCampaignNotification(Context context, String text) {
        // Campaign text falls back to a string resource when the payload has none.
        postOnMainThread(context, text != null ? text : context.getString(R.string.push_notification_text_chip_campaign), context.getString(R.string.push_notification_ticker_chip_campaign), 1234);
    }

    /**
     * When no last_daily_bonus is stored, the current time is the default, so the difference is
     * about zero and nothing is shown.
     */
    private static void showDailyBonusNotification(Context context) {
        // only remind when the last daily bonus is more than four days old
        if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(context).getLong("last_daily_bonus", System.currentTimeMillis()) > 345600000) {
            postOnMainThread(context, context.getString(R.string.push_notification_text_claim_daily_bonus), context.getString(R.string.push_notification_ticker_claim_daily_bonus), 1235);
        }
    }

    private static void showFreeChipsNotification(Context context, String text) {
        postOnMainThread(context, text != null ? text : context.getString(R.string.push_notification_text_free_chips_campaign), context.getString(R.string.push_notification_ticker_free_chips_campaign), 1237);
    }

    /**
     * Compares against the installed versionCode; any exception while reading package info is
     * dropped and nothing is shown.
     */
    private static void showNewVersionNotification(Context context, int newVersion) {
        try {
            if (newVersion > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                postOnMainThread(context, context.getString(R.string.push_notification_text_new_version_available), context.getString(R.string.push_notification_ticker_new_version_available), 1236);
            }
        } catch (Exception e) {
        }
    }
}
