/*
 * Opens the favorite database at version 2, creating and seeding the table on first use and adding
 * id_category when upgrading from version 1. Seed rows come from the dictionary_default_emoticons
 * XML resource: readDictionary turns each string element into a map and bindEntries inserts them
 * in one transaction. getInstance keeps one shared instance for callers across the favorite
 * package.
 */
package info.selvatia.android.kaomoji.favorite;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import info.selvatia.android.kaomoji.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

class FavoriteDbHelper extends SQLiteOpenHelper {

	private Context context;
	/**
	 * Set on the first getInstance call; the Context and factory passed on later calls are
	 * ignored.
	 */
	private static FavoriteDbHelper instance;

	public FavoriteDbHelper(Context context, CursorFactory factory) {
		super(context, "info.selvatia.android.kaomoji.db.favorite", factory, 2);
		this.context = context;
	}

	public static FavoriteDbHelper getInstance(Context context, CursorFactory factory){
		if(instance == null) instance = new FavoriteDbHelper(context, factory);
		return instance;
	}

	private String readAttribute(XmlResourceParser xml, String name) {
		// 0 is the default returned for an attribute that is not a resource reference, so the
		// literal text is used; otherwise the referenced string is loaded.
		int id = xml.getAttributeResourceValue(null, name, 0);
		if(id == 0){
			return xml.getAttributeValue(null, name);
		}
		return this.context.getString(id);
	}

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
			// Each seed entry needs a base-10 category; a missing or non-numeric one throws
			// NumberFormatException.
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
		// If an insert throws, the finally block closes the statement and ends the transaction
		// unsuccessfully, so no seed row is kept and the error escapes onCreate.
		try{
			bindEntries(stmt, list);
			db.setTransactionSuccessful();
		}finally{
			stmt.close();
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1 && newVersion >= 2){
			// Rows that existed at version 1 get NULL in the new column.
			String sql = "ALTER TABLE `favorite` ADD `id_category` INTEGER;";
			db.execSQL(sql);
		}
	}

}
