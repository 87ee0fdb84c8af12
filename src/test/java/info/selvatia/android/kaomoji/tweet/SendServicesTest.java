/*
 * Runs PostIntentService and ReplyIntentService directly against the local API and inspects the
 * broadcasts they record on the application. Each service is built with Robolectric, and
 * onHandleIntent is called on the test thread, so all requests and broadcasts finish before the
 * assertions. A counting subclass checks that a refused post is tried exactly twice, while an
 * unauthorized reply is reported without a further attempt.
 */
package info.selvatia.android.kaomoji.tweet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import info.selvatia.android.net.LocalApi;
import info.selvatia.android.net.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendServicesTest {
	/** Counts the failed attempts. */
	public static class CountingPostService extends PostIntentService {
		/**
		 * Incremented once per call to retryOrBroadcastFailure, before the inherited handling
		 * runs.
		 */
		int failures;

		@Override
		public void retryOrBroadcastFailure(String message, String toast, int code) {
			failures++;
			// Delegating keeps the real retry-or-fail behaviour, so the count reflects how often
			// the service actually failed.
			super.retryOrBroadcastFailure(message, toast, code);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		LocalApi.start();
	}

	@After
	public void tearDown() {
		LocalApi.stop();
	}

	/**
	 * Builds a send intent with the access token and the text, with the twitter flag on and the
	 * facebook flag off.
	 */
	private static Intent send(String token, String text) {
		return new Intent().putExtra("token", token).putExtra("text", text)
				.putExtra("is_twitter", true).putExtra("is_fb", false);
	}

	/**
	 * Filters the intents broadcast so far by action and keeps them in the order they were sent.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found.add(i);
		}
		return found;
	}

	@Test
	public void postBroadcastsUpdatingThenSuccess() throws Exception {
		Intent intent = send(TweetServer.tokens("twitter", "bob")[0], "hello (^_^)");
		Robolectric.buildIntentService(PostIntentService.class, intent).create().get().onHandleIntent(intent);

		List<Intent> sent = broadcasts(PostResponseReceiver.postCommentAction);
		// Exactly two broadcasts: updating first, then success with the toast text.
		assertEquals(2, sent.size());
		assertEquals("updating", sent.get(0).getStringExtra("status"));
		assertEquals("success", sent.get(1).getStringExtra("status"));
		assertEquals("Posted to Twitter", sent.get(1).getStringExtra("toast"));
	}

	@Test
	public void refusedPostIsTriedTwiceThenFails() throws Exception {
		// The server refuses a text of one space. The failure hook runs twice, and the last
		// broadcast is failed, carrying status_code 200 and the original text so it can be offered
		// again.
		Intent intent = send(TweetServer.tokens("twitter", "bob")[0], " ");
		CountingPostService service = Robolectric.buildIntentService(CountingPostService.class, intent).create().get();
		service.onHandleIntent(intent);

		assertEquals(2, service.failures);
		List<Intent> sent = broadcasts(PostResponseReceiver.postCommentAction);
		assertEquals(2, sent.size());
		assertEquals("failed", sent.get(1).getStringExtra("status"));
		assertEquals(200, sent.get(1).getIntExtra("status_code", -1));
		assertEquals(" ", sent.get(1).getStringExtra("text"));
	}

	@Test
	public void replyIsSentToTheFeed() throws Exception {
		String token = TweetServer.tokens("twitter", "bob")[0];
		HashMap<String, String> post = new HashMap<>();
		post.put("access_token", token);
		post.put("text", "first");
		post.put("is_twitter", "1");
		// Posts a first tweet as bob so that a feed with id 1 exists to reply to.
		new ApiRequest(post).execute(TweetServer.base() + "/users_tweets/add");

		Intent intent = send(token, "a reply").putExtra("id", "1").putExtra("type", "twitter");
		Robolectric.buildIntentService(ReplyIntentService.class, intent).create().get().onHandleIntent(intent);

		List<Intent> sent = broadcasts(ReplyResponseReceiver.actionReplyProcessed);
		// Only the last broadcast's status is checked; the reply must then appear first among the
		// replies in the feed detail.
		assertEquals("success", sent.get(sent.size() - 1).getStringExtra("status"));
		HashMap<String, String> detail = new HashMap<>();
		detail.put("access_token", token);
		detail.put("id", "1");
		JSONObject feed = new JSONObject(new ApiRequest(detail).execute(TweetServer.base() + "/users_feeds/detail").body);
		assertEquals("a reply", feed.getJSONObject("Data").getJSONArray("replies").getJSONObject(0).getString("text"));
	}

	@Test
	public void unauthorizedReplyIsNotRetried() {
		// The server does not accept the token expired. The reply service sends two broadcasts,
		// the second unauthorized with the text, and broadcasts nothing further.
		Intent intent = send("expired", "a reply").putExtra("id", "1").putExtra("type", "twitter");
		Robolectric.buildIntentService(ReplyIntentService.class, intent).create().get().onHandleIntent(intent);

		List<Intent> sent = broadcasts(ReplyResponseReceiver.actionReplyProcessed);
		assertEquals(2, sent.size());
		assertEquals("unauthorized", sent.get(1).getStringExtra("status"));
		assertEquals("a reply", sent.get(1).getStringExtra("text"));
	}
}
