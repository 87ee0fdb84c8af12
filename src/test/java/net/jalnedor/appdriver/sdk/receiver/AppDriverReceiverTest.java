/*
 * Sends an install-referrer broadcast addressed to the app's own package, idles the main looper so
 * the receiver runs, and checks that the AppDriverUtil log tag recorded "track" followed by the
 * referrer.
 */
package net.jalnedor.appdriver.sdk.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppDriverReceiverTest {
	@Test
	public void referrerBroadcastIsTracked() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "utm_source=appdriver");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowLog.getLogsForTag("AppDriverUtil").stream()
				.anyMatch(log -> log.msg.equals("track utm_source=appdriver")));
	}
}
