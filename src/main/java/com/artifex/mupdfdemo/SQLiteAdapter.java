/*
 * Wraps one SQLite table of downloaded books, found by book uid in Content3. A caller must call
 * openToWrite before any query or change, and close afterwards. insert stores a book with an empty
 * note, and update_byUID_Note sets it later. The queue methods return cursors over all rows, one
 * category or one publication year.
 */
package com.artifex.mupdfdemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of downloaded books. Column N of a row is ContentN: 3 book_uid, 4 book_name,
 * 5 book_name_eng, 13 the note ("" when none), 14 published_date; the others hold the rest of the
 * book's fields.
 */
public class SQLiteAdapter {

	public static final String MYDATABASE_NAME = "MY_DATABASE";
	public static final String MYDATABASE_TABLE = "MY_TABLE";
	public static final int MYDATABASE_VERSION = 1;

	/**
	 * Content13 is not null, which is why insert writes an empty string instead of leaving the
	 * note out.
	 */
	private static final String SCRIPT_CREATE_DATABASE = "create table " + MYDATABASE_TABLE
			+ " (_id integer primary key autoincrement, Content1 text, Content2 text, Content3 integer,"
			+ " Content4 text, Content5 text, Content6 text, Content7 text, Content8 text, Content9 text,"
			+ " Content10 text, Content11 text, Content12 text, Content13 text not null, Content14 text);";

	private SQLiteHelper sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;
	private Context context;

	public SQLiteAdapter(Context c) {
		context = c;
	}

	/**
	 * Returns this so calls chain, as in new SQLiteAdapter(c).openToWrite(); the first open
	 * creates the table through onCreate.
	 */
	public SQLiteAdapter openToWrite() {
		sqLiteHelper = new SQLiteHelper(context);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		sqLiteHelper.close();
	}

	/** Adds a downloaded book with an empty note. */
	public long insert(TableBook book) {
		ContentValues values = new ContentValues();
		values.put("Content1", book.getAuto_id());
		values.put("Content2", book.getCategory_id());
		// Content3 has integer affinity, so SQLite converts the string argument of the uid queries
		// before comparing, and "1001" matches 1001.
		values.put("Content3", book.getBook_uid());
		values.put("Content4", book.getBook_name());
		values.put("Content5", book.getBook_name_eng());
		values.put("Content6", book.getBook_desc());
		values.put("Content7", book.getBook_desc_eng());
		values.put("Content8", book.getCover_img_link());
		values.put("Content9", book.getBook_link());
		values.put("Content10", book.getBook_size());
		values.put("Content11", book.getBook_price());
		values.put("Content12", book.getReal_category_id());
		values.put("Content13", "");
		values.put("Content14", book.getPublished_date());
		// Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, values);
	}

	public Cursor queueAll() {
		return sqLiteDatabase.query(MYDATABASE_TABLE, null, null, null, null, null, null);
	}

	/** The books of one category id. */
	public Cursor queueFilter(String catid) {
		return sqLiteDatabase.query(MYDATABASE_TABLE, null, "Content2=?", new String[] { catid }, null, null, null);
	}

	/** The books published in one year, matched on the first four characters of the date. */
	public Cursor queueFilterUliral(String year) {
		// For "2014-03-15", substr(Content14,1,4) gives "2014", the same four characters
		// DataManager.checkUliral takes with substring(0, 4).
		return sqLiteDatabase.query(MYDATABASE_TABLE, null, "substr(Content14,1,4)=?", new String[] { year }, null,
				null, null);
	}

	public int delete_byUID(int uid) {
		return sqLiteDatabase.delete(MYDATABASE_TABLE, "Content3=?", new String[] { String.valueOf(uid) });
	}

	/** The book's row, positioned on it. */
	public Cursor fetchNote(int uid) {
		Cursor cursor = sqLiteDatabase.query(MYDATABASE_TABLE, null, "Content3=?",
				new String[] { String.valueOf(uid) }, null, null, null);
		// Positioned so the caller can read columns at once; with no row for the uid the cursor is
		// empty and the false result of moveToFirst goes unchecked.
		cursor.moveToFirst();
		return cursor;
	}

	public int update_byUID_Note(int uid, String note) {
		ContentValues values = new ContentValues();
		values.put("Content13", note);
		// Writing "" clears the note, and a book with an empty note is left out of the note list,
		// as NotesTest checks.
		return sqLiteDatabase.update(MYDATABASE_TABLE, values, "Content3=?", new String[] { String.valueOf(uid) });
	}

	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context) {
			super(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SCRIPT_CREATE_DATABASE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
