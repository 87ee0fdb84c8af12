/*
 * Holds recommended faces in the "recommend" table of the database from
 * RecommendDatabase.getHelper. bulkInsert writes a batch in one transaction through one reused
 * compiled statement, taking each row's created time from the caller. The remaining calls are
 * single SQLiteDatabase operations on the same table, with writes notifying observers of the given
 * uri. Queries always return the same four columns.
 */
package info.selvatia.android.kaomoji.recommend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class Provider extends ContentProvider {
	public static final Uri contentUri = Uri.parse("content://info.selvatia.android.kaomoji.recommend/");

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = RecommendDatabase.getHelper(getContext(), null).getWritableDatabase();

		// Rows are written inside one transaction and become visible together when endTransaction
		// commits.
		db.beginTransaction();

		SQLiteStatement stmt = db.compileStatement("INSERT INTO `recommend`(`face`, `tag`, `created`) VALUES (?, ?, ?);");

		int size = values.length;

		for (int i = 0; i < size; i++) {
			String face = values[i].getAsString("face");
			String tag = values[i].getAsString("tag");

			Long created = values[i].getAsLong("created");

			// Null strings cannot be bound with bindString, so missing face or tag values are
			// stored as empty strings.
			stmt.bindString(1, face == null ? "" : face);
			stmt.bindString(2, tag == null ? "" : tag);
			// Without a "created" key the row gets 0; for example {face "x", tag "y"} is stored as
			// ("x", "y", 0).
			stmt.bindLong(3, created == null ? 0 : created);

			stmt.executeInsert();
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// The result is values.length, for example 5 for five rows; bulkInsert sends no change
		// notification.
		return size;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = RecommendDatabase.getHelper(getContext(), null).getWritableDatabase();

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
		final SQLiteDatabase db = RecommendDatabase.getHelper(getContext(), null).getWritableDatabase();
		db.insert("recommend", null, values);

		getContext().getContentResolver().notifyChange(uri, null);

		// The incoming uri is returned unchanged, not one naming the inserted row.
		return uri;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = RecommendDatabase.getHelper(getContext(), null).getReadableDatabase();

		// The projection argument is not used; columns are fixed to _id, face, tag and created.
		return db.query("recommend", new String[] {"_id","face", "tag", "created"}, selection, selectionArgs, null, null, sortOrder, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = RecommendDatabase.getHelper(getContext(), null).getWritableDatabase();

		int result = db.update("recommend", values, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

}
