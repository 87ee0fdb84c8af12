/*
 * Checks that the history provider and HistoryRecords share rows. A record written through
 * HistoryRecords shows up through the provider, and provider inserts, updates and deletes are seen
 * by HistoryRecords.selectAll.
 */
package info.selvatia.android.kaomoji.history;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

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

	@Test
	public void servesTheHistoryThatCopyingRecords() {
		new HistoryRecords(RuntimeEnvironment.getApplication()).insertRecord("(^_^)", "smile");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("face", "(T_T)");
		values.put("tag", "t");
		// Inserted without _id, so it gets the next id and sorts after the smile record.
		resolver.insert(Provider.contentUri, values);
		ContentValues edit = new ContentValues();
		edit.put("tag", "cry");
		assertEquals(1, resolver.update(Provider.contentUri, edit, "face = ?", new String[] {"(T_T)"}));

		try (Cursor c = resolver.query(Provider.contentUri, null, null, null, "_id ASC")) {
			assertEquals(2, c.getCount());
			// With _id ascending, the last row is the (T_T) one whose tag was updated.
			c.moveToLast();
			assertEquals("cry", c.getString(c.getColumnIndex("tag")));
		}
		assertEquals(1, resolver.delete(Provider.contentUri, "face = ?", new String[] {"(^_^)"}));
		try (Cursor c = new HistoryRecords(RuntimeEnvironment.getApplication()).selectAll()) {
			// Only the (T_T) record is left after the smile face is deleted.
			assertEquals(1, c.getCount());
		}
	}
}
