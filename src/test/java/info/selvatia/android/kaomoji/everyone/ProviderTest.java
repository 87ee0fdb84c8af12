/*
 * Checks through ListProviders.assertServesTable that the everyone Provider serves the table an
 * EmoticonDao fills, passing emoticons_id. The databases are reset first, so the table starts
 * empty.
 */
package info.selvatia.android.kaomoji.everyone;

import info.selvatia.android.kaomoji.ListProviders;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.data2.EmoticonDao;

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
	public void servesTheTableEmoticonDaoFills() {
		ListProviders.assertServesTable(Provider.contentUri, "emoticons_id", new EmoticonDao(RuntimeEnvironment.getApplication()));
	}
}
