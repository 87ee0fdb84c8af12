package info.selvatia.android.kaomoji.tweet;

import android.view.View;

/**
 * Switches between the feeds and the emoticon palette.
 */
class ModeClickListener implements View.OnClickListener {
	private final TweetActivity activity;

	ModeClickListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.palette.getVisibility() == View.VISIBLE) {
			activity.palette.setVisibility(View.GONE);
		} else {
			activity.showPalette();
		}
	}
}
