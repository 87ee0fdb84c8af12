/*
 * Backs the history list with the "recommend" table of the database from
 * HistoryDatabase.getHelper, which is separate from the one used by the recommend package. Each
 * call opens a handle from that helper and runs one SQLiteDatabase operation on the table.
 * Inserts, updates and deletes notify observers of the given uri afterwards. Without an override,
 * bulkInsert falls back to the ContentProvider default, which calls insert once per row.
 */
package info.selvatia.android.kaomoji.history;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class Provider extends ContentProvider {
	public static final Uri contentUri = Uri.parse("content://info.selvatia.android.kaomoji.history/");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = HistoryDatabase.getHelper(getContext(), null).getWritableDatabase();

		// A null selection deletes the whole history.
		int result = db.delete("recommend", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = HistoryDatabase.getHelper(getContext(), null).getWritableDatabase();
		db.insert("recommend", null, values);

		getContext().getContentResolver().notifyChange(uri, null);

		// The given uri is returned whether or not the row was stored.
		return uri;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = HistoryDatabase.getHelper(getContext(), null).getReadableDatabase();

		// The caller's projection is not used; the cursor always has _id, face, tag and created.
		return db.query("recommend", new String[] {"_id","face", "tag", "created"}, selection, selectionArgs, null, null, sortOrder, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = HistoryDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.update("recommend", values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

}
