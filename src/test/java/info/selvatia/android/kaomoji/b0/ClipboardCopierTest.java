/*
 * Checks that a copy in UN_SAVE mode adds no row to the history. The databases are reset before
 * the test so that rows from other tests cannot be counted.
 */
package info.selvatia.android.kaomoji.b0;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.history.HistoryRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardCopierTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	@Test
	public void unSaveModeLeavesHistoryAlone() {
		ClipboardCopier.getInstance(ClipboardCopier.CopyMode.UN_SAVE).copy(app, "(T_T)", "cry");

		// try-with-resources closes the cursor. A count of 0 means the copy wrote nothing to the
		// history.
		try (Cursor c = new HistoryRecords(app).selectAll()) {
			assertEquals(0, c.getCount());
		}
	}
}
