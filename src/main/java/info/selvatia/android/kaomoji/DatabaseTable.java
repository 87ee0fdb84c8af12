/*
 * Base for SQLite-backed tables: subclasses supply the table name and open helper, and the final
 * query, insert, update and delete methods forward to the helper's readable or writable database
 * for that table. Bulk JSON import and reading all rows are left to each subclass.
 */
package info.selvatia.android.kaomoji;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

public abstract class DatabaseTable {
	protected abstract String getTableName();

	protected abstract SQLiteOpenHelper getDbHelper();

	public final Cursor query(String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		// Group-by and having are always null, so callers can only filter, order and limit.
		return getDbHelper().getReadableDatabase().query(
				getTableName(), columns, selection, selectionArgs, null, null,
				orderBy, limit);
	}

	public final int delete(String whereClause, String[] whereArgs) {
		return getDbHelper().getWritableDatabase().delete(getTableName(),
				whereClause, whereArgs);
	}

	public final long insert(ContentValues values) {
		// No null-column hack is passed, so an empty ContentValues makes the insert fail, which
		// SQLiteDatabase.insert reports as -1 rather than throwing.
		return getDbHelper().getWritableDatabase().insert(getTableName(), null,
				values);
	}

	public final int update(ContentValues values, String whereClause,
			String[] whereArgs) {
		return getDbHelper().getWritableDatabase().update(getTableName(),
				values, whereClause, whereArgs);
	}

	public abstract boolean importData(JSONArray data, boolean clear);

	public abstract Cursor selectAll();
}
