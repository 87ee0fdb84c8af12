package info.selvatia.android.kaomoji.recommend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import info.selvatia.android.kaomoji.a0.RecommendStore;

/**
 * The recommend database: the same helper RecommendStore opens.
 */
public class RecommendDatabase {
	public static SQLiteOpenHelper getHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		return RecommendStore.RecommendOpenHelper.getInstance(context, factory);
	}
}
