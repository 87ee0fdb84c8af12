package info.selvatia.android.kaomoji.b0;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;

import info.selvatia.android.kaomoji.R;
import info.selvatia.android.kaomoji.TestDatabases;
import info.selvatia.android.kaomoji.history.HistoryRecords;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardCopierTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	@Test
	public void copyPutsTheFaceOnTheClipboardAndInHistory() {
		ClipboardCopier.getInstance(ClipboardCopier.CopyMode.SAVE).copy(app, "(^_^)", "smile");

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("(^_^)", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.function_clipboard_copy), ShadowToast.getTextOfLatestToast());
		try (Cursor c = new HistoryRecords(app).selectAll()) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("(^_^)", c.getString(c.getColumnIndex("face")));
			assertEquals("smile", c.getString(c.getColumnIndex("tag")));
		}
	}

	@Test
	public void unSaveModeLeavesHistoryAlone() {
		ClipboardCopier.getInstance(ClipboardCopier.CopyMode.UN_SAVE).copy(app, "(T_T)", "cry");

		try (Cursor c = new HistoryRecords(app).selectAll()) {
			assertEquals(0, c.getCount());
		}
	}
}
