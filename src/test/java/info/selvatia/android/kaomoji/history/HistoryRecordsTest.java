package info.selvatia.android.kaomoji.history;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import info.selvatia.android.kaomoji.TestDatabases;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordsTest {
	@Before
	public void freshDatabases() {
		TestDatabases.reset();
	}

	private static List<String> faces(Cursor c) {
		List<String> faces = new ArrayList<>();
		while (c.moveToNext()) {
			faces.add(c.getString(c.getColumnIndex("face")));
		}
		c.close();
		return faces;
	}

	@Test
	public void listsNewestFirstFiltersDeletesOneAndClearsAll() {
		HistoryRecords records = new HistoryRecords(RuntimeEnvironment.getApplication());
		long first = records.insert3("(^_^)", "smile");
		records.insert3("(T_T)", "cry");
		records.insert3("(^o^)", "hello");

		assertEquals(List.of("(^o^)", "(T_T)", "(^_^)"), faces(records.selectAll()));
		// The history tab's filter: face or tag containing the text.
		assertEquals(List.of("(T_T)"), faces(records.query2(new String[] {"_id", "face", "tag", "created"},
				"`face` LIKE ? OR `tag` LIKE ?", new String[] {"%cry%", "%cry%"}, "created DESC", null)));

		records.deleteById(first);
		assertEquals(List.of("(^o^)", "(T_T)"), faces(records.selectAll()));

		records.clear(new HistoryRecords.HistoryClearable() {});
		assertEquals(List.of(), faces(records.selectAll()));
	}
}
