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
public class VoteLikerTest {
	private String liked;

	@Before
	public void start() {
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	@Test
	public void voteGoodIsCounted() throws Exception {
		new VoteLiker(new VoteLiker.VoteListener() {
			@Override
			public void onLiked(String json, String command) {
				liked = json;
			}

			@Override
			public void onLikeError(int httpStatus, Throwable error) {
				liked = "error " + httpStatus;
			}
		}).like(RuntimeEnvironment.getApplication(), 1, VoteLiker.VoteType.LIKED);
		LocalApi.await(() -> liked != null);

		JSONObject data = new JSONObject(liked).getJSONObject("Data");
		assertEquals("1", data.getString("id"));
		assertEquals(6, data.getInt("liked"));
	}
}
