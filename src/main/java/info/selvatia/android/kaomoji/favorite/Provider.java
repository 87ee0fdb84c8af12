/*
 * Exposes the favorite database through a ContentProvider, opening it with the shared
 * FavoriteDbHelper on each call. query reads sqlite_sequence for the sequence URI and the favorite
 * table for any other URI, while insert, update, delete and bulkInsert always write the favorite
 * table. insert, update and delete notify observers of the URI they were given; bulkInsert writes
 * rows with their given _id in one transaction and sends no notification.
 */
package info.selvatia.android.kaomoji.favorite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class Provider extends ContentProvider {

	public static final Uri contentUri = Uri.parse("content://info.selvatia.android.kaomoji.favorite/");
	/**
	 * Its sequence path is registered in onCreate as match code 1, which query uses to pick
	 * sqlite_sequence.
	 */
	static final Uri sequenceUri = Uri.parse("content://info.selvatia.android.kaomoji.favorite/sequence");

	private UriMatcher uriMatcher;

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values){
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(getContext(), null);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		int length = values.length;
		try{
			String sql = "INSERT INTO `favorite`(`_id`, `id_category`, `created`, `face`, `tag`) VALUES (?, ?, ?, ?, ?);";
			SQLiteStatement stmt = db.compileStatement(sql);
			for(int i = 0; i< length; i++){
				Long _id = values[i].getAsLong("_id");
				Long id_category = values[i].getAsLong("id_category");
				Long created = values[i].getAsLong("created");
				String face = values[i].getAsString("face");
				String tag = values[i].getAsString("tag");

				stmt.bindLong(1, _id != null ? _id : 0);
				stmt.bindLong(2, id_category != null ? id_category : 0);
				stmt.bindLong(3, created != null ? created : 0);
				stmt.bindString(4, face != null ? face : "");
				stmt.bindString(5, tag != null ? tag : "");
				// Missing values bind 0 or ""; a duplicate _id makes executeInsert throw, and
				// ending without setTransactionSuccessful rolls back every row of the batch.
				stmt.executeInsert();
			}

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}

		// The input count, since any failing row throws before this.
		return length;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(getContext(), null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null selection deletes every row.
		int ret = db.delete("favorite", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(getContext(), null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The new row id is not returned; the caller gets back the URI it passed.
		db.insert("favorite", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("info.selvatia.android.kaomoji.favorite", "sequence", 1);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String tableName = (uriMatcher.match(uri) == 1) ? "sqlite_sequence" : "favorite";
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(getContext(), null);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.query(tableName , projection, selection, selectionArgs, null, null, sortOrder, null);
		return cur;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(getContext(), null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the number of rows changed.
		int ret = db.update("favorite", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}
}
