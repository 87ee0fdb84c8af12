/*
 * Checks the feeds provider through a ContentResolver: bulk insert, insert, update and delete by
 * feeds_id, and the limit query parameter on the content uri. It also checks that a bulk insert
 * failing on its second row leaves no open transaction on FeedsDatabaseHelper's writable database.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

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

	/**
	 * Builds a complete feed row; name is the column the failure test removes.
	 */
	private static ContentValues feed(String id) {
		ContentValues values = new ContentValues();
		values.put("feeds_id", id);
		values.put("type", "tweet");
		values.put("name", "someone");
		values.put("data", "{}");
		values.put("created", 1L);
		values.put("saved", 2L);
		return values;
	}

	@Test
	public void keepsFeeds() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertEquals(2, resolver.bulkInsert(Provider.contentUri, new ContentValues[] {feed("1"), feed("2")}));
		resolver.insert(Provider.contentUri, feed("3"));
		ContentValues edit = new ContentValues();
		edit.put("name", "other");
		assertEquals(1, resolver.update(Provider.contentUri, edit, "feeds_id = ?", new String[] {"2"}));
		// Rows 2, renamed other, and 3 remain.
		assertEquals(1, resolver.delete(Provider.contentUri, "feeds_id = ?", new String[] {"1"}));

		// The uri's limit parameter limits the rows.
		try (Cursor c = resolver.query(Provider.contentUri.buildUpon().appendQueryParameter("limit", "1").build(),
				null, null, null, "feeds_id ASC")) {
			// Sorted by feeds_id with limit 1, only row 2 comes back, carrying the updated name.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("other", c.getString(c.getColumnIndex("name")));
		}
	}

	@Test
	public void failedBulkInsertEndsItsTransaction() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues noName = feed("2");
		noName.remove("name");
		// The second row lacks name, so the bulk insert throws IllegalArgumentException after the
		// first row has already been handled in the same call.
		assertThrows(IllegalArgumentException.class,
				() -> resolver.bulkInsert(Provider.contentUri, new ContentValues[] {feed("1"), noName}));
		assertFalse(FeedsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), null)
				.getWritableDatabase().inTransaction());
	}
}
