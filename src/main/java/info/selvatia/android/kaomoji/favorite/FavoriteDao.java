/*
 * Reads and writes favourite emoticons in the favorite table of the database opened by
 * FavoriteDbHelper. It plugs that helper and the table name into DatabaseTable, whose query,
 * insert, update and delete calls the single-row and category methods build on. toJsonArray
 * exports the five columns newest first, and importData reads the same shape back through
 * replaceFavorites, which writes every row in one transaction. getSequence reads the table's
 * AUTOINCREMENT counter from sqlite_sequence. The nested FavoriteSeedHelper opens the same file
 * name and version and creates the same table and seed rows as FavoriteDbHelper.
 */
package info.selvatia.android.kaomoji.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.DatabaseTable;
import info.selvatia.android.kaomoji.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data access for the `favorite` table, opened through FavoriteDbHelper.
 */
public class FavoriteDao extends DatabaseTable{

	private Context context;

	/**
	 * Same file name, version, schema and seed data as FavoriteDbHelper, with one shared instance
	 * kept in a static field; the first Context passed to getInstance is the one kept.
	 */
	private static class FavoriteSeedHelper extends SQLiteOpenHelper {

		private Context context;
		private static FavoriteSeedHelper instance;

		private FavoriteSeedHelper(Context context, CursorFactory factory) {
			super(context, "info.selvatia.android.kaomoji.db.favorite", factory, 2);
			this.context = context;
		}

		public static FavoriteSeedHelper getInstance(Context context, CursorFactory factory){
			if(instance == null) instance = new FavoriteSeedHelper(context, factory);
			return instance;
		}

		/**
		 * An attribute that refers to a resource is resolved through getString;
		 * getAttributeResourceValue returns the default 0 when it is a plain literal, and then the
		 * raw text is returned.
		 */
		private String readAttribute(XmlResourceParser xml, String name) {
			int id = xml.getAttributeResourceValue(null, name, 0);
			if(id == 0){
				return xml.getAttributeValue(null, name);
			}
			return this.context.getString(id);
		}

