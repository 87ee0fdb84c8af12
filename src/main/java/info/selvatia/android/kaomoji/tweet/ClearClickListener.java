package info.selvatia.android.kaomoji.tweet;

import android.view.View;

/**
 * Empties the message.
 */
class ClearClickListener implements View.OnClickListener {
	private final TweetActivity activity;

	ClearClickListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.messageInput.setText("");
	}
}
