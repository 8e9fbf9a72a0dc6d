/*
 * Owns the SQLite schema for a local database of feed, bookmark, read and generic-object tables,
 * and hands one shared writable connection to subclasses. onCreate builds every table with IF NOT
 * EXISTS, then adds any bookmark columns an older table lacks. onUpgrade and onDowngrade drop only
 * the feed and generic tables and rebuild through onCreate, so bookmark and read rows survive a
 * version change. getDB caches the connection in a static field shared by every helper instance,
 * and closeDB closes it so the next getDB reopens it.
 */
package crypto.cc.atc.servicelibrary.DB.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

abstract class BaseDBHelper extends SQLiteOpenHelper {

    //Static Reference + Connection to the DB
    private static SQLiteDatabase mDB;
    //DBHelper - Base
    //DB Name
    private static final String DB_NAME = "TOI_DB";
    //Tables
    public static final String FEED_TABLE = "feed_table";
    public static final String GENERIC_OBJECT_TABLE = "generic_table";

    public static final String BOOKMARK_TABLE = "bookmark_table";
    public static final String READ_TABLE = "read_table";
    //Generic Columns
    public static final String GENERIC_COLUMN_ID = "generic_id";
    //Generic Columns
    public static final String GENERIC_OBJECT_TYPE = "generic_object_type";
    public static final String GENERIC_OBJECT_STRING = "generic_object_string";
    public static final String GENERIC_TIME_STAMP = "feed_time_stamp";
    public static final String GENERIC_OBJECT = "generic_object";
    //Table Columns
    public static final String COL_FEED_ID = "feed_id";
    public static final String COL_FEED_CONTENT = "feed_content";
    public static final String FEED_TIME_STAMP = "feed_time_stamp";
    public static final String COL_FEED_URL = "feed_url";
    public static final String USER_TYPE = "feed_user_type";

    //Read Columns
    public static final String COL_READ_ID = "read_id";
    //Bookmark Columns
    public static final String COL_BMARK_ID = "bookmark_id";
    public static final String COL_BMARK_ITEM = "bookmark_item";
    public static final String COL_BMARK_TIME_STAMP = "bookmark_time_stamp";
    //Extra Bookmark Columns
    public static final String COL_BMARK_STRING = "bookmark_string";
    public static final String COL_BMARK_TYPE = "bookmark_type";

    public BaseDBHelper(Context context) {
        // Schema version 25; changing this number makes SQLiteOpenHelper call onUpgrade or
        // onDowngrade on the next open.
        super(context, DB_NAME, null, 25);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // COL_FEED_URL is UNIQUE ON CONFLICT REPLACE, so inserting a row for a URL already stored
        // replaces that row instead of failing.
        String sql = "CREATE TABLE IF NOT EXISTS " + FEED_TABLE +
                " (" +
                COL_FEED_ID + " INTEGER PRIMARY KEY , " +
                COL_FEED_URL + " TEXT UNIQUE ON CONFLICT REPLACE, " +
                COL_FEED_CONTENT + " TEXT, " +
                FEED_TIME_STAMP + " TEXT, " +
                USER_TYPE + " INTEGER" +
                ")";
        String sqlBookmark = "CREATE TABLE IF NOT EXISTS " + BOOKMARK_TABLE +
                " (" +
                COL_BMARK_ID + " INTEGER PRIMARY KEY , " +
                COL_BMARK_ITEM + " TEXT , " +
                COL_BMARK_TIME_STAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP " +
                ")";

        String sqlRead = "CREATE TABLE IF NOT EXISTS " + READ_TABLE +
                " (" +
                COL_READ_ID + " INTEGER PRIMARY KEY " +
                ")";

        String sqlGenericTable = "CREATE TABLE IF NOT EXISTS " + GENERIC_OBJECT_TABLE +
                " (" +
                GENERIC_COLUMN_ID + " INTEGER PRIMARY KEY , " +
                GENERIC_OBJECT_TYPE + " TEXT, " +
                GENERIC_OBJECT_STRING + " TEXT, " +
                GENERIC_TIME_STAMP + " TEXT, " +
                GENERIC_OBJECT + " TEXT" +
                ")";
        db.execSQL(sql);
        db.execSQL(sqlBookmark);
        db.execSQL(sqlGenericTable);
        db.execSQL(sqlRead);
        // Runs after the bookmark table exists. On a freshly created table only the string and
        // type columns are missing, since the timestamp column is created above.
        addBookmarksExtraColumns(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Feed and generic tables are dropped and rebuilt. The CREATE IF NOT EXISTS statements in
        // onCreate then leave the bookmark and read tables and their rows in place.
        db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GENERIC_OBJECT_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GENERIC_OBJECT_TABLE);
        onCreate(db);
    }

    /**
     * Lazily opens a writable connection and caches it in the static mDB, opening a new one after
     * closeDB or any other close.
     */
    public synchronized SQLiteDatabase getDB() {
        if (mDB == null || !mDB.isOpen())
            mDB = getWritableDatabase();
        return mDB;
    }

    /**
     * mDB keeps the closed reference; getDB detects this through isOpen and reopens.
     */
    public void closeDB() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }


    private void addBookmarksExtraColumns(SQLiteDatabase db) {
        // The query is run only to read the table's column names from the cursor; getColumnIndex
        // returns -1 for a column that does not exist.
        Cursor c = db.rawQuery("SELECT * FROM " + BOOKMARK_TABLE, null);
        String sqlAddBookmarkTime = null;
        String sqlAddBookmarkString = null;
        String sqlAddBookmarkType = null;

        if (c.getColumnIndex(COL_BMARK_TIME_STAMP) == -1) {
            sqlAddBookmarkTime = "ALTER TABLE " + BOOKMARK_TABLE + " ADD " + "'" + COL_BMARK_TIME_STAMP + "'" + " DATETIME";
        }
        if (c.getColumnIndex(COL_BMARK_STRING) == -1) {
            sqlAddBookmarkString = "ALTER TABLE " + BOOKMARK_TABLE + " ADD " + "'" + COL_BMARK_STRING + "'" + " TEXT";
        }
        if (c.getColumnIndex(COL_BMARK_TYPE) == -1) {
            // A NOT NULL column added to a table that already has rows needs a default, so
            // existing bookmarks get -1.
            sqlAddBookmarkType = "ALTER TABLE " + BOOKMARK_TABLE + " ADD " + "'" + COL_BMARK_TYPE + "'" + " INTEGER NOT NULL DEFAULT (-1)";
        }
        c.close();
        // The ALTER statements run only after the cursor is closed. An SQLiteException in one of
        // them is printed and skips the statements after it.
        try {
            if (sqlAddBookmarkTime != null)
                db.execSQL(sqlAddBookmarkTime);

            if (sqlAddBookmarkString != null)
                db.execSQL(sqlAddBookmarkString);

            if (sqlAddBookmarkType != null)
                db.execSQL(sqlAddBookmarkType);

        } catch (SQLiteException neverMind) {
            neverMind.printStackTrace();
        }
    }

}
