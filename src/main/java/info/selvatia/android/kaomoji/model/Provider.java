/*
 * Exposes the category database to content resolvers, with each operation opening the shared
 * DatabaseHelper itself. Writes always target the `category` table, and insert, update and delete
 * notify observers of the URI they were called with. Queries read `category`, except for the
 * `sequence` path, which reads SQLite's `sqlite_sequence` table.
 */
package info.selvatia.android.kaomoji.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public class Provider extends ContentProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://info.selvatia.android.kaomoji.category/");
  /**
   * This path is the only one registered with the matcher, under code 1.
   */
  static final Uri SEQUENCE_URI = Uri.parse("content://info.selvatia.android.kaomoji.category/sequence");
  private UriMatcher matcher;

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public boolean onCreate() {
    matcher = new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI("info.selvatia.android.kaomoji.category", "sequence",     1);
    return false;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = DatabaseHelper.getInstance(getContext(), null).getWritableDatabase();
    db.insert("category", null, values);
    getContext().getContentResolver().notifyChange(uri, null);
    return uri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    String tableName = "category";
    // Any URI that is not the sequence path, including CONTENT_URI itself, falls through and keeps
    // `category`.
    switch (matcher.match(uri)) {
    case     1:
      tableName = "sqlite_sequence";
      break;
    default:
      break;
    }

    SQLiteDatabase db = DatabaseHelper.getInstance(getContext(), null).getReadableDatabase();
    Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    SQLiteDatabase db = DatabaseHelper.getInstance(getContext(), null).getWritableDatabase();
    int ret = db.update("category", values, selection, selectionArgs);

    // observer
    getContext().getContentResolver().notifyChange(uri, null);

    return ret;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = DatabaseHelper.getInstance(getContext(), null).getWritableDatabase();
    int ret = db.delete("category", selection, selectionArgs);

    // observer
    getContext().getContentResolver().notifyChange(uri, null);

    return ret;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase db = DatabaseHelper.getInstance(getContext(), null).getWritableDatabase();
    db.beginTransaction();

    SQLiteStatement statement = db.compileStatement("INSERT INTO `category`(`_id`, `created`, `ord`, `name`) VALUES (?, ?, ?, ?);");
    int length = values.length;
    try {
      for(int i = 0; i < length; i++) {
        Long id = values[i].getAsLong("_id");
        Long created = values[i].getAsLong("created");
        Long ord = values[i].getAsLong("ord");
        String name = values[i].getAsString("name");
    
        // Missing values are bound as 0 or an empty string, so a row with no `_id` is stored under
        // id 0.
        statement.bindLong(1, id != null ? id : 0);
        statement.bindLong(2, created != null ? created : 0);
        statement.bindLong(3, ord != null ? ord : 0);
        statement.bindString(4, name != null ? name : "");
        statement.executeInsert();
      }
      db.setTransactionSuccessful();
    } finally {
      statement.close();
      db.endTransaction();
    }
    return length;
  }
}
