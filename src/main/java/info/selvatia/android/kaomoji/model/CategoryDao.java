/*
 * Stores user categories in the `category` SQLite table through the shared DatabaseHelper and
 * keeps them in a user-chosen order held in the `ord` column. New rows are placed after the
 * current highest `ord`, and moveUp/moveDown swap `ord` values with the nearest neighbour.
 * importData and toJson read and write the same four fields (`_id`, `created`, `ord`, `name`), so
 * an exported array can be fed back in. getLastId reads SQLite's own `sqlite_sequence` bookkeeping
 * table rather than `category`.
 */
package info.selvatia.android.kaomoji.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.DatabaseTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDao extends DatabaseTable {
  private Context context;

  /**
   * Plain holder built by getCategories; only `id` and `name` are filled in.
   */
  public class Category {
    public  long id;
    public String name;
  }

  public CategoryDao(Context context) {
    super();
    this.context = context;
  }

  /**
   * Queries SQLite's `sqlite_sequence` table, which holds the highest AUTOINCREMENT value issued
   * for each table.
   */
  private Cursor querySequence(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context, null).getReadableDatabase();
    Cursor cursor = db.query("sqlite_sequence", projection, selection, selectionArgs, null, null, sortOrder, null);
    return cursor;
  }

  @Override
  protected SQLiteOpenHelper getDbHelper() {
    return DatabaseHelper.getInstance(context, null);
  }

  @Override
  protected String getTableName() {
    return "category";
  }

  @Override
  public boolean importData(JSONArray jsonArray, boolean clear) {
    try {
      int length = jsonArray.length();
      ContentValues[] contentValues = new ContentValues[length];
      for(int i = 0; i < length; i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);

        ContentValues cv = new ContentValues();
        cv.put("_id", jsonObject.getLong("_id"));
        cv.put("created", jsonObject.getLong("created"));
        if(jsonObject.has("ord")) {
          cv.put("ord", jsonObject.getLong("ord"));
        } else {
          // Elements without `ord` get ten times their position, so the element at index 2 gets
          // ord 20.
          cv.put("ord", i * 10);
        }
        cv.put("name", jsonObject.getString("name"));
        contentValues[i] = cv;
      }
      replaceAll(contentValues, clear);
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  public Cursor selectAll() {
    Cursor cursor = query(null, null, null, "ord ASC", null);
    return cursor;
  }

  public long insertAtEnd(String catName) {
    // getNextOrd returns -1 on an empty table, so the first category then takes ord 0.
    long nextOrd = Math.max(getNextOrd(), 0);
    ContentValues values = new ContentValues();
    values.put("name", catName);
    values.put("ord", nextOrd);
    return insert(values);
  }

  /**
   * Inserts rows with explicit ids inside one transaction. If any insert throws, for example on a
   * duplicate `_id`, the transaction ends unmarked and is rolled back, and that includes the
   * optional delete.
   */
  protected int replaceAll(ContentValues[] values, boolean clear) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context, null).getWritableDatabase();
    db.beginTransaction();

    int length = values.length;
    try {
      if(clear) {
        db.delete("category", null, null);
      }

      SQLiteStatement statement = db.compileStatement("INSERT INTO `category`(`_id`, `created`, `ord`, `name`) VALUES (?, ?, ?, ?);");
      for(int i = 0; i < length; i++) {
        Long id = values[i].getAsLong("_id");
        Long created = values[i].getAsLong("created");
        Long ord = values[i].getAsLong("ord");
        String name = values[i].getAsString("name");

        // A missing field is bound as 0 or an empty string instead of NULL, so a row without `_id`
        // is stored with id 0.
        statement.bindLong(1, id != null ? id : 0);
        statement.bindLong(2, created != null ? created : 0);
        statement.bindLong(3, ord != null ? ord : 0);
        statement.bindString(4, name != null ? name : "");
        statement.executeInsert();
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    return length;
  }

  public void deleteById(String id) {
    // The ids "0" and "1" are never deleted, and the call returns silently.
    if(id.equals("0") || id.equals("1")) {
      return;
    }
    delete("`_id` = ?", new String[]{id});
  }

  /**
   * Swaps `ord` with the row that has the smallest `ord` above this one. For example, ord 10 and
   * ord 20 become 20 and 10. Returns false if the id is not found or the row is already last. The
   * comparison is strict, so rows that share an equal `ord` are not treated as neighbours.
   */
  public boolean moveDown(long id) {
    Cursor current = query(new String[]{"_id", "created", "ord", "name"}, "`_id` = ?", new String[]{String.valueOf(id)}, null, null);
    if(current.moveToFirst()) {
      long orgOrd = current.getLong(current.getColumnIndex("ord"));
      Cursor cursor = query(new String[]{"_id", "created", "ord", "name"}, "`ord` > ?", new String[]{String.valueOf(orgOrd)}, "`ord` ASC", null);
      if(cursor.moveToFirst()) {
        long below_id = cursor.getLong(cursor.getColumnIndex("_id"));
        long below_ord = cursor.getLong(cursor.getColumnIndex("ord"));
        
        // Change current
        ContentValues values = new ContentValues();
        values.put("ord", below_ord);
        update(values, "`_id` = ?", new String[]{String.valueOf(id)});

        // Change below
        ContentValues belowValues = new ContentValues();
        belowValues.put("ord", orgOrd);
        update(belowValues, "`_id` = ?", new String[]{String.valueOf(below_id)});

        cursor.close();
        current.close();

        return true;
      }
      cursor.close();
    }
    current.close();
    return false;
  }

  public JSONArray toJson() {
    // Rows are sorted by `_id`, not by `ord`. A row whose fields cannot be put into JSON is logged
    // and left out, and the remaining rows are still exported.
    Cursor cursor = query(new String[]{"_id", "created", "ord", "name"}, null, null, "_id ASC", null);
    JSONArray jsonArray = new JSONArray();
    if((cursor == null) || (cursor.getCount() <= 0)) {
      if(cursor != null) cursor.close();
      return jsonArray;
    }

    if(cursor.moveToFirst()) {
      do {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
          jsonObject.put("created", cursor.getLong(cursor.getColumnIndex("created")));
          jsonObject.put("ord", cursor.getLong(cursor.getColumnIndex("ord")));
          jsonObject.put("name", cursor.getString(cursor.getColumnIndex("name")));
          jsonArray.put(jsonObject);
        } catch(JSONException e) {
          e.printStackTrace();
        }
      } while(cursor.moveToNext());
    }
    cursor.close();
    return jsonArray;
  }

  public ArrayList<Category> getCategories() {
    // Rows come back in display order (`ord` ascending).
    Cursor cursor = query(new String[]{"_id", "created", "ord", "name"}, null, null, "ord ASC", null);
    ArrayList<CategoryDao.Category> categories = new ArrayList<CategoryDao.Category>();

    if((cursor != null) && (cursor.getCount() > 0)) {
      if(cursor.moveToFirst()) {
        do {
          CategoryDao.Category cat = new CategoryDao.Category();
          cat.id = cursor.getLong(cursor.getColumnIndex("_id"));
          cat.name = cursor.getString(cursor.getColumnIndex("name"));
          cursor.getLong(cursor.getColumnIndex("ord"));
          categories.add(cat);
        } while(cursor.moveToNext());
      }
    }
    if(cursor != null) cursor.close();

    return categories;
  }

  /**
   * Returns the largest id AUTOINCREMENT has ever issued for `category`, even if that row was
   * later deleted, or 0 if SQLite has no sequence entry for the table yet.
   */
  public long getLastId() {
    Cursor cursor = querySequence(new String[]{"seq"}, "name = ?", new String[]{"category"}, null);
    long ret = 0;
    if(cursor.moveToFirst()) {
      ret = cursor.getLong(cursor.getColumnIndex("seq"));
    }
    cursor.close();
    return ret;
  }

  /**
   * Takes the highest `ord` plus 10, so a maximum of 50 gives 60, and returns -1 when the table is
   * empty.
   */
  public long getNextOrd() {
    Cursor cursor = query(new String[]{"ord"}, null, null, "`ord` DESC", null);
    if(cursor.moveToFirst()) {
      long nextOrd = cursor.getLong(cursor.getColumnIndex("ord")) + 10;
      cursor.close();
      return nextOrd;
    }
    cursor.close();

    return -1;
  }

  /**
   * Mirrors moveDown. It swaps with the row that has the largest `ord` below this one, so ord 20
   * and ord 10 become 10 and 20, and it returns false when the row is missing or already first.
   */
  public boolean moveUp(long id) {
    Cursor current = query(new String[]{"_id", "created", "ord", "name"}, "`_id` = ?", new String[]{String.valueOf(id)}, null, null);
    if(current.moveToFirst()) {
      long currentOrd = current.getLong(current.getColumnIndex("ord"));
      Cursor cursor = query(new String[]{"_id", "created", "ord", "name"}, "`ord` < ?", new String[]{String.valueOf(currentOrd)}, "`ord` DESC", null);
      if(cursor.moveToFirst()) {
        long upper_id = cursor.getLong(cursor.getColumnIndex("_id"));
        long upper_ord = cursor.getLong(cursor.getColumnIndex("ord"));
        
        // Change current
        ContentValues values = new ContentValues();
        values.put("ord", upper_ord);
        update(values, "`_id` = ?", new String[]{String.valueOf(id)});

        // Change above
        ContentValues upperValues = new ContentValues();
        upperValues.put("ord", currentOrd);
        update(upperValues, "`_id` = ?", new String[]{String.valueOf(upper_id)});

        cursor.close();
        current.close();

        return true;
      }
      cursor.close();
    }
    current.close();
    return false;
  }

  public int rename(String newName, long id) {
    ContentValues values = new ContentValues();
    values.put("name", newName);
    // Returns the number of rows updated, which is 0 when no row has this id.
    return update(values, "`_id` = ?", new String[]{String.valueOf(id)});
  }
}
