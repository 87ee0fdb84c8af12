package info.selvatia.android.kaomoji.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.database.Cursor;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.model.CategoryDao;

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
		TestDatabases.reset();
	}

	private Cursor row(long id) {
		Cursor c = dao.query2(new String[] {"id_category", "face", "tag"}, "`_id` = ?", new String[] {String.valueOf(id)}, null, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void seedsTheDefaultDictionary() throws Exception {
		int strings = 0;
		XmlResourceParser xml = app.getResources().getXml(R.xml.dictionary_default_emoticons);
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
	public void registersEditsMovesAndDeletes() {
		long id = dao.insertFavorite(2, "(=^・^=)", "cat");
		try (Cursor c = row(id)) {
			assertEquals("(=^・^=)", c.getString(1));
		}

		dao.updateFavorite(3, "(=^・ω・^=)", "neko", id);
		try (Cursor c = row(id)) {
			assertEquals(3, c.getLong(0));
			assertEquals("neko", c.getString(2));
		}

		dao.setCategory(4, id);
		try (Cursor c = row(id)) {
			assertEquals(4, c.getLong(0));
		}

		assertEquals(1, dao.deleteFavorite(String.valueOf(id)));
		try (Cursor c = row(id)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void searchFilterKeepsMatchingFavoritesOfEachCategory() {
		dao.insertFavorite(1, "(=^・^=)", "cat");
		FavoriteTreeAdapter adapter = new FavoriteTreeAdapter(app, null, new CategoryDao(app).selectAll(),
				android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1},
				android.R.layout.simple_list_item_1, new String[] {"face"}, new int[] {android.R.id.text1});
		Cursor others = adapter.getCursor();
		others.moveToFirst();

		adapter.setFilter("cat");
		Cursor filtered = adapter.getChildrenCursor(others);
		assertEquals(1, filtered.getCount());
		filtered.moveToFirst();
		assertEquals("(=^・^=)", filtered.getString(filtered.getColumnIndex("face")));
		adapter.closeCursors();
	}
}
