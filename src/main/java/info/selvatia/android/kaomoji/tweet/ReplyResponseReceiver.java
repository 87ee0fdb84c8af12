/*
 * Receives the reply-status broadcasts from ReplyIntentService and turns them into system
 * notifications and ReplyResultListener callbacks. "updating" shows a sending notification under
 * id 1. "success" cancels ids 1 and 0 and calls onReplySuccess. "unauthorized" and "failed"
 * replace the sending notification with a failure notification under id 0 whose tap reopens
 * TweetActivity with the request restored, then call the matching listener method. Any other
 * status is ignored.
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

public class ReplyResponseReceiver extends BroadcastReceiver
{
	private NotificationManager notificationManager;
	private ReplyResultListener listener;

    public ReplyResponseReceiver(ReplyResultListener listener)
    {
        this.listener = listener;
    }

	/**
	 * The action shared with ReplyIntentService and with the filter TweetActivity registers; both
	 * sides must use this exact string.
	 */
	public static final String actionReplyProcessed = Constants.packageName + ".intent.action.POST_REPLY_PROCESSED";

	/**
	 * Builds an auto-cancelling notification that opens the given intent when tapped. Request code
	 * 200 with FLAG_CANCEL_CURRENT means that a later notification with a matching intent replaces
	 * the earlier pending intent, so the newest extras are used.
	 */
	private void showNotification(Context context, Intent intent, String msg, int id, long when)
	{
		PendingIntent contentIntent = PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);		
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setWhen(when);
		builder.setAutoCancel(true);
		builder.setOngoing(false);

		builder.setContentTitle(context.getString(R.string.app_name_chat_tweet));
		builder.setContentText(msg);
		builder.setContentIntent(contentIntent);

		manager.notify(id, builder.getNotification());
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Fetched again on every broadcast because the Context is only available here.
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String status = intent.getStringExtra("status");

		if (status != null && status.equals("updating"))
		{
			Intent chatIntent = new Intent();
			
			// The sending notification's intent has no target and no extras; its id 1 is the one
			// cancelled when the result arrives.
			showNotification(context, chatIntent, context.getString(R.string.sending), 1, System.currentTimeMillis());
		}
		else if (status != null && status.equals("success"))
		{
			// Id 1 is the sending notification and id 0 is any earlier failure notification; a
			// success clears both.
			this.notificationManager.cancel(1);
			this.notificationManager.cancel(0);
			if (this.listener != null)
            {
                this.listener.onReplySuccess(intent.getStringExtra("toast"));
            }
		}
        else if (status != null && (status.equals("unauthorized") || status.equals("failed")))
        {
            this.notificationManager.cancel(1);

            // Tapping the failure notification opens TweetActivity with "reproduct" set, and its
            // onCreate refills the text and network checkboxes from these extras.
            Intent chatIntent = new Intent(context, info.selvatia.android.kaomoji.tweet.TweetActivity.class);

            chatIntent.putExtra("reproduct", true);

            chatIntent.putExtra("id", intent.getStringExtra("id"));
            chatIntent.putExtra("type", intent.getStringExtra("type"));
            chatIntent.putExtra("token", intent.getStringExtra("token"));
            chatIntent.putExtra("text", intent.getStringExtra("text"));
            chatIntent.putExtra("is_twitter", intent.getBooleanExtra("is_twitter", true));
            chatIntent.putExtra("is_fb", intent.getBooleanExtra("is_fb", true));

            int code = intent.getIntExtra("status_code", 0);
            // The code is an HTTP status or ReplyIntentService's exception code 0 to 3, and it
            // defaults to 0 for "unauthorized", which carries no status code. The timestamp is set
            // three seconds ahead.
            showNotification(context, chatIntent, context.getString(R.string.failed_to_send_with_status, code), 0, System.currentTimeMillis() + 3000);

            // The listener may be null, in which case only the notification is shown.
            if (this.listener != null && status.equals("unauthorized"))
            {
                this.listener.onUnauthorized();
            }

            if (this.listener != null && status.equals("failed"))
            {
                // toast, status_code
                this.listener.onReplyFailure(intent.getStringExtra("toast"), intent.getIntExtra("status_code", 0));
            }
        }
	}
}
