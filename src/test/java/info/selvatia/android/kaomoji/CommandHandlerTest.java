/*
 * Runs under Robolectric against a LocalApi server started fresh for each test. It checks that the
 * reset-key command clears the stored secret key, so the next load works again.
 */
package info.selvatia.android.kaomoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import info.selvatia.android.kaomoji.data2.EmoticonDao;
import info.selvatia.android.kaomoji.data2.EmoticonFetcher;
import info.selvatia.android.net.LocalApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		// Each test starts from reset databases and a running server, and stop shuts the server
		// down afterward.
		TestDatabases.reset();
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	private LoadResult load() {
		LoadResult result = new LoadResult();
		// Loads through EmoticonFetcher into result, then waits through LocalApi.await until
		// result's done check passes.
		new EmoticonFetcher(result, new EmoticonDao(app)).load(app, null, 0, false, "1");
		LocalApi.await(result::done);
		return result;
	}

	@Test
	public void resetKeyClearsTheKeyAndTheNextRequestExchangesANewOne() {
		SharedPreferences keys = app.getSharedPreferences("SECRET_KEY", Context.MODE_PRIVATE);
		assertTrue(load().data.length() > 0);
		// A restarted server no longer knows the key and asks for a new one.
		LocalApi.start();
		LoadResult refused = load();
		// The restarted server rejects the old key, so the load reports reset-key as its command
		// instead of returning data.
		assertEquals("reset-key", refused.command);

		CommandHandler.getInstance().processCommands(app, refused.command);
		assertNull(keys.getString("SECRET_KEY", null));
		assertTrue(load().data.length() > 0);
	}
}
