/*
 * Stores shared emoticons in the "emoticon" table, reaching it through the helper from
 * EmoticonDatabase.getHelper for every call. bulkInsert writes a whole batch inside one
 * transaction with a single compiled INSERT and stamps each row with the current time. The other
 * calls map one-to-one onto SQLiteDatabase methods and notify observers of the given uri after
 * writes. Queries always return the same five columns.
 */
package info.selvatia.android.kaomoji.everyone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.Date;

public class Provider extends ContentProvider {
	public static final Uri contentUri = Uri.parse("content://info.selvatia.android.kaomoji.everyone/");

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// One compiled statement is reused for every row and re-bound each time, which avoids
		// parsing the SQL per row.
		SQLiteDatabase db = EmoticonDatabase.getHelper(getContext(), null).getWritableDatabase();

		// Every insert joins this one transaction and is committed together at endTransaction; an
		// empty array leaves it empty and returns 0.
		db.beginTransaction();

		SQLiteStatement stmt = db.compileStatement("INSERT INTO `emoticon`(`emoticons_id`, `face`, `tag`, `created`) VALUES (?, ?, ?, ?);");

		int size = values.length;

		for (int i = 0; i < size; i++) {
			String emoticonsId = values[i].getAsString("emoticons_id");
			String face = values[i].getAsString("face");
			String tags = values[i].getAsString("tag");

			// SQLiteStatement.bindString rejects null, so a missing key is stored as an empty
			// string instead of failing the row.
			stmt.bindString(1, emoticonsId == null ? "" : emoticonsId);
			stmt.bindString(2, face == null ? "" : face);
			stmt.bindString(3, tags == null ? "" : tags);
			// Each row gets its own new Date(), so rows in one batch can differ by a few
			// milliseconds; any "created" value the caller supplied is not read.
			stmt.bindLong(4, (new Date()).getTime());

			stmt.executeInsert();
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// The count is the number of ContentValues given, for example 3 for a three-element array;
		// unlike insert, this method sends no change notification.
		return size;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = EmoticonDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.delete("emoticon", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = EmoticonDatabase.getHelper(getContext(), null).getWritableDatabase();
		db.insert("emoticon", null, values);

		getContext().getContentResolver().notifyChange(uri, null);

		// The uri passed in is returned unchanged, not a uri naming the new row.
		return uri;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = EmoticonDatabase.getHelper(getContext(), null).getReadableDatabase();

		// The projection argument is not used; the columns are always _id, emoticons_id, face, tag
		// and created.
		return db.query("emoticon", new String[] { "_id", "emoticons_id", "face", "tag", "created" }, selection, selectionArgs, null, null, sortOrder, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = EmoticonDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.update("emoticon", values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

}
