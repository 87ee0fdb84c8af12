/*
 * Contract for loading kaomoji by query, offset and search mode, with results or a failure status
 * reported to the listener set beforehand.
 */
package info.selvatia.android.kaomoji;

import android.content.Context;

import org.json.JSONArray;

public interface KaomojiLoader {
	void setListener(LoadListener listener);

	void load(Context context, String query, int offset, boolean launcherUserAgent, String searchMode);

	interface LoadListener {
		void onFailure(int statusCode, Throwable error);

		void onSuccess(DatabaseTable table, int offset, JSONArray data, String command);
	}
}
