/*
 * Exposes the "key_value" SQLite table through the ContentProvider query, insert, update and
 * delete calls. Each call gets a fresh database handle from the helper returned by
 * CacheDatabase.getHelper and runs the operation directly on that one table, whatever path the
 * given uri has. Writes then notify observers of the same uri, so anything watching contentUri can
 * reload.
 */
package info.selvatia.android.kaomoji.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import info.selvatia.android.kaomoji.Constants;

public class Provider extends ContentProvider {
	/**
	 * The authority is the app's package name plus ".cache", with a trailing slash;
	 * package-private access limits its direct use to classes in this package.
	 */
	static final Uri contentUri = Uri.parse("content://" + Constants.packageName + ".cache" + '/');

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A writable handle is needed even to delete; a null selection removes every row.
		final SQLiteDatabase db = CacheDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.delete("key_value", selection, selectionArgs);
		// Observers are notified even when no row matched, so a reload can happen with nothing
		// changed.
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = CacheDatabase.getHelper(getContext(), null).getWritableDatabase();
		// The row id from db.insert is not used, and this method always returns null.
		db.insert("key_value", null, values);

		getContext().getContentResolver().notifyChange(uri, null);

		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = CacheDatabase.getHelper(getContext(), null).getReadableDatabase();

		// The caller's projection is passed through, so a null projection returns all columns of
		// the table.
		return db.query("key_value", projection, selection, selectionArgs, null, null, sortOrder, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = CacheDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.update("key_value", values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}
}
