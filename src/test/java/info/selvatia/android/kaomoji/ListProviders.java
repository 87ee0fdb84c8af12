/*
 * assertServesTable drives bulkInsert, insert, update, delete and query through the resolver for
 * one uri. It then reads the table directly to prove that both see the same rows.
 */
package info.selvatia.android.kaomoji;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the everyone, popular and recommend providers each serve the table that their
 * loader's DatabaseTable fills; one check runs their operations through the content resolver.
 */
public final class ListProviders {
	private ListProviders() {
	}

	private static ContentValues row(String idColumn, String id, String face) {
		ContentValues values = new ContentValues();
		// Skipped when the table has no such column.
		if (idColumn != null) {
			values.put(idColumn, id);
		}
		values.put("face", face);
		values.put("tag", "t");
		return values;
	}

	/** idColumn: the table's own numeric column, filled with the row's number, or null. */
	public static void assertServesTable(Uri uri, String idColumn, DatabaseTable table) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The rows are 1 (^_^) and 2 (T_T), then 3 (^o^); the update retags (T_T) as cry, and the
		// delete drops (^_^).
		assertEquals(2, resolver.bulkInsert(uri, new ContentValues[] {row(idColumn, "1", "(^_^)"), row(idColumn, "2", "(T_T)")}));
		resolver.insert(uri, row(idColumn, "3", "(^o^)"));
		ContentValues edit = new ContentValues();
		edit.put("tag", "cry");
		assertEquals(1, resolver.update(uri, edit, "face = ?", new String[] {"(T_T)"}));
		assertEquals(1, resolver.delete(uri, "face = ?", new String[] {"(^_^)"}));

		try (Cursor c = resolver.query(uri, null, null, null, "_id ASC")) {
			// Two rows remain, and sorted by _id the first is (T_T), so its tag must read cry.
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("cry", c.getString(c.getColumnIndex("tag")));
		}
		try (Cursor c = table.selectAll()) {
			// The same count through DatabaseTable shows that the provider writes to the table the
			// app reads.
			assertEquals(2, c.getCount());
		}
	}
}
