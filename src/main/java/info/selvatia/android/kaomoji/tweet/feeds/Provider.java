/*
 * Exposes one SQLite table named feeds through the ContentProvider interface. The table comes from
 * the FeedsDatabaseHelper singleton, and every method ignores the URI path. Each write (delete,
 * insert, update, bulkInsert) calls notifyChange on the URI it was given, so observers registered
 * on that URI can reload. Queries read an optional row limit from the URI's limit query parameter.
 * Bulk inserts reuse one precompiled statement inside a single transaction, so the whole batch is
 * committed or discarded together.
 */
package info.selvatia.android.kaomoji.tweet.feeds;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class Provider extends ContentProvider {
	/**
	 * Base URI for this provider's authority; callers append query parameters such as limit to it.
	 */
	public static final Uri contentUri = Uri
			.parse("content://info.selvatia.android.kaomoji.chat.tweet.feeds/");

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = FeedsDatabaseHelper.getInstance(getContext(), null)
				.getWritableDatabase();
		int count = db.delete("feeds", where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = FeedsDatabaseHelper.getInstance(getContext(), null)
				.getWritableDatabase();
		db.insert("feeds", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = FeedsDatabaseHelper.getInstance(getContext(), null)
				.getReadableDatabase();
		// The limit parameter becomes the LIMIT clause as a string, and an absent parameter gives
		// null, meaning no limit. Example: contentUri with ?limit=20 returns at most 20 rows.
		return db.query("feeds", projection, selection,
				selectionArgs, null, null, sortOrder, uri
						.getQueryParameter("limit"));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = FeedsDatabaseHelper.getInstance(getContext(), null)
				.getWritableDatabase();
		int count = db.update("feeds", values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		FeedsDatabaseHelper helper = FeedsDatabaseHelper.getInstance(
				getContext(), null);

		SQLiteDatabase db = helper.getWritableDatabase();
		// The finally block always ends this transaction. Rows persist only if
		// setTransactionSuccessful was reached, so an exception on the fifth row also drops the
		// first four.
		db.beginTransaction();

		SQLiteStatement statement = db
				.compileStatement("INSERT INTO `feeds`(`feeds_id`, `type`, `name`, `data`, `created`, `saved`) VALUES (?, ?, ?, ?, ?, ?);");

		int count = values.length;

		try {
			for (int i = 0; i < count; i++) {
				// Every ContentValues must carry all six keys. The same compiled statement is
				// rebound for each row rather than being compiled again.
				statement.bindString(1, values[i].getAsString("feeds_id"));
				statement.bindString(2, values[i].getAsString("type"));
				statement.bindString(3, values[i].getAsString("name"));
				statement.bindString(4, values[i].getAsString("data"));
				statement.bindLong(5, values[i].getAsLong("created"));
				statement.bindLong(6, values[i].getAsLong("saved"));
				statement.executeInsert();
			}

			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of ContentValues passed in; reaching this line means executeInsert
		// ran once for each of them.
		return count;
	}
}
