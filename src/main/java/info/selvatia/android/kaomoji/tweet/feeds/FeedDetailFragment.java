/*
 * Builds a header from the Feed argument, then posts the feed's id and type with the saved access
 * token to the detail endpoint and fills a plain string list from the reply array. The activity
 * must implement PostCallback for progress, FeedListener for errors and FeedActionListener for the
 * header tap.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import info.selvatia.android.kaomoji.Constants;
import info.selvatia.android.kaomoji.tweet.PostCallback;
import info.selvatia.android.kaomoji.tweet.model.Feed;
import info.selvatia.android.net.ApiRequest;
import info.selvatia.android.net.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One feed (the "Feed" argument) above its replies, loaded from the server; tapping the feed goes
 * back to the list.
 */
public class FeedDetailFragment extends ListFragment {
	private static final String detailUrl = Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/users_feeds/detail";

	private Feed feed;
	private ArrayAdapter<String> adapter;
	private AsyncTask<Void, Void, ApiResponse> task;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		feed = (Feed) getArguments().getSerializable("Feed");

		TextView header = new TextView(getActivity());
		header.setPadding(16, 16, 16, 16);
		header.setText(feed.name + "\n" + feed.text);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FeedActionListener) getActivity()).onBackFromDetail();
			}
		});
		// The header is added before setListAdapter, because older ListView versions require
		// headers to come first.
		getListView().addHeaderView(header);

		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		setListAdapter(adapter);
		refresh();
	}

	public void refresh() {
		final HashMap<String, String> params = new HashMap<String, String>();
		// A missing token stays null in the map, and ApiRequest leaves it out of the form.
		params.put("access_token", getActivity().getSharedPreferences("key_user_pref", Context.MODE_PRIVATE)
				.getString("key_user_access_token", null));
		params.put("id", feed.id);
		params.put("type", feed.type);

		((PostCallback) getActivity()).showProgress();
		// Kept so onDestroy can cancel it; a cancelled AsyncTask skips onPostExecute, so
		// onResponse never runs on a detached fragment.
		task = new ApiRequest(params).executeAsync(detailUrl, this::onResponse);
	}

	private void onResponse(ApiResponse response) {
		((PostCallback) getActivity()).hideProgress();
		// Null means the request failed with an I/O error; it is reported as code 0 with no
		// message.
		if (response == null) {
			((FeedListener) getActivity()).onFeedError(null, 0);
			return;
		}
		try {
			if (response.code == 200) {
				// A body without Data.replies throws and falls through to the error call below,
				// like any status other than 200. Example: a reply with name a and text hi shows
				// as the row "a: hi".
				JSONArray replies = new JSONObject(response.body).getJSONObject("Data").getJSONArray("replies");
				adapter.clear();
				for (int i = 0; i < replies.length(); i++) {
					JSONObject reply = replies.getJSONObject(i);
					adapter.add(reply.getString("name") + ": " + reply.getString("text"));
				}
				return;
			}
		} catch (JSONException e) {
		}
		((FeedListener) getActivity()).onFeedError(response.body, response.code);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
	}
}
