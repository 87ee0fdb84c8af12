package info.selvatia.android.kaomoji.everyone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.selvatia.android.kaomoji.data2.EmoticonDao;

/**
 * The everyone database: the same helper EmoticonDao opens.
 */
public class EmoticonDatabase {
	public static SQLiteOpenHelper getHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		return EmoticonDao.EmoticonDbHelper.getInstance(context, factory);
	}
}
