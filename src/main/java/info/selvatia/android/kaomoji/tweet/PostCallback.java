/*
 * FeedDetailFragment casts its activity to this type and TwitterNotLinkedClickListener holds one,
 * so both drive the compose screen's progress and login through it.
 */
package info.selvatia.android.kaomoji.tweet;

/**
 * The compose screen, as its buttons and the feed detail see it.
 */
public interface PostCallback {
	void showProgress();

	void hideProgress();

	void showMessage(String message);

	void showPalette();

	/** Opens LoginActivity, for the given network ("twitter" or "fb") or null; finish: end this screen unless it succeeds. */
	void openLogin(String network, boolean finish);
}
