/*
 * Drives TweetActivity end to end against the local API under Robolectric, signed in as carol with
 * tokens stored in the user prefs before each test. Tests seed server data through ApiRequest,
 * open the screen, wait on LocalApi for asynchronous loads, then act through views, menu items,
 * results or broadcasts. Started services and activities are read from the shadow activity instead
 * of being run, except where a test runs PostIntentService itself. Broadcasts are followed by
 * idling the main looper so receivers have run before any assertion.
 */
package info.selvatia.android.kaomoji.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.history.HistoryRecords;
import info.selvatia.android.net.LocalApi;
import info.selvatia.android.net.ApiRequest;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TweetActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * carol's access token, used by post to seed feeds and replies.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		TestDatabases.reset();
		LocalApi.start();
		String[] tokens = TweetServer.tokens("twitter", "carol");
		token = tokens[0];
		SharedPreferences prefs = app.getSharedPreferences("key_user_pref", Context.MODE_PRIVATE);
		// commit writes synchronously, so the screen opened afterwards finds both tokens.
		prefs.edit().putString("key_user_access_token", tokens[0]).putString("key_user_refresh_token", tokens[1]).commit();
	}

	@After
	public void tearDown() {
		LocalApi.stop();
	}

	private TweetActivity open(Intent intent) {
		// setup takes the activity through creation to a resumed, visible state before it is
		// returned.
		return Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
	}

	private void post(String path, String... params) throws Exception {
		HashMap<String, String> p = new HashMap<>();
		p.put("access_token", token);
		// Extra params come as key, value pairs; an odd count would read past the end of the array
		// and throw.
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		new ApiRequest(p).execute(TweetServer.base() + path);
	}

	private void broadcast(String action, Intent extras) {
		// Sets the action on the given intent itself, then idles the main looper so registered
		// receivers have handled it before the caller asserts.
		app.sendBroadcast(extras.setAction(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView feedList(TweetActivity activity) {
		// The feed list and the feed detail list are both looked up at this same path.
		return (ListView) activity.findViewById(R.id.feedcontent).findViewById(android.R.id.list);
	}

	@Test
	public void sessionLocksTheUnlinkedNetwork() throws Exception {
		TweetActivity activity = open(null);
		// carol signed in through twitter only, so once loading finishes the facebook box ends
		// unchecked.
		LocalApi.await(() -> !activity.facebookCheckBox.isChecked());

		// Clicking the unlinked network leaves it unchecked and starts LoginActivity with required
		// set to fb.
		activity.facebookCheckBox.performClick();
		assertFalse(activity.facebookCheckBox.isChecked());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("fb", login.getStringExtra("required"));
	}

	@Test
	public void typedPostIsCountedAndSent() {
		TweetActivity activity = open(null);
		TextView counter = activity.findViewById(R.id.counter);
		// At 141 characters the counter shows 141/8192, and the twitter box is forced off and made
		// unclickable.
		activity.messageInput.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("141/8192", counter.getText().toString());
		assertFalse(activity.twitterCheckBox.isChecked());
		assertFalse(activity.twitterCheckBox.isClickable());

		// Shorter text makes the twitter box clickable again, so the click checks it before
		// sending.
		activity.messageInput.setText("hi (^_^)");
		activity.twitterCheckBox.performClick();
		activity.findViewById(R.id.btn_send).performClick();

		// Sending starts PostIntentService with the text, token and flag, then clears the input.
		Intent sent = shadowOf(activity).getNextStartedService();
		assertEquals(PostIntentService.class.getName(), sent.getComponent().getClassName());
		assertEquals("hi (^_^)", sent.getStringExtra("text"));
		// The token refreshed at the start.
		assertEquals(activity.prefs.getString("key_user_access_token", null), sent.getStringExtra("token"));
		assertTrue(sent.getBooleanExtra("is_twitter", false));
		assertEquals("", activity.messageInput.getText().toString());
	}

	@Test
	public void pickedFeedIsRepliedToAndPickedAgainToLeave() throws Exception {
		// Seeds one twitter feed, id 1, and waits until the list shows it.
		post("/users_tweets/add", "text", "first", "is_twitter", "1");
		TweetActivity activity = open(null);
		ListView list = feedList(activity);
		LocalApi.await(() -> list.getCount() == 1);

		// Picking a feed makes it the reply target: the reply box turns on and the facebook box
		// turns off.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(activity.replyCheckBox.isChecked());
		assertFalse(activity.facebookCheckBox.isChecked());
		activity.messageInput.setText("re");
		activity.findViewById(R.id.btn_send).performClick();
		// With a target set, sending starts ReplyIntentService with the feed's id and type instead
		// of a post.
		Intent reply = shadowOf(activity).getNextStartedService();
		assertEquals(ReplyIntentService.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", reply.getStringExtra("id"));
		assertEquals("twitter", reply.getStringExtra("type"));

		// Picking the same feed again leaves reply mode and clears replyTarget.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertFalse(activity.replyCheckBox.isChecked());
		assertNull(activity.replyTarget);
	}

	@Test
	public void feedDetailListsTheReplies() throws Exception {
		post("/users_tweets/add", "text", "first", "is_twitter", "1");
		// Adds a reply to feed 1, which gives two rows in the feed list.
		post("/users_feeds/reply", "id", "1", "text", "a reply");
		TweetActivity activity = open(null);
		ListView list = feedList(activity);
		LocalApi.await(() -> list.getCount() == 2);

		int first = list.getCount() - 1; // newest first
		// The long-click opens that feed's detail, which is looked up again through feedList.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, list.getItemIdAtPosition(first));
		ListView detail = feedList(activity);
		LocalApi.await(() -> detail.getCount() == 2); // the feed and its reply
		// A reply row reads as the name, a colon and a space, then the text.
		assertEquals("carol: a reply", detail.getItemAtPosition(1));
	}

	@Test
	public void paletteFacePutsItIntoTheMessage() {
		// Added before opening, so the palette's history tab lists this face first.
		new HistoryRecords(app).insertRecord("(=^・^=)", "cat");
		TweetActivity activity = open(null);
		// btn_mode brings the palette into view.
		activity.findViewById(R.id.btn_mode).performClick();
		assertEquals(View.VISIBLE, activity.palette.getVisibility());

		// The history tab is picked.
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(activity.getString(R.string.history));
		ListView faces = activity.findViewById(android.R.id.tabcontent).findViewById(android.R.id.list);
		// Clicking the face inserts it into the empty message, so the input is exactly that face.
		faces.performItemClick(faces.getChildAt(0), 0, faces.getItemIdAtPosition(0));
		assertEquals("(=^・^=)", activity.messageInput.getText().toString());
	}

	@Test
	public void failureNotificationRestoresTheText() {
		// reproduct with text and is_twitter false, as the failure notification sends them,
		// restores the text and leaves the twitter box unchecked.
		TweetActivity activity = open(new Intent().putExtra("reproduct", true).putExtra("text", "unsent")
				.putExtra("is_twitter", false));
		assertEquals("unsent", activity.messageInput.getText().toString());
		assertFalse(activity.twitterCheckBox.isChecked());
	}

	@Test
	public void logoutOpensLogin() {
		TweetActivity activity = open(null);
		// Logout starts LoginActivity but does not finish this screen.
		shadowOf(activity).clickMenuItem(R.id.menu_logout);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void postRightAfterTheInScreenSignInCarriesTheNewToken() throws Exception {
		// With no stored tokens, the screen asks for a sign-in by starting LoginActivity for
		// result with request code 101.
		app.getSharedPreferences("key_user_pref", Context.MODE_PRIVATE).edit().clear().commit();
		TweetActivity activity = open(null);
		LocalApi.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(101, login.requestCode);

		// The started intent is run as a real LoginActivity that signs in as dave through twitter;
		// its result code is handed back with no data.
		LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		shadowOf((WebView) signIn.findViewById(R.id.webview)).getWebViewClient()
				.shouldOverrideUrlLoading(null, TweetServer.signIn("twitter", "dave"));
		LocalApi.await(signIn::isFinishing);
		shadowOf(activity).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);

		activity.messageInput.setText("signed in (^_^)");
		activity.twitterCheckBox.setChecked(true);
		activity.findViewById(R.id.btn_send).performClick();
		Intent sent = shadowOf(activity).getNextStartedService();
		// The post service runs here with the started intent, and idling the looper lets the
		// screen's receiver show the success toast. Since the prefs were cleared, only the token
		// from the new sign-in can have been sent.
		Robolectric.buildIntentService(PostIntentService.class, sent).create().get().onHandleIntent(sent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.success_to_send), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedPostIsToldAndReopensTheScreenWithTheText() {
		TweetActivity activity = open(null);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// An updating broadcast shows notification 1.
		broadcast(PostResponseReceiver.postCommentAction, new Intent().putExtra("status", "updating"));
		assertNotNull(notifications.getNotification(1));

		// A failed broadcast removes notification 1 and posts notification 0, whose intent reopens
		// this screen with reproduct, the text and the flag. It also toasts the status 503.
		broadcast(PostResponseReceiver.postCommentAction, new Intent().putExtra("status", "failed")
				.putExtra("text", "unsent").putExtra("is_twitter", false).putExtra("status_code", 503));
		assertNull(notifications.getNotification(1));
		Intent reopen = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
		assertEquals(TweetActivity.class.getName(), reopen.getComponent().getClassName());
		assertTrue(reopen.getBooleanExtra("reproduct", false));
		assertEquals("unsent", reopen.getStringExtra("text"));
		assertFalse(reopen.getBooleanExtra("is_twitter", true));
		assertEquals(activity.getString(R.string.failed_to_send_with_status, 503), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unauthorizedReplyOpensLoginAndSuccessClearsTheNotices() {
		TweetActivity activity = open(null);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// An unauthorized reply posts notification 0 carrying the reply id and starts
		// LoginActivity for result with code 101.
		broadcast(ReplyResponseReceiver.actionReplyProcessed, new Intent().putExtra("status", "unauthorized").putExtra("id", "7"));
		assertEquals("7", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent().getStringExtra("id"));
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(101, login.requestCode);

		// A success afterwards clears every notification and toasts success_to_send.
		broadcast(ReplyResponseReceiver.actionReplyProcessed, new Intent().putExtra("status", "success"));
		assertEquals(0, notifications.size());
		assertEquals(activity.getString(R.string.success_to_send), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultsAfterTheScreenClosedAreNotHandled() {
		ActivityController<TweetActivity> screen = Robolectric.buildActivity(TweetActivity.class).setup();
		// After destroy, neither broadcast may produce a notification.
		screen.destroy();
		broadcast(PostResponseReceiver.postCommentAction, new Intent().putExtra("status", "updating"));
		broadcast(ReplyResponseReceiver.actionReplyProcessed, new Intent().putExtra("status", "updating"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
