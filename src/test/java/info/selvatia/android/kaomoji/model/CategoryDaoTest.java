package info.selvatia.android.kaomoji.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.favorite.FavoriteDao;

import java.util.ArrayList;
import java.util.List;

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

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (CategoryDao.Category category : categories.getCategories()) {
			names.add(category.name);
		}
		return names;
	}

	@Test
	public void addsRenamesMovesAndDeletes() {
		long id = categories.insertAtEnd("new");
		List<String> seeded = names().subList(0, 6);
		assertEquals("new", names().get(6));

		categories.rename("renamed", id);
		categories.moveUp(id);
		assertEquals("renamed", names().get(5));
		assertEquals(seeded.get(5), names().get(6));
		categories.moveDown(id);
		assertEquals("renamed", names().get(6));
		assertFalse(categories.moveDown(id));

		// Deleting a category: its favorites go to category 1 first.
		FavoriteDao favorites = new FavoriteDao(app);
		long favorite = favorites.insertFavorite(id, "(=^・^=)", "cat");
		favorites.moveCategory(1, id);
		categories.deleteById(String.valueOf(id));
		assertEquals(seeded, names());
		try (Cursor c = favorites.query2(new String[] {"id_category"}, "`_id` = ?", new String[] {String.valueOf(favorite)}, null, null)) {
			c.moveToFirst();
			assertEquals(1, c.getLong(0));
		}
	}

	@Test
	public void neverDeletesTheFirstCategory() {
		categories.deleteById("1");
		assertEquals(6, names().size());
	}
}
