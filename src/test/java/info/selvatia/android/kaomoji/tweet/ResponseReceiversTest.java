package info.selvatia.android.kaomoji.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ResponseReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private final List<String> calls = new ArrayList<>();

	private static Intent status(String status) {
		return new Intent().putExtra("status", status);
	}

	@Test
	public void failedPostReopensTheScreenWithTheText() {
		PostResponseReceiver receiver = new PostResponseReceiver(new PostResultListener() {
			public void onPostSuccess(String message) {
				calls.add("success " + message);
			}

			public void onUnauthorized() {
				calls.add("unauthorized");
			}

			public void onReplyFailure(String message, int statusCode) {
				calls.add("failure " + message + " " + statusCode);
			}
		});
		receiver.onReceive(app, status("updating"));
		assertNotNull(notifications.getNotification(1));

		receiver.onReceive(app, status("failed").putExtra("text", "unsent").putExtra("is_twitter", false)
				.putExtra("status_code", 503).putExtra("toast", "maintenance"));
		assertNull(notifications.getNotification(1));
		Notification failure = notifications.getNotification(0);
		Intent reopen = shadowOf(failure.contentIntent).getSavedIntent();
		assertEquals(TweetActivity.class.getName(), reopen.getComponent().getClassName());
		assertTrue(reopen.getBooleanExtra("reproduct", false));
		assertEquals("unsent", reopen.getStringExtra("text"));
		assertEquals(false, reopen.getBooleanExtra("is_twitter", true));
		assertEquals("[failure maintenance 503]", calls.toString());
	}

	@Test
	public void replySuccessClearsTheNotifications() {
		ReplyResponseReceiver receiver = new ReplyResponseReceiver(new ReplyResultListener() {
			public void onReplySuccess(String message) {
				calls.add("success " + message);
			}

			public void onUnauthorized() {
				calls.add("unauthorized");
			}

			public void onReplyFailure(String message, int statusCode) {
				calls.add("failure " + statusCode);
			}
		});
		receiver.onReceive(app, status("unauthorized").putExtra("id", "7").putExtra("text", "unsent"));
		assertEquals("7", shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent().getStringExtra("id"));

		receiver.onReceive(app, status("success").putExtra("toast", "Replied"));
		assertEquals(0, notifications.size());
		assertEquals("[unauthorized, success Replied]", calls.toString());
	}
}
