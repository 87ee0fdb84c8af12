/*
 * Builds the persistent status-bar launcher notification on the status_bar_launcher channel, which
 * createChannel must set up before posting on Android O and later. build fills in the icon, texts,
 * timestamp and tap action itself, so callers only construct the builder and call build.
 */
package info.selvatia.android.kaomoji;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class StatusBarNotification extends NotificationCompat.Builder {
	private Context context;

	StatusBarNotification(Context context) {
		super(context, "status_bar_launcher");
		this.context = context;
	}

	static void createChannel(Context context) {
		// Notification channels exist only from API 26; older versions post without one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = notificationManager.getNotificationChannel("status_bar_launcher");
		// Returns early when the channel already exists, so repeated calls create it only once.
		if (channel != null) return;
		CharSequence name =
				context.getString(R.string.setting_bar_launcher_title);
		channel = new NotificationChannel("status_bar_launcher", name, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(context.getString(R.string.setting_bar_launcher_summary));
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setShowBadge(false);
		notificationManager.createNotificationChannel(channel);
	}

	private PendingIntent createContentIntent() {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds, and
		// CLEAR_TOP clears activities above an existing MainActivity in the task.
		return PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public Notification build() {
		setSmallIcon(R.drawable.notification);
		setWhen(System.currentTimeMillis());
		// Not auto-cancelled, so tapping opens MainActivity and leaves the notification in place;
		// ongoing marks it as a persistent entry.
		setAutoCancel(false);
		setOngoing(true);
		setContentTitle(context.getString(R.string.status_bar_launcher_title));
		setContentText(context.getString(R.string.status_bar_launcher_summary));
		setContentIntent(createContentIntent());
		return super.build();
	}
}
