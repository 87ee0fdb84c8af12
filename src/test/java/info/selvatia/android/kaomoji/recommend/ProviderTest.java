/*
 * Checks that the recommend provider serves the rows RecommendStore writes. The check uses the
 * shared ListProviders assertion on a database reset before the test.
 */
package info.selvatia.android.kaomoji.recommend;

import info.selvatia.android.kaomoji.ListProviders;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.a0.RecommendStore;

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
	public void servesTheTableRecommendStoreFills() {
		// Passes null as the table name where the popular test passes popularity.
		ListProviders.assertServesTable(Provider.contentUri, null, new RecommendStore(RuntimeEnvironment.getApplication()));
	}
}
