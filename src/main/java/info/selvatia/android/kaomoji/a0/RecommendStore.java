/*
 * Stores recommended kaomoji in their own SQLite database, in one table recommend with face, tag
 * and a creation timestamp. importData turns a JSON array into rows and insertAll writes them in
 * one transaction, optionally emptying the table first; reads go through the inherited query
 * helper. All database access here shares one RecommendOpenHelper instance.
 */
package info.selvatia.android.kaomoji.a0;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.DatabaseTable;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推薦エモジのデータアクセスクラス
 */
public class RecommendStore extends DatabaseTable {
    private Context context;

    public RecommendStore(Context context) {
        this.context = context;
    }

    @Override
    protected SQLiteOpenHelper getDbHelper() {
        return RecommendOpenHelper.getInstance(context, null);
    }

    /**
     * Each element must have face and tag fields, and every row is stamped with the current time
     * in milliseconds. All elements are converted before anything is written, so a JSONException
     * on any element returns false with the table untouched. An empty array also returns false
     * without calling insertAll, so purge does not empty the table in that case.
     */
    @Override
    public boolean importData(JSONArray jsonArray, boolean purge) {
        try {
            int length = jsonArray.length();
            ContentValues[] valueArray = new ContentValues[length];

            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("face", json.getString("face"));
                value.put("tag", json.getString("tag"));
                value.put("created", new Date().getTime());

                valueArray[i] = value;
            }

            if (length > 0) {
                insertAll(valueArray, purge);
                return true;
            }
            return false;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Cursor selectAll() {
        // Newest rows first, since _id autoincrements with each insert.
        return query(null, null, null, "_id DESC", null);
    }

    @Override
    protected String getTableName() {
        return "recommend";
    }

    /**
     * 推薦たちを登録
     */
    protected int insertAll(ContentValues[] valueArray, boolean purge) {
        int length = valueArray.length;
        // The purge and all inserts run in one transaction and commit together at
        // setTransactionSuccessful. A null face or tag is bound as an empty string and a null
        // created as 0. The return value is the input length, so three values return 3.
        SQLiteDatabase db = RecommendOpenHelper.getInstance(context, null).getWritableDatabase();
        db.beginTransaction();

        // テーブルごとに消す
        if (purge) {
            db.delete(getTableName(), null, null);
        }

        // インサート
        SQLiteStatement statement = db.compileStatement("INSERT INTO `recommend`(`face`, `tag`, `created`) VALUES (?, ?, ?);");
        for (ContentValues value : valueArray) {
            String face = value.getAsString("face");
            String tag = value.getAsString("tag");
            Long created = value.getAsLong("created");

            statement.bindString(1, (face == null) ? "" : face);
            statement.bindString(2, (tag == null) ? "" : tag);
            statement.bindLong(3, (created == null) ? 0 : created.longValue());

            statement.executeInsert();
        }
        statement.close();

        db.setTransactionSuccessful();
        db.endTransaction();

        return length;
    }

    /**
     * DBハンドラ
     */
    public static class RecommendOpenHelper extends SQLiteOpenHelper {
        static RecommendOpenHelper instance = null;

        private RecommendOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
            super(context, "info.selvatia.android.kaomoji.db.recommend", factory, 1);
        }

        /**
         * The first call fixes the instance; later calls return it and ignore their context and
         * factory arguments.
         */
        public static RecommendOpenHelper getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
            if (instance == null) {
                instance = new RecommendOpenHelper(context, factory);
            }

            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE `recommend`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `created` INTEGER, `face` TEXT, `tag` TEXT);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
