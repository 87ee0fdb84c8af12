/*
 * Opens the category database at schema version 2 and keeps one process-wide helper. On first
 * creation it builds the `category` table and seeds six localized rows with `ord` 0 to 50 in steps
 * of 10. When upgrading from version 1 it adds the `ord` column and numbers the existing rows in
 * `_id` order. CategoryDao and Provider both reach the database only through getInstance.
 */
package info.selvatia.android.kaomoji.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.selvatia.android.kaomoji.R;

import java.util.Date;

class DatabaseHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "info.selvatia.android.kaomoji.db.category";
  private static final int    DATABASE_VERSION = 2;
  private static DatabaseHelper instance;
  private Context context;

  /**
   * The first call creates the instance with that call's context. Every later call returns the
   * same object and ignores its arguments, including the cursor factory, which is never passed on.
   */
  public static DatabaseHelper getInstance(Context context, SQLiteDatabase.CursorFactory cursorFactory) {
    if(instance == null) {
      instance = new DatabaseHelper(context, null);
    }
    return instance;
  }



  public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory) {
    super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    // The context is kept so onCreate can read the localized category names from resources.
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Date date = new Date();
    String cat_others = context.getString(R.string.cat_others);
    String cat_happy = context.getString(R.string.cat_happy);
    String cat_angry = context.getString(R.string.cat_angry);
    String cat_sad = context.getString(R.string.cat_sad);
    String cat_pleasant = context.getString(R.string.cat_pleasant);
    String cat_cute = context.getString(R.string.cat_cute);

    // AUTOINCREMENT on a fresh table issues ids from 1 in insert order, so the rows below get ids
    // 1 to 6. All six share one timestamp and use `ord` steps of 10 to match getNextOrd.
    db.execSQL("CREATE TABLE `category`("
               + " `_id` INTEGER PRIMARY KEY AUTOINCREMENT,"
               + " `created` INTEGER,"
               + " `ord` INTEGER,"
               + " `name` TEXT);");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",0,'" + cat_others + "');");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",10,'" + cat_happy + "');");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",20,'" + cat_angry + "');");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",30,'" + cat_sad + "');");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",40,'" + cat_pleasant + "');");
    db.execSQL("INSERT INTO `category`("
               + " `created`, `ord`, `name`) VALUES("
               + String.valueOf(date.getTime()) + ",50,'" + cat_cute + "');");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // if upgrading from version 1 to 2, add the ord column
    if(oldVersion == 1 && newVersion == 2) {
      db.execSQL("ALTER TABLE  `category` ADD `ord` INTEGER AFTER `created`;");
      int ord = 0;
      Cursor cursor = db.query("category", new String[]{"_id"}, null, null, null, null, "_id ASC");
      // Rows are numbered by ascending `_id` in steps of 10, so ids 1, 2 and 5 get ord 0, 10 and
      // 20.
      if(cursor.moveToFirst()) {
        do {
          db.execSQL("UPDATE `category` SET `ord` = ? WHERE `_id` = ?", new String[]{String.valueOf(ord), String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))});
          ord += 10;
        } while(cursor.moveToNext());
      }
      cursor.close();
    }
  }
}
