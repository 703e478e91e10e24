/*
 * Posts and cancels the turn notification, which uses a fixed id so a new post replaces the
 * previous one. showNotification builds an auto-cancelling big-text notification under the app's
 * push title. It wraps a launch intent in an immutable PendingIntent and posts the result through
 * NotificationManager.
 */
package app.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.quataren.poker.R;
import com.quataren.poker.app.MainActivity;
import com.quataren.poker.app.NotificationReceiverActivity;

public abstract class NotificationHelper {
	public static void cancelTurnNotification(Context context) {
		// Must use the same id as showTurnNotification, or the posted notification stays visible.
		cancelNotification(context, 2345);
	}

	private static void cancelNotification(Context context, int id) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void showTurnNotification(Context context) {
		showNotification(context,
				context.getString(R.string.notification_text_my_turn),
				context.getString(R.string.notification_ticker_my_turn), 2345);
	}

	private static void showNotification(Context context, String text,
			String ticker, int id) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String small = context.getString(R.string.push_notification_title);

		// A null ticker falls back to the notification title.
		if (ticker == null) {
			ticker = small;
		}

		Intent intent;
		// The turn id opens NotificationReceiverActivity, bringing an existing instance to the
		// front; any other id starts MainActivity in a new task.
		if (id == 2345) {
			intent = new Intent(context,
					NotificationReceiverActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		} else {
			intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a tap
		// always delivers the latest intent.
		final int flags = PendingIntent.FLAG_CANCEL_CURRENT
				| PendingIntent.FLAG_IMMUTABLE;

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, flags);

		// setDefaults(-1) turns on default sound, vibration and lights. The turn id gets priority
		// 2, and other ids get 0.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentIntent(contentIntent)
				.setPriority(id == 2345 ? 2 : 0)
				.setWhen(System.currentTimeMillis()).setDefaults(-1).setOngoing(false)
				.setOnlyAlertOnce(false).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setTicker(ticker).setContentTitle(small).setContentText(text)
				.setSmallIcon(R.drawable.ic_stat_push, 0);
		notificationManager.notify(id, builder.build());
	}
}
