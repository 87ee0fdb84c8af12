package info.selvatia.android.kaomoji;

import android.content.Context;

import org.json.JSONArray;

public interface KaomojiLoader {
	void setListener(LoadListener listener);

	void load(Context context, String table, int kind, boolean begin, String data);

	interface LoadListener {
		void onFailure(int kind, Throwable code);

		void onSuccess(DatabaseTable table, int kind, JSONArray data, String lang);
	}
}
