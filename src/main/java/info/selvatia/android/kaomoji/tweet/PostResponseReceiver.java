/*
 * Turns the status broadcasts from PostIntentService into notifications and calls on a
 * PostResultListener. "updating" posts a sending notification under id 1. "success" clears ids 1
 * and 0 and reports the toast. "unauthorized" and "failed" clear id 1 and post an id 0
 * notification whose tap reopens TweetActivity with the failed post and a "reproduct" flag, then
 * call the matching listener method. The listener may be null, in which case only notifications
 * change.
 */
package info.selvatia.android.kaomoji.tweet;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.R;

public class PostResponseReceiver extends BroadcastReceiver {
	/**
	 * Must match the action that PostIntentService sets and the filter this receiver is registered
	 * with.
	 */
	public final static String postCommentAction = Constants.packageName + ".intent.action.POST_COMMENT_PROCESSED";

	private NotificationManager notificationManager;
	private PostResultListener listener;

	public PostResponseReceiver(PostResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String status = intent.getStringExtra("status");

		if (status != null && status.equals("updating")) {
			// The pending intent here has no target component; id 1 is later cancelled on success
			// or failure.
			showNotification(context, new Intent(), context.getString(R.string.sending), 1, System.currentTimeMillis());
		} else if (status != null && status.equals("success")) {
			notificationManager.cancel(1);
			// Id 0 is also cleared, so an earlier failure notice disappears once a post succeeds.
			notificationManager.cancel(0);

			if (listener != null)
				listener.onPostSuccess(intent.getStringExtra("toast"));
		} else if (status != null && (status.equals("unauthorized") || status.equals("failed"))) {
			notificationManager.cancel(1);

			Intent errorIntent = new Intent(context, TweetActivity.class);
			// CLEAR_TOP reuses an existing TweetActivity in the task instead of stacking a new one
			// on top of it.
			errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			errorIntent.putExtra("reproduct", true);
			errorIntent.putExtra("token", intent.getStringExtra("token"));
			errorIntent.putExtra("text", intent.getStringExtra("text"));
			errorIntent.putExtra("is_twitter", intent.getBooleanExtra("is_twitter", true));
			errorIntent.putExtra("is_fb", intent.getBooleanExtra("is_fb", true));
			// The status code defaults to 0, which is always the case for "unauthorized"; the
			// displayed time is set 3000 ms ahead.
			showNotification(context, errorIntent, context.getString(R.string.failed_to_send_with_status, intent.getIntExtra("status_code", 0)), 0, System.currentTimeMillis() + 3000L);

			if (listener != null && status.equals("unauthorized"))
				listener.onUnauthorized();
			if (listener != null && status.equals("failed"))
				listener.onReplyFailure(intent.getStringExtra("toast"), intent.getIntExtra("status_code", 0));
		}
	}

	/**
	 * builder.getNotification is deprecated, which is what this annotation suppresses.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, Intent intent, String text, int id, long when) {
		// FLAG_CANCEL_CURRENT cancels any matching PendingIntent with request code 100 first, so a
		// newer failure notice opens with the latest post's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentTitle(context.getString(R.string.app_name_chat_tweet));
		builder.setContentText(text);
		builder.setContentIntent(contentIntent);

		// Posting with an id already in use replaces that notification rather than adding another.
		nm.notify(id, builder.getNotification());
	}
}
