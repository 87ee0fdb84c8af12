package info.selvatia.android.kaomoji.rank;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
public class RankFetcherTest {
	@Before
	public void start() {
		TestDatabases.reset();
		LocalApi.start();
	}

	@After
	public void stop() {
		LocalApi.stop();
	}

	@Test
	public void loadsTheRankingMostPopularFirst() {
		Application app = RuntimeEnvironment.getApplication();
		RankCache cache = new RankCache(app);
		LoadResult result = new LoadResult();
		new RankFetcher(result, cache).load(app, null, 0, false, "1");
		LocalApi.await(result::done);

		assertSame(cache, result.table);
		assertTrue(cache.importData(result.data, true));
		try (Cursor c = cache.selectAll()) {
			assertTrue(c.getCount() > 1);
			c.moveToFirst();
			long top = c.getLong(c.getColumnIndex("popularity"));
			c.moveToNext();
			assertTrue(top >= c.getLong(c.getColumnIndex("popularity")));
		}
	}
}
