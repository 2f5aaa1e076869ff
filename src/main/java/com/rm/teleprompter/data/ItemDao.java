/*
 * Stores Items in the SQLite table prot of sstcq.db. Each public method is synchronized on the
 * DAO, gets the database through the helper and runs one statement, and most of them close the
 * database afterward. Reads map each row's _id, title and description into a new Item, ordered by
 * _id.
 */
package com.rm.teleprompter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rm.teleprompter.log.Logger;

import java.util.ArrayList;

public class ItemDao {
	
	private Context context;
	private DbOpenHelper dbHelper;

	public ItemDao(Context context){
		this.context = context;
		ensureHelper();
	}
	
	private void ensureHelper(){
		if(dbHelper == null){
			// Database version 1; raising it runs onUpgrade.
			dbHelper = new DbOpenHelper(context, "sstcq.db", 1);
		}
	}
	
	synchronized public int deleteById(long id) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// Returns the number of rows removed, 0 if no row has that id.
		int r = database.delete("prot", "_id=" + id, null);
		database.close();
		return r;
	}

	synchronized public void update(Item item) {
		ContentValues cv = new ContentValues();
		cv.put("title", item.title);
		cv.put("description", item.description);
		// Both text columns are overwritten on the row whose _id equals item.id.
		dbHelper.getWritableDatabase().update("prot", cv, "_id = " + item.id, null);
	}
	
	synchronized public long insert(Item item) {
		if (item == null) {
			// A null item is reported as -1, the same value SQLiteDatabase.insert returns on
			// failure, e.g. when a null title or description breaks NOT NULL.
			return -1;
		}
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("title", item.title);
		initialValues.put("description", item.description);

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		long rowId = database.insert("prot", null, initialValues);
		database.close();
		// The returned row id is the new row's _id.
		return rowId;
	}
	synchronized public ArrayList<Item> getAll() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("prot", null, null, null, null, null, "_id ASC");
		ArrayList<Item> items = new ArrayList<Item>();
		Item item;
		// A query with no rows yields an empty list, not null.
		while(cursor != null && cursor.moveToNext()){
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			item = new Item();
			item.id = id;
			item.title = title;
			item.description = description;
			items.add(item);
		}
		if(cursor != null){
			cursor.close();
		}
		database.close();
		return items;
	}

	synchronized public ArrayList<Item> search(String key) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		// the search key is bound as an argument, not concatenated into the SQL
		builder.append("SELECT * FROM ").append("prot").append(" WHERE ")
				.append("title").append(" LIKE ?")
				.append(" ORDER BY ").append("_id").append(" ASC");
		
		  Logger.debug("DBHelper","---search sql:"+builder);

		// The key is wrapped in %, so it matches anywhere in the title; a % or _ inside the key
		// also acts as a wildcard, and SQLite LIKE ignores case for ASCII.
		Cursor cursor = database.rawQuery(builder.toString(), new String[]{"%" + key + "%"});
		ArrayList<Item> items = new ArrayList<Item>();
		Item item;
		while(cursor != null && cursor.moveToNext()){
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			item = new Item();
			item.id = id;
			item.title = title;
			item.description = description;
			items.add(item);
		}
		if(cursor != null){
			cursor.close();
		}
		database.close();
		return items;
	}
	
	
	static class DbOpenHelper extends SQLiteOpenHelper {
		
		public DbOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE ").append("prot").append(" (");
			// AUTOINCREMENT keeps ids of deleted rows from being reused.
			sql.append(" [_id] INTEGER PRIMARY KEY autoincrement NOT NULL");
			sql.append(",[title] TEXT NOT NULL");
			sql.append(",[description] TEXT NOT NULL");
			sql.append(" )");
			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table, so every stored item is lost before the table is
			// recreated.
			db.execSQL("DROP TABLE IF EXISTS " + "prot");
			onCreate(db);
		}
		
	}
}
