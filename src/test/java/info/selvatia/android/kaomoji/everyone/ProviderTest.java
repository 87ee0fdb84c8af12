package info.selvatia.android.kaomoji.everyone;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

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

	private static ContentValues row(String id, String face) {
		ContentValues values = new ContentValues();
		values.put("emoticons_id", id);
		values.put("face", face);
		values.put("tag", "t");
		return values;
	}

	@Test
	public void servesTheTableEmoticonDaoFills() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		assertEquals(2, resolver.bulkInsert(Provider.contentUri, new ContentValues[] {row("1", "(^_^)"), row("2", "(T_T)")}));
		resolver.insert(Provider.contentUri, row("3", "(^o^)"));
		ContentValues edit = new ContentValues();
		edit.put("tag", "cry");
		assertEquals(1, resolver.update(Provider.contentUri, edit, "face = ?", new String[] {"(T_T)"}));
		assertEquals(1, resolver.delete(Provider.contentUri, "face = ?", new String[] {"(^_^)"}));

		try (Cursor c = resolver.query(Provider.contentUri, null, null, null, "_id ASC")) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("cry", c.getString(c.getColumnIndex("tag")));
		}
		try (Cursor c = new EmoticonDao(RuntimeEnvironment.getApplication()).selectAll()) {
			assertEquals(2, c.getCount());
		}
	}
}
