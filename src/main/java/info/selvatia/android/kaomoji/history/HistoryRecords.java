package info.selvatia.android.kaomoji.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import info.selvatia.android.kaomoji.DatabaseTable;

import java.util.Date;

import org.json.JSONArray;

/**
 * 履歴のデータアクセスクラス (the `recommend` table of HistoryDatabase)
 */
public class HistoryRecords extends DatabaseTable {
	private Context context;

	public HistoryRecords(Context context) {
		this.context = context;
	}

	@Override
	protected String getTableName() {
		return "recommend";
	}

	@Override
	protected SQLiteOpenHelper getDbHelper() {
		return HistoryDatabase.getHelper(context, null);
	}

	/**
	 * History is written only by copying, never loaded, so nothing is imported.
	 */
	@Override
	public boolean importData(JSONArray data, boolean clear) {
		return false;
	}

	/**
	 * Newest first.
	 */
	@Override
	public Cursor selectAll() {
		return query(new String[] {"_id", "face", "tag", "created"}, null, null, "created DESC, _id DESC", null);
	}

	/**
	 * Records a copied face with the current time.
	 */
	public long insertRecord(String face, String tag) {
		ContentValues values = new ContentValues();
		values.put("face", face);
		values.put("tag", tag);
		values.put("created", new Date().getTime());
		return insert(values);
	}

	public int deleteById(long id) {
		return delete("`_id` = ?", new String[] {String.valueOf(id)});
	}

	/**
	 * Deletes every entry.
	 */
	public int clear(HistoryClearable clearable) {
		return delete(null, null);
	}

	/**
	 * Passed to clear by whoever asks for it.
	 */
	public interface HistoryClearable {
	}
}
