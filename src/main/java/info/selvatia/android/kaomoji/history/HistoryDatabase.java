package info.selvatia.android.kaomoji.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history database. Its table is named `recommend`, the name history/Provider's SQL uses.
 * One helper per process, built from the first context given.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
	private static HistoryDatabase instance;

	private HistoryDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, "info.selvatia.android.kaomoji.db.history", factory, 1);
	}

	public static synchronized HistoryDatabase getHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		if (instance == null) {
			instance = new HistoryDatabase(context, factory);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `recommend`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` INTEGER, `face` TEXT, `tag` TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
