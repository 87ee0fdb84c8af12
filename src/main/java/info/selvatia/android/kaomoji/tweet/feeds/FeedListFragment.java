/*
 * Shows the rows of the feeds content provider through a cursor adapter. refresh posts the saved
 * access token to the feeds endpoint, replaces the provider's whole contents with the returned
 * Data array, and requeries. The activity must implement FeedListener for load state and errors,
 * and FeedActionListener for taps, which receive a Feed built from the tapped row.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.tweet.model.Feed;
import info.selvatia.android.net.ApiRequest;
import info.selvatia.android.net.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The feeds, newest first, as kept in the feeds provider; refresh replaces them with the server's.
 * A tap picks a feed (to reply to), a long tap opens its detail.
 */
public class FeedListFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
	private static final String feedsUrl = Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/users_feeds/view";
	/**
	 * The cursor adapter requires _id; feeds_id holds the server's id for the feed.
	 */
	private static final String[] columns = {"_id", "feeds_id", "type", "name", "data", "created"};

	private SimpleCursorAdapter adapter;
	private AsyncTask<Void, Void, ApiResponse> task;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_2, query(),
				new String[] {"name", "data"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		setListAdapter(adapter);
		// Single choice combined with the activated layout keeps the tapped feed highlighted until
		// clearSelection.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setOnItemLongClickListener(this);
		refresh();
	}

	private Cursor query() {
		return getActivity().getContentResolver().query(Provider.contentUri, columns, null, null, "created DESC");
	}

	public void refresh() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", getActivity().getSharedPreferences("key_user_pref", Context.MODE_PRIVATE)
				.getString("key_user_access_token", null));

		((FeedListener) getActivity()).setLoading(true);
		// Kept so onDestroy can cancel it, which stops onResponse from running after the fragment
		// is gone.
		task = new ApiRequest(params).executeAsync(feedsUrl, this::onResponse);
	}

	private void onResponse(ApiResponse response) {
		FeedListener listener = (FeedListener) getActivity();
		listener.setLoading(false);
		if (response == null) {
			listener.onFeedError(null, 0);
			return;
		}
		try {
			if (response.code == 200) {
				// Every entry is parsed before the table is touched, so a JSON error leaves the
				// stored feeds as they were and is reported below.
				JSONArray data = new JSONObject(response.body).getJSONArray("Data");
				ContentValues[] values = new ContentValues[data.length()];
				for (int i = 0; i < values.length; i++) {
					JSONObject feed = data.getJSONObject(i);
					values[i] = new ContentValues();
					values[i].put("feeds_id", feed.getString("id"));
					values[i].put("type", feed.getString("type"));
					values[i].put("name", feed.getString("name"));
					// The server's text goes into the data column, which the list shows as the
					// second line.
					values[i].put("data", feed.getString("text"));
					values[i].put("created", feed.getLong("created"));
					// saved records the local time of receipt in milliseconds, beside the server's
					// created value.
					values[i].put("saved", System.currentTimeMillis());
				}
				// Deleting before inserting makes the table an exact copy of this response, so
				// feeds the server no longer returns are dropped. An empty array still clears the
				// table before onNoFeeds.
				getActivity().getContentResolver().delete(Provider.contentUri, null, null);
				getActivity().getContentResolver().bulkInsert(Provider.contentUri, values);
				// changeCursor closes the old cursor, and the list shows the new rows, newest
				// created first.
				adapter.changeCursor(query());
				if (values.length == 0) {
					listener.onNoFeeds();
				}
				return;
			}
		} catch (JSONException e) {
		}
		listener.onFeedError(response.body, response.code);
	}

	private Feed feedAt(int position) {
		// Reads the adapter's cursor at this row; feeds_id maps to Feed.id and data maps to
		// Feed.text.
		Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
		Feed feed = new Feed();
		feed.id = cursor.getString(cursor.getColumnIndexOrThrow("feeds_id"));
		feed.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		feed.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		feed.text = cursor.getString(cursor.getColumnIndexOrThrow("data"));
		return feed;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((FeedActionListener) getActivity()).onFeedClicked(feedAt(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		((FeedActionListener) getActivity()).showFeedDetail(feedAt(position));
		// Returning true consumes the long press, so no ordinary click, and therefore no pick,
		// follows.
		return true;
	}

	/** Unmarks the picked feed. */
	public void clearSelection() {
		getListView().clearChoices();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the provider cursor once the list view is gone.
		adapter.changeCursor(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}
}
