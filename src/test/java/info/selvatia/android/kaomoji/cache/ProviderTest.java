/*
 * Round-trips one key/value row through the cache Provider via the application's content resolver:
 * insert, update by key, query by key, then delete. The databases are reset first, so the table
 * starts empty.
 */
package info.selvatia.android.kaomoji.cache;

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
	public void keepsKeyValuePairs() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("key", "last_tab");
		values.put("value", "1");
		resolver.insert(Provider.contentUri, values);
		ContentValues edit = new ContentValues();
		edit.put("value", "3");
		// update returns the number of rows changed; exactly one row has key last_tab.
		assertEquals(1, resolver.update(Provider.contentUri, edit, "key = ?", new String[] {"last_tab"}));

		try (Cursor c = resolver.query(Provider.contentUri, new String[] {"value"}, "key = ?", new String[] {"last_tab"}, null)) {
			// Moves to the single matching row; the projection holds only value, so column 0 is
			// the updated value.
			c.moveToFirst();
			assertEquals("3", c.getString(0));
		}
		// delete also reports one row, which leaves the table as it was before the test.
		assertEquals(1, resolver.delete(Provider.contentUri, "key = ?", new String[] {"last_tab"}));
	}
}
