/*
 * The click undoes the tick the checkbox just made, then asks the callback for the Twitter login
 * with finish false, so the compose screen stays open behind it.
 */
package info.selvatia.android.kaomoji.tweet;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A tap on the Twitter box of an account without Twitter keeps it unticked and opens the Twitter login.
 */
class TwitterNotLinkedClickListener implements View.OnClickListener {
	private final PostCallback callback;

	TwitterNotLinkedClickListener(PostCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		((CompoundButton) v).setChecked(false);
		callback.openLogin("twitter", false);
	}
}
