package info.selvatia.android.kaomoji.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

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
		new EmoticonFetcher(result, dao).load(app, word, start, false, "1");
		LocalApi.await(result::done);
		return result;
	}

	@Test
	public void loadsTheNewestIntoTheEveryoneTable() {
		LoadResult result = load(null, 0);

		assertSame(dao, result.table);
		assertEquals(0, result.start);
		assertTrue(dao.importData(result.data, true));
		try (Cursor c = dao.selectAll()) {
			assertEquals(result.data.length(), c.getCount());
			assertTrue(c.getCount() > 0);
		}
	}

	@Test
	public void searchesByWordAndPagesFromStart() throws Exception {
		LoadResult found = load("cat", 0);
		assertEquals(1, found.data.length());
		assertEquals("(=^・^=)", found.data.getJSONObject(0).getString("face"));

		LoadResult page = load("(", 20);
		assertEquals(20, page.start);
		assertTrue(page.data.length() > 0);
	}

	@Test
	public void failuresReachTheListenerWithTheirCode() {
		load(null, 0);
		// A key the server does not hold: the request hash is refused.
		app.getSharedPreferences("SECRET_KEY", Context.MODE_PRIVATE).edit().putString("SECRET_KEY", "12345").commit();
		assertEquals(Integer.valueOf(403), load(null, 0).failure);

		LocalApi.stop();
		assertEquals(Integer.valueOf(0), load(null, 0).failure);
	}
}
