package info.selvatia.android.kaomoji.tweet;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
class HideKeyClickListener implements View.OnClickListener {
	private final TweetActivity activity;

	HideKeyClickListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
	}
}
