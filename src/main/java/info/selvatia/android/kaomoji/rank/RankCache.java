package info.selvatia.android.kaomoji.rank;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.popular.PopularDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ランキングのデータアクセスクラス (the `rank` table of PopularDatabase)
 */
public class RankCache extends DatabaseTable {
	private Context context;

	public RankCache(Context context) {
		this.context = context;
	}

	@Override
	protected SQLiteOpenHelper getDbHelper() {
		return PopularDatabase.getHelper(context, null);
	}

	@Override
	protected String getTableName() {
		return "rank";
	}

	/**
	 * Every element is read before anything is written, so a JSON error returns false with the
	 * table untouched. An empty array writes nothing and returns false. With purge the old rows
	 * are deleted in the same transaction as the inserts.
	 */
	@Override
	public boolean importData(JSONArray jsonArray, boolean purge) {
		try {
			int length = jsonArray.length();
			ContentValues[] valueArray = new ContentValues[length];
			for (int i = 0; i < length; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ContentValues value = new ContentValues();
				value.put("face", json.getString("face"));
				value.put("tag", json.getString("tag"));
				value.put("popularity", json.getLong("popularity"));
				valueArray[i] = value;
			}
			if (length == 0) {
				return false;
			}

			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			db.beginTransaction();
			if (purge) {
				db.delete(getTableName(), null, null);
			}
			SQLiteStatement statement = db.compileStatement("INSERT INTO `rank`(`face`, `tag`, `popularity`, `created`) VALUES (?, ?, ?, ?);");
			long now = new Date().getTime();
			for (ContentValues value : valueArray) {
				statement.bindString(1, value.getAsString("face"));
				statement.bindString(2, value.getAsString("tag"));
				statement.bindLong(3, value.getAsLong("popularity"));
				statement.bindLong(4, now);
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Most popular first; equal popularity keeps the order received.
	 */
	@Override
	public Cursor selectAll() {
		return query(null, null, null, "popularity DESC, _id ASC", null);
	}
}
