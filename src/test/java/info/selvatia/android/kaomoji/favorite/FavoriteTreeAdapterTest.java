/*
 * Checks FavoriteTreeAdapter, built with no cursor. It must take the seeded category cursor as its
 * groups, and once given null it must drop that cursor and report no groups.
 */
package info.selvatia.android.kaomoji.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.model.CategoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTreeAdapterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	@Test
	public void swappingInNullDetachesTheClosedCursor() {
		// Group rows bind the name column and child rows bind the face column, both into the stock
		// text1 view.
		FavoriteTreeAdapter adapter = new FavoriteTreeAdapter(app, null, null,
				android.R.layout.simple_expandable_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1},
				android.R.layout.simple_expandable_list_item_1, new String[] {"face"}, new int[] {android.R.id.text1});
		adapter.swapCursor(new CategoryDao(app).selectAll());
		// Six groups, one per seeded category row.
		assertEquals(6, adapter.getGroupCount());
		adapter.swapCursor(null);
		assertNull(adapter.getCursor());
		assertEquals(0, adapter.getGroupCount());
	}
}
