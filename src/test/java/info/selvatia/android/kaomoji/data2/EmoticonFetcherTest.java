/*
 * Checks that EmoticonFetcher passes failures to its listener with a numeric code. The code is 403
 * when the stored key is one the server refuses, and 0 once the server is stopped. load() blocks
 * in LocalApi.await until the LoadResult is done, and the databases are reset before each test.
 */
package info.selvatia.android.kaomoji.data2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import info.selvatia.android.kaomoji.LoadResult;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.net.LocalApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmoticonFetcherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final EmoticonDao dao = new EmoticonDao(app);

	@Before
	public void start() {
		TestDatabases.reset();
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	private LoadResult load(String word, int start) {
		LoadResult result = new LoadResult();
		// The listener is the LoadResult, which records either the data or the failure kind.
		new EmoticonFetcher(result, dao).load(app, word, start, false, "1");
		LocalApi.await(result::done);
		return result;
	}

	@Test
	public void failuresReachTheListenerWithTheirCode() {
		// A first load against the running server; its result is not checked before the stored key
		// is replaced.
		load(null, 0);
		// A key the server does not hold: the request hash is refused.
		app.getSharedPreferences("SECRET_KEY", Context.MODE_PRIVATE).edit().putString("SECRET_KEY", "12345").commit();
		assertEquals(Integer.valueOf(403), load(null, 0).failure);

		LocalApi.stop();
		// With the server stopped, the failure still reaches the listener, with code 0.
		assertEquals(Integer.valueOf(0), load(null, 0).failure);
	}
}
