package info.selvatia.android.kaomoji.popular;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The popular (ranking) database and its `rank` table. One helper per process, built from the
 * first context given.
 */
public class PopularDatabase extends SQLiteOpenHelper {
	private static PopularDatabase instance;

	private PopularDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, "info.selvatia.android.kaomoji.db.popular", factory, 1);
	}

	public static synchronized PopularDatabase getHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		if (instance == null) {
			instance = new PopularDatabase(context, factory);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `rank`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` INTEGER, `face` TEXT, `tag` TEXT, `popularity` INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
