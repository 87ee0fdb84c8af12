package info.selvatia.android.kaomoji.data2;

import static org.junit.Assert.assertEquals;

import info.selvatia.android.net.LocalApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoteReporterTest {
	private String reported;

	@Before
	public void start() {
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	@Test
	public void voteDeleteIsRecorded() throws Exception {
		new VoteReporter(new VoteReporter.ReportListener() {
			@Override
			public void onReported(String json, String command) {
				reported = json;
			}

			@Override
			public void onError(int httpStatus, Throwable error) {
				reported = "error " + httpStatus;
			}
		}).report(RuntimeEnvironment.getApplication(), 2);
		LocalApi.await(() -> reported != null);

		JSONObject data = new JSONObject(reported).getJSONObject("Data");
		assertEquals("2", data.getString("id"));
		assertEquals(1, data.getInt("indicts"));
	}
}
