/*
 * Checks that the popular provider serves the popularity table as RankCache fills it. The check
 * uses the shared ListProviders assertion on a database reset before the test.
 */
package info.selvatia.android.kaomoji.popular;

import info.selvatia.android.kaomoji.ListProviders;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.rank.RankCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	@Test
	public void servesTheTableRankCacheFills() {
		// The content uri, the table name and the filler are handed to the shared assertion
		// unchanged.
		ListProviders.assertServesTable(Provider.contentUri, "popularity", new RankCache(RuntimeEnvironment.getApplication()));
	}
}
