package info.selvatia.android.kaomoji.a0;

import static org.junit.Assert.assertEquals;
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
public class RecommendLoaderTest {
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
	public void loadsTheRecommendsIntoTheirTable() {
		Application app = RuntimeEnvironment.getApplication();
		RecommendStore store = new RecommendStore(app);
		LoadResult result = new LoadResult();
		new RecommendLoader(result, store).load(app, null, 0, false, "1");
		LocalApi.await(result::done);

		assertSame(store, result.table);
		assertTrue(store.importData(result.data, true));
		try (Cursor c = store.selectAll()) {
			assertEquals(result.data.length(), c.getCount());
		}
	}
}
