/*
 * Checks the category provider on a reset database. Six categories are seeded and ordered by ord,
 * with id 1 first under the cat_others label, and inserting one more advances the category
 * sequence. A bulk insert that raises SQLException must leave no open transaction.
 */
package info.selvatia.android.kaomoji.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	@Before
	public void setUp() {
		TestDatabases.reset();
	}

	@Test
	public void seedsSixCategoriesInOrderAndServesTheSequence() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Sorting by ord puts id 1 first, so its name must equal the localized cat_others string.
		try (Cursor c = resolver.query(Provider.CONTENT_URI, new String[] {"_id", "name"}, null, null, "ord ASC")) {
			assertEquals(6, c.getCount());
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cat_others), c.getString(1));
		}
		ContentValues values = new ContentValues();
		values.put("name", "new");
		values.put("ord", 60);
		// The insert carries no _id, so it takes the next id and the category sequence moves from
		// 6 to 7.
		resolver.insert(Provider.CONTENT_URI, values);
		try (Cursor c = resolver.query(Provider.SEQUENCE_URI, new String[] {"seq"}, "name = ?", new String[] {"category"}, null)) {
			c.moveToFirst();
			assertEquals(7, c.getInt(0));
		}
	}

	@Test
	public void failedBulkInsertEndsTheTransaction() {
		ContentValues values = new ContentValues();
		// A row carrying only _id 1; the catch swallows an expected SQLException so the check
		// below always runs.
		values.put("_id", 1);
		try {
			RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(Provider.CONTENT_URI, new ContentValues[] {values});
		} catch (SQLException expected) {
		}
		assertFalse(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), null).getWritableDatabase().inTransaction());
	}
}
