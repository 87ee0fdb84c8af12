/*
 * Drives the favorites content provider through a ContentResolver and reads the results back
 * through both the provider and FavoriteDao, so both must see one database. It also checks that a
 * bulk insert ending in SQLException leaves no open transaction on the helper's writable database.
 */
package info.selvatia.android.kaomoji.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import info.selvatia.android.kaomoji.TestDatabases;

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

	/**
	 * Builds a complete favorite row in category 2; a caller drops _id when the id should be
	 * assigned.
	 */
	private static ContentValues favorite(long id, String face) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("id_category", 2);
		values.put("created", 1L);
		values.put("face", face);
		values.put("tag", "t");
		return values;
	}

	@Test
	public void servesTheFavoritesFavoriteDaoKeeps() {
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// bulkInsert keeps the given ids.
		assertEquals(2, resolver.bulkInsert(Provider.contentUri,
				new ContentValues[] {favorite(1000, "(^_^)"), favorite(1001, "(T_T)")}));
		ContentValues values = favorite(0, "(^o^)");
		// With no _id, the provider assigns the next id after the bulk-inserted 1001, which is
		// 1002.
		values.remove("_id");
		resolver.insert(Provider.contentUri, values);
		ContentValues edit = new ContentValues();
		edit.put("tag", "cry");
		assertEquals(1, resolver.update(Provider.contentUri, edit, "_id = ?", new String[] {"1001"}));
		assertEquals(1, resolver.delete(Provider.contentUri, "_id = ?", new String[] {"1000"}));

		// Of 1000, 1001 and 1002, only 1001 and 1002 remain after the delete.
		try (Cursor c = resolver.query(Provider.contentUri, null, "_id >= ?", new String[] {"1000"}, "_id ASC")) {
			assertEquals(2, c.getCount());
		}
		// The favorite sequence row holds the highest id handed out, 1002, even though 1000 was
		// deleted.
		try (Cursor c = resolver.query(Provider.sequenceUri, new String[] {"seq"}, "name = ?", new String[] {"favorite"}, null)) {
			c.moveToFirst();
			assertEquals(1002, c.getLong(0));
		}
		assertEquals(1002, dao.getSequence());
		try (Cursor c = dao.query(new String[] {"tag"}, "_id = ?", new String[] {"1001"}, null, null)) {
			c.moveToFirst();
			assertEquals("cry", c.getString(0));
		}
	}

	@Test
	public void failedBulkInsertEndsTheTransaction() {
		try {
			// The catch swallows the expected SQLException, so the transaction check always runs.
			RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(Provider.contentUri,
					new ContentValues[] {favorite(1, "(^_^)")});
		} catch (SQLException expected) {
		}
		assertFalse(FavoriteDbHelper.getInstance(RuntimeEnvironment.getApplication(), null).getWritableDatabase().inTransaction());
	}
}
