/*
 * Stores emoticon records in a local SQLite table named emoticon and reads them back. importData
 * turns a JSON array of objects with id, face and tag into ContentValues and passes them to
 * insertValues. insertValues writes them in one transaction through a compiled INSERT, first
 * deleting every existing row when asked to replace. selectAll returns all rows ordered by
 * creation time, then by row id. Both paths go through the one EmoticonDbHelper instance, which
 * creates the table on first open.
 */
package info.selvatia.android.kaomoji.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.DatabaseTable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonDao extends DatabaseTable {
	private Context mContext;
	public EmoticonDao(Context context) {
		mContext = context;
	}

	protected SQLiteOpenHelper getDbHelper() {
		return EmoticonDbHelper.getInstance(mContext, null);
	}

	/**
	 * Returns true only when the array has at least one element and every element parsed. An empty
	 * array returns false without touching the table. A missing id, face or tag key makes
	 * getString throw, so nothing is written and false is returned.
	 */
	public boolean importData(JSONArray jsonArray, boolean replacesAll) {
		try {
			int len = jsonArray.length();
			ContentValues[] records = new ContentValues[len];
			for (int i = 0; i < len; i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("emoticons_id", json.getString("id"));
				cv.put("face", json.getString("face"));
				cv.put("tag", json.getString("tag"));
				// insertValues never reads this value; it binds its own single timestamp for the
				// whole batch.
				cv.put("created", (new Date()).getTime());
				records[i] = cv;
			}
			if (len > 0) {
				insertValues(records, replacesAll);
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Cursor selectAll() {
		String[]  fields = { "_id", "emoticons_id", "face", "tag", "created" };
		return query(fields, null, null, "created ASC, _id ASC", null);
	}

	/**
	 * @param values
	 *            valueの配列。<br>
	 *            値がAsStringで取得できること。（整数はStringに自動変換）
	 * @param replace
	 *            trueのときDELETE ALLが先に実行される
	 * @return insertした行数
	 */
	protected int insertValues(ContentValues[] values, boolean replace) {
		EmoticonDbHelper helper = EmoticonDbHelper.getInstance(
				mContext, null);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		// The delete runs inside the transaction opened above, so it is committed together with
		// the inserts.
		if (replace) {
			db.delete("emoticon", null, null);
		}
		SQLiteStatement stmt = db.compileStatement("INSERT INTO `emoticon`(`emoticons_id`, `face`, `tag`, `created`) VALUES (?, ?, ?, ?);");
		int len = values.length;
		// Every row written in one call gets the same created value, so within a batch selectAll's
		// order falls back to _id, which is insertion order.
		final long now = (new Date()).getTime();
		for (ContentValues v : values) {
			String emoticonsId = v.getAsString("emoticons_id");
			// Missing keys become empty strings because SQLiteStatement.bindString does not accept
			// null.
			if (emoticonsId == null) {
				emoticonsId = "";
			}
			stmt.bindString(1, emoticonsId);
			String face = v.getAsString("face");
			if (face == null) {
				face = "";
			}
			stmt.bindString(2, face);
			String tag = v.getAsString("tag");
			if (tag == null) {
				tag = "";
			}
			stmt.bindString(3, tag);
			stmt.bindLong(4, now);
			stmt.executeInsert();
		}
		stmt.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		// Returns the input array length, not a count confirmed by executeInsert.
		return len;
	}

	@Override
	protected String getTableName() {
		return "emoticon";
	}

	public static class EmoticonDbHelper extends SQLiteOpenHelper {
		/**
		 * Lazily created shared instance. The first caller's Context and factory are kept, and
		 * arguments from later calls are ignored.
		 */
		static EmoticonDbHelper instance;
		private EmoticonDbHelper(Context con, SQLiteDatabase.CursorFactory factory) {
			// Database file name and schema version 2 handed to SQLiteOpenHelper. onUpgrade below
			// leaves existing tables as they are when the version rises.
			super(con, "info.selvatia.android.kaomoji.db", factory, 2);
		}
		public static EmoticonDbHelper getInstance(Context con, SQLiteDatabase.CursorFactory factory) {
			if (instance == null) {
				instance = new EmoticonDbHelper(con, factory);
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// emoticons_id is declared INTEGER although insertValues binds it as text. SQLite's
			// integer affinity stores numeric text such as "42" as the integer 42.
			db.execSQL("CREATE TABLE `emoticon`(" +
					" `_id` INTEGER PRIMARY KEY AUTOINCREMENT," +
					" `emoticons_id` INTEGER," +
					" `created` INTEGER," +
					" `face` TEXT," +
					" `tag` TEXT" +
					");"
			);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
