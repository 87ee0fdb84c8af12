package info.selvatia.android.api;

/**
 * Results of SyncManager.refresh, on the main thread.
 */
public interface ApiListener {
	void setSyncing(boolean syncing);

	void onAccessTokenReceived(String accessToken, String version);

	/** The server is under maintenance (503). */
	void onMaintenance();

	/** The refresh token was refused: the user has to sign in again. */
	void onLogout();

	/** The server could not be reached or failed: go on with the stored access token. */
	void onRetry();
}
