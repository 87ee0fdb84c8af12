package info.selvatia.android.kaomoji.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.selvatia.android.kaomoji.Constants;

/**
 * The cache database and its `key_value` table. One helper per process, built from the first
 * context given.
 */
public class CacheDatabase extends SQLiteOpenHelper {
	private static CacheDatabase instance;

	private CacheDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, Constants.packageName + ".db.cache", factory, 1);
	}

	public static synchronized CacheDatabase getHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		if (instance == null) {
			instance = new CacheDatabase(context, factory);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `key_value`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT UNIQUE, `value` TEXT, `created` INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
