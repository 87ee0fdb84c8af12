/*
 * Reads the compose screen's fields straight from TweetActivity, builds an intent for one of two
 * services and starts it. replyTarget decides which service is used, and both get the same token,
 * text and network flags.
 */
package info.selvatia.android.kaomoji.tweet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

/**
 * Sends the message through PostIntentService, or through ReplyIntentService to the picked feed in
 * reply mode, and empties it. The boxes ticked for a post are kept for the next start.
 */
class SendClickListener implements View.OnClickListener {
	private final TweetActivity activity;

	SendClickListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = activity.messageInput.getText().toString();
		// Empty input sends nothing and leaves all state as it was.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		boolean isTwitter = activity.twitterCheckBox.isChecked();
		boolean isFacebook = activity.facebookCheckBox.isChecked();

		Intent intent;
		if (activity.replyTarget != null) {
			intent = new Intent(activity, ReplyIntentService.class);
			intent.putExtra("id", activity.replyTarget.id);
			intent.putExtra("type", activity.replyTarget.type);
		} else {
			intent = new Intent(activity, PostIntentService.class);
			// commit writes synchronously, so the saved choices are on disk before the service
			// starts. A reply send leaves them untouched.
			activity.prefs.edit().putBoolean("key_last_chk_twitter", isTwitter).putBoolean("key_last_chk_fb", isFacebook).commit();
		}
		intent.putExtra("token", activity.prefs.getString("key_user_access_token", null));
		intent.putExtra("text", text);
		intent.putExtra("is_twitter", isTwitter);
		intent.putExtra("is_fb", isFacebook);
		activity.startService(intent);

		activity.messageInput.setText("");
	}
}
