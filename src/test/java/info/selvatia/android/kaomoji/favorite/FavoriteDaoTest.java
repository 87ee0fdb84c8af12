/*
 * Checks FavoriteDao against a freshly reset database under Robolectric. The seeded favorites must
 * match the default dictionary resource, and an import that raises SQLException must not leave the
 * shared helper's writable database inside a transaction.
 */
package info.selvatia.android.kaomoji.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final FavoriteDao dao = new FavoriteDao(app);

	@Before
	public void freshDatabases() {
		// Runs before every test so each one starts from the seeded state, not from rows left by
		// an earlier test.
		TestDatabases.reset();
	}

	@Test
	public void seedsTheDefaultDictionary() throws Exception {
		int strings = 0;
		XmlResourceParser xml = app.getResources().getXml(R.xml.dictionary_default_emoticons);
		// Walks the XML events to the end and counts each start tag named string; each such entry
		// is expected to be one seeded favorite row.
		for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
			if (e == XmlResourceParser.START_TAG && xml.getName().equals("string")) {
				strings++;
			}
		}
		try (Cursor c = dao.selectAll()) {
			assertEquals(strings, c.getCount());
		}
	}

	@Test
	public void failedImportEndsTheTransaction() throws Exception {
		try {
			// The catch swallows the expected SQLException, so the transaction check below runs
			// whether or not the import throws.
			dao.importData(new JSONArray("[{\"_id\":1,\"id_category\":1,\"created\":0,\"face\":\"f\",\"tag\":\"t\"}]"), false);
		} catch (SQLException expected) {
		}
		assertFalse(FavoriteDbHelper.getInstance(app, null).getWritableDatabase().inTransaction());
	}
}
