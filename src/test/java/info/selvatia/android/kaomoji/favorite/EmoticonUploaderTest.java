package info.selvatia.android.kaomoji.favorite;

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
public class EmoticonUploaderTest {
	private String answer;

	@Before
	public void start() {
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	@Test
	public void uploadsARegisteredFavorite() throws Exception {
		new EmoticonUploader((json, command) -> answer = json)
				.uploadEmoticon(RuntimeEnvironment.getApplication(), "(ง •̀_•́)ง", "fight");
		LocalApi.await(() -> answer != null);

		JSONObject json = new JSONObject(answer);
		assertEquals("added", json.getJSONObject("Status").getString("message"));
		assertEquals("(ง •̀_•́)ง", json.getJSONObject("Data").getString("face"));
	}
}