		/**
		 * Collects category, tag and value from each string element in document order; a parse or
		 * read error ends the loop and the entries read so far are returned.
		 */
		private ArrayList<HashMap<String, String>> readDictionary(int id) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			XmlResourceParser xml = this.context.getResources().getXml(id);
			HashMap<String, String> map;
			try {
				for(int eventType = xml.next(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
					if(eventType != XmlResourceParser.START_TAG) continue;
					String name = xml.getName();
					if(name.equals("string")){
						map = new HashMap<String, String>();
						map.put("category", readAttribute(xml, "category"));
						map.put("tag", readAttribute(xml, "tag"));
						map.put("value", readAttribute(xml, "value"));
						list.add(map);
					}
				}
				xml.close();
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
			return list;
		}

		private void bindEntries(SQLiteStatement stmt, ArrayList<HashMap<String, String>> list){
			Date now = new Date();
			for(int i = 0; i < list.size(); i++){
				// category must be a base-10 number, e.g. "3" binds 3; a missing or non-numeric
				// one throws NumberFormatException. All seed rows share one created time.
				stmt.bindLong(1, Long.parseLong(list.get(i).get("category"), 10));
				stmt.bindLong(2, now.getTime());
				stmt.bindString(3, list.get(i).get("value"));
				stmt.bindString(4, list.get(i).get("tag"));
				stmt.executeInsert();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE `favorite`( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `id_category` INTEGER, `created` INTEGER, `face` TEXT, `tag` TEXT);";
			db.execSQL(sql);

			// insert
			ArrayList<HashMap<String, String>> list = readDictionary(R.xml.dictionary_default_emoticons);

			db.beginTransaction();
			sql = "INSERT INTO `favorite`(`id_category`, `created`, `face`, `tag`) VALUES (?, ?, ?, ?);";
			SQLiteStatement stmt = db.compileStatement(sql);
			bindEntries(stmt, list);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	public FavoriteDao(Context context) {
		this.context = context;
	}

	private Cursor querySequence(String[] projection, String selection, String[] selectionArgs, String sortOrder){
		SQLiteOpenHelper helpers = FavoriteDbHelper.getInstance(this.context, null);
		SQLiteDatabase db = helpers.getReadableDatabase();
		// sqlite_sequence holds one row per AUTOINCREMENT table, added on that table's first
		// insert.
		Cursor cur = db.query("sqlite_sequence" , projection, selection, selectionArgs, null, null, sortOrder, null);
		return cur;
	}

	@Override
	protected SQLiteOpenHelper getDbHelper(){
		return FavoriteDbHelper.getInstance(this.context, null);
	}

	/**
	 * Every object is read before the database is touched, so a missing key or wrong type returns
	 * false with no change. An empty array also returns false. With clear true the table is cleared
	 * first.
	 */
	@Override
	public boolean importData(JSONArray json, boolean clear) {

		boolean ret = true;

		try{

			int length = json.length();

			ContentValues[] list = new ContentValues[length];

			for(int i = 0; i < length; i++){
				JSONObject entry = json.getJSONObject(i);
				ContentValues value = new ContentValues();
				// _id and id_category are stored as strings here; replaceFavorites converts them
				// back with getAsLong, and a value that cannot convert binds 0.
				value.put("_id", entry.getString("_id"));
				value.put("id_category", entry.getString("id_category"));
				value.put("created", entry.getLong("created"));
				value.put("face", entry.getString("face"));
				value.put("tag", entry.getString("tag"));
				list[i] = value;
			}

			if(length > 0){
				// Database errors from replaceFavorites, such as an _id conflict, are not caught
				// here and reach the caller.
				replaceFavorites(list, clear);
			}else{
				ret = false;
			}

		}catch(JSONException e){
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	@Override
	protected String getTableName() {
		return "favorite";
	}

	@Override
	public Cursor selectAll() {
		// Rows come newest first by created.
		return query(
			new String[]
				{"_id", "id_category", "face", "tag", "created"},
				null, null, "created DESC", null);
	}

	/**
	 * created is set to the current time; returns the result of insert.
	 */
	public long insertFavorite(long idCategory, String face, String tag){
		ContentValues values = new ContentValues(); //キーワードと値を設定
		values.put("id_category", idCategory);
		values.put("face", face);
		values.put("tag", tag);
		values.put("created", new Date().getTime());
		return insert(values);
	}

	/**
	 * With clear true the old rows are deleted in the same transaction as the inserts. Rows keep
	 * their given `_id`, so with clear false an id already present conflicts. A missing number binds
	 * 0 and a missing string binds "".
	 */
	protected int replaceFavorites(ContentValues[] values, boolean clear){
		FavoriteDbHelper helper = FavoriteDbHelper.getInstance(this.context, null);
		SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		int length = values.length;
		try{
			if(clear){
				// Deleting inside the transaction means a failed insert also restores the cleared
				// rows.
				db.delete("favorite", null, null);
			}
			String sql = "INSERT INTO `favorite`(`_id`, `id_category`, `created`, `face`, `tag`) VALUES (?, ?, ?, ?, ?);";
			// One compiled statement is rebound and executed per row.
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
				stmt.executeInsert();
			}

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}

		// Returns the input count; reaching here means every insert ran, since a failing one
		// throws and rolls back the whole batch.
		return length;
	}

	public int deleteFavorite(String id){
		// Returns the number of rows removed, 0 when no row has that _id.
		return delete("`_id` = ?", new String[]{id});
	}

	public JSONArray toJsonArray(){
		Cursor cur = query(
				new String[]
					{"_id", "id_category", "created", "face", "tag"},
					null, null, "created DESC", null);

		JSONArray json = new JSONArray();
		// An empty table yields an empty array; a row whose put fails is logged and left out.
		if(cur.moveToFirst()){
			do{
				JSONObject entry = new JSONObject();
				try {
					entry.put("_id", cur.getLong(cur.getColumnIndex("_id")));
					entry.put("id_category", cur.getLong(cur.getColumnIndex("id_category")));
					entry.put("created", cur.getLong(cur.getColumnIndex("created")));
					entry.put("face", cur.getString(cur.getColumnIndex("face")));
					entry.put("tag", cur.getString(cur.getColumnIndex("tag")));
					json.put(entry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while(cur.moveToNext());
		}
		cur.close();

		return json;
	}

	public long getSequence(){
		Cursor cur = querySequence(new String[]{"seq"}, "name = ?", new String[]{"favorite"}, null);
		long seq = 0;
		// seq is the largest _id ever handed out, not the row count: after inserting three rows
		// and deleting one it stays 3. It is 0 when the table has never had an insert.
		if(cur.moveToFirst()){
			seq = cur.getLong(cur.getColumnIndex("seq"));
		}
		cur.close();
		return seq;
	}

	public int updateFavorite(long idCategory, String face, String tag, long id){
		ContentValues values = new ContentValues();
		values.put("id_category", idCategory);
		values.put("face", face);
		values.put("tag", tag);
		// Refreshing created moves the edited row to the top of created DESC listings.
		values.put("created", new Date().getTime());
		return update(values, "`_id` = ?", new String[]{String.valueOf(id)});
	}

	public int moveCategory(long toIdCategory, long fromIdCategory) {
		ContentValues values = new ContentValues();
		values.put("id_category", toIdCategory);
		// Moves every row of one category at once and returns how many changed; created is kept.
		return update(values, "`id_category` = ?", new String[]{String.valueOf(fromIdCategory)});
	}

	public int setCategory(long toIdCategory, long id) {
		ContentValues values = new ContentValues();
		values.put("id_category", toIdCategory);
		// Changes the category of one row only, without touching created.
		return update(values, "`_id` = ?", new String[]{String.valueOf(id)});
	}

}
