package info.selvatia.android.kaomoji.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import info.selvatia.android.kaomoji.TestDatabases;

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

	@Test
	public void neverDeletesTheFirstCategory() {
		categories.deleteById("1");
		assertEquals(6, categories.getCategories().size());
	}
}
