/*
 * Feeds JSON data messages to a PushService built by Robolectric and reads back the posted
 * notifications through the shadow NotificationManager. deliver puts the JSON under the "title"
 * key and idles the main looper, so any posting queued there has run before the checks. One test
 * goes through the message kinds, clearing, the alarm receiver and a new token. The other disables
 * push or sends messages lacking what they need, and expects nothing to be posted.
 */
package com.quataren.poker.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.quataren.AlarmReceiver;
import com.quataren.poker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import push.PushTokenManager;
import r3.PushSettings;

/**
 * Push: each kind of message that PushService receives posts its notification on the app's
 * channel, and none when push is off or the message is not one to show; the alarm posts its
 * reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Context app;
    private PushService service;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PushService.class).get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void eachKindPostsItsNotification() {
        // Five days back in milliseconds (5 × 86400000). The other test sends the same bonus
        // message without this preference and expects no notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_daily_bonus", System.currentTimeMillis() - 5 * 86400000L).commit();
        deliver("{\"bonus\": 1}");
        assertText(1235, R.string.push_notification_text_claim_daily_bonus);
        deliver("{\"campaign\": 1, \"text\": \"Double chips today\"}");
        // Campaign and message both post under id 1234, so the message replaces the campaign.
        assertEquals("Double chips today", text(notifications.getNotification(1234)));
        deliver("{\"update\": 1, \"android\": 1, \"version\": 99}");
        assertText(1236, R.string.push_notification_text_new_version_available);
        deliver("{\"message\": 1, \"text\": \"Hello\"}");
        assertEquals("Hello", text(notifications.getNotification(1234)));
        deliver("{\"free_chips\": 1}");
        // Five deliveries leave four notifications: bonus 1235, update 1236, the message under
        // 1234, and free chips.
        assertEquals(4, notifications.size());
        // The free-chips notification is found by its text among all of them, since its id is not
        // named here.
        assertTrue(notifications.getAllNotifications().stream().anyMatch(n ->
                app.getString(R.string.push_notification_text_free_chips_campaign).equals(text(n))));
        assertEquals("quataren_channel", notifications.getNotification(1235).getChannelId());
        assertNotNull(manager.getNotificationChannel("quataren_channel"));

        // The clear message removes every notification posted so far.
        deliver("{\"clear\": 1}");
        assertEquals(0, notifications.size());

        // The alarm posts id 101 on its own channel, notify_001, apart from the push channel.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals("notify_001", notifications.getNotification(101).getChannelId());
        assertNotNull(manager.getNotificationChannel("notify_001"));

        service.onNewToken("token-1");
        // onNewToken passes the token on to the PushTokenManager singleton.
        assertEquals("token-1", PushTokenManager.getInstance().getToken());
    }

    @Test
    public void noneWhenPushIsOffOrTheMessageIsNotToShow() {
        // With push disabled, even a complete campaign posts nothing. The later messages, sent
        // after applyDefault, post nothing because of what they carry or lack.
        PushSettings.disable(app);
        deliver("{\"campaign\": 1, \"text\": \"Double chips today\"}");
        PushSettings.applyDefault(app);
        deliver("{\"campaign\": 1, \"debug\": 1}");
        deliver("{\"message\": 1}");
        deliver("{\"bonus\": 1}");
        deliver("{\"update\": 1, \"android\": 1, \"version\": 1}");
        deliver("not json");
        assertEquals(0, notifications.size());
    }

    /** A data message as Firebase hands it over, its JSON under "title". */
    private void deliver(String json) {
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", json).build());
        ShadowLooper.idleMainLooper();
    }

    private void assertText(int id, int textRes) {
        assertEquals(app.getString(textRes), text(notifications.getNotification(id)));
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" instead of throwing, so a failed
        // comparison still shows a value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
