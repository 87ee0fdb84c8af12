/*
 * Records what a KaomojiLoader reports, so a test can wait on done() and then read the data, the
 * lang argument (kept in command) or the failure kind.
 */
package info.selvatia.android.kaomoji;

import org.json.JSONArray;

/**
 * Test support: what a KaomojiLoader hands its listener.
 */
public class LoadResult implements KaomojiLoader.LoadListener {
	public JSONArray data;
	public String command;
	public Integer failure;

	/**
	 * True once either callback has run; a success that delivers null data still reads as not
	 * done.
	 */
	public boolean done() {
		return data != null || failure != null;
	}

	@Override
	public void onFailure(int kind, Throwable code) {
		failure = kind;
	}

	@Override
	public void onSuccess(DatabaseTable table, int kind, JSONArray data, String lang) {
		this.data = data;
		this.command = lang;
	}
}
