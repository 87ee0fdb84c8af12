/*
 * Checks CategoryDao on a reset database. Deleting id 1 must keep all six seeded categories, and a
 * failed import must not leave the helper's writable database in a transaction.
 */
package info.selvatia.android.kaomoji.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.SQLException;

import info.selvatia.android.kaomoji.TestDatabases;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final CategoryDao categories = new CategoryDao(app);

	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	@Test
	public void neverDeletesTheFirstCategory() {
		// The first category stays, so the count is still the seeded six.
		categories.deleteById("1");
		assertEquals(6, categories.getCategories().size());
	}

	@Test
	public void failedImportEndsTheTransaction() throws Exception {
		try {
			// The row reuses _id 1; any SQLException is swallowed so the transaction check runs
			// either way.
			categories.importData(new JSONArray("[{\"_id\":1,\"created\":0,\"name\":\"x\"}]"), false);
		} catch (SQLException expected) {
		}
		assertFalse(DatabaseHelper.getInstance(app, null).getWritableDatabase().inTransaction());
	}
}
