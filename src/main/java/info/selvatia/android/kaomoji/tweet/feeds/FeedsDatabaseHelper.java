/*
 * At schema version 1, creates the feeds table on first open and does nothing on upgrade.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tweet feeds database and its `feeds` table. One helper per process, built from the first
 * context given.
 */
public class FeedsDatabaseHelper extends SQLiteOpenHelper {
	private static FeedsDatabaseHelper instance;

	private FeedsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, "info.selvatia.android.kaomoji.db.feeds", factory, 1);
	}

	/**
	 * Synchronized so two threads cannot build two helpers; the context and factory passed in
	 * later calls are ignored.
	 */
	public static synchronized FeedsDatabaseHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
		if (instance == null) {
			instance = new FeedsDatabaseHelper(context, factory);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the local row key that cursor adapters need; feeds_id holds the server's id, and
		// created and saved are stored as integers.
		db.execSQL("CREATE TABLE `feeds`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `feeds_id` TEXT, `type` TEXT, `name` TEXT, `data` TEXT, `created` INTEGER, `saved` INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
