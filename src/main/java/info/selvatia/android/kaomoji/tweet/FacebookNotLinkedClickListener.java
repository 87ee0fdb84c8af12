package info.selvatia.android.kaomoji.tweet;

import android.view.View;
import android.widget.CompoundButton;

/**
 * A tap on the Facebook box of an account without Facebook keeps it unticked and opens the Facebook login.
 */
class FacebookNotLinkedClickListener implements View.OnClickListener {
	private final PostCallback callback;

	FacebookNotLinkedClickListener(PostCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		((CompoundButton) v).setChecked(false);
		callback.openLogin("fb", false);
	}
}
