/*
 * Stores and reads cached feed content keyed by URL in the feed table built by BaseDBHelper, using
 * the shared connection from getDB. insertFeed writes or replaces a row with a millisecond
 * timestamp and a private/public flag. getFeed and getSerializedObject read a row back, and
 * deleteFeed and clearData remove one row or the whole table.
 */
package crypto.cc.atc.servicelibrary.DB.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import crypto.cc.atc.servicelibrary.utils.Serializer;

import java.util.Date;
import java.util.HashMap;

public class FeedDBHelper extends BaseDBHelper {

    //Table Columns
    public static final String FEED_TABLE = "feed_table";
    /**
     * These constants repeat the base class's names and values and hide them; both sets must stay
     * equal, since the table is created from the base ones.
     */
    public static final String COL_FEED_ID = "feed_id";
    public static final String COL_FEED_CONTENT = "feed_content";
    public static final String FEED_TIME_STAMP = "feed_time_stamp";
    public static final String COL_FEED_URL = "feed_url";
    public static final String USER_TYPE = "feed_user_type";

    public FeedDBHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    public void insertFeed(String strUrl, String strContent, Boolean isUserPrivate) {
        SQLiteDatabase db = getDB();
        ContentValues cv = new ContentValues();
        cv.put(COL_FEED_URL, strUrl);
        cv.put(COL_FEED_CONTENT, strContent);
        // The timestamp is the current time in epoch milliseconds, stored as text; getFeed hands
        // it back unchanged.
        cv.put(FEED_TIME_STAMP, String.valueOf(new Date().getTime()));
        // 1 marks a private user, 0 a public one
        if (isUserPrivate)
            cv.put(USER_TYPE, 1);
        else
            cv.put(USER_TYPE, 0);
        // CONFLICT_REPLACE together with the UNIQUE URL column means a second insert for the same
        // URL replaces the first row.
        db.insertWithOnConflict(FEED_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFeed(String strUrl) {
        SQLiteDatabase db = null;
        try {
            db = getDB();
            // The delete runs in a transaction; an SQLiteException skips setTransactionSuccessful,
            // so endTransaction rolls the delete back.
            db.beginTransaction();
            String whereClause = COL_FEED_URL + "=?";
            String[] whereArgs = new String[]{String.valueOf(strUrl)};
            db.delete(FEED_TABLE, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (SQLiteException neverMind) {
        } finally {
            db.endTransaction();
        }
    }

    public void clearData() {
        SQLiteDatabase db = getDB();
        // Drops only the feed table. onCreate then recreates it empty and leaves the other tables,
        // created IF NOT EXISTS, as they are.
        db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
        onCreate(db);
    }

    /**
     * Returns the content column of the first row for the URL; the URL is bound as a query
     * parameter, not pasted into the SQL.
     */
    public String getSerializedObject(String url) {
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + FEED_TABLE +
                    " WHERE " + COL_FEED_URL + "=?";
            String strUrl[] = new String[]{url};
            cursor = db.rawQuery(sql, strUrl);
            cursor.moveToFirst();
            int fieldIndex = cursor.getColumnIndex(COL_FEED_CONTENT);

            return cursor.getString(fieldIndex);
        } finally {
            cursor.close();
        }
    }

    public Boolean getFeed(String url, HashMap<String, Object> hmpCache,
                        HashMap<String, String> hmpUrlTimeStamp, Boolean isModelAvailable) {
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + FEED_TABLE
                    + " WHERE " + COL_FEED_URL + "=?";
            String strUrl[] = new String[]{url};
            cursor = db.rawQuery(sql, strUrl);
            if (cursor.moveToFirst()) {

                String strTimeStampKey = cursor.getString(cursor.getColumnIndex(FEED_TIME_STAMP));
                String strdData = cursor.getString(cursor.getColumnIndex(COL_FEED_CONTENT));


                // isModelAvailable chooses what is cached: the content deserialized by Serializer,
                // or the raw stored string.
                if (isModelAvailable)
                    hmpCache.put(url, Serializer.deserialize(strdData));
                else
                    hmpCache.put(url, strdData);

                hmpUrlTimeStamp.put(url, strTimeStampKey);

                // true means both maps now hold entries keyed by url; false means no row exists
                // and neither map was changed.
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

}
