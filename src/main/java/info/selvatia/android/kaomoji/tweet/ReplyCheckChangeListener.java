/*
 * Listens to the reply checkbox and calls back into TweetActivity only when the box is unticked.
 * Ticking the box is ignored here.
 */
package info.selvatia.android.kaomoji.tweet;

import android.widget.CompoundButton;

/**
 * Unticking the reply box leaves reply mode.
 */
class ReplyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final TweetActivity activity;

	ReplyCheckChangeListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			activity.resetToSingleMode();
		}
	}
}
