/*
 * Stores saved friends in one SQLite table: name, number, photo link, category, user id and a
 * favourite flag. The constructor opens the database for writing right away, which creates the
 * table on first use. Insert, update and delete run against that table by row id. Group and child
 * queries list categories and the friends in each one. Every query returns an open Cursor that the
 * caller has to close. Any change to the version constant drops the table and recreates it empty.
 */
package telvabex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class SQL_DatabaseHelper {
    /**
     * Named _id so the cursors can feed Android's CursorAdapter classes, which require a column
     * with that name.
     */
    public static final String FRIENDS_TABLE_COLUMN_ID = "_id";
    public static final String FRIENDS_PHOTO_URI = "FRIENDS_PHOTO_LINK";
    public static final String FRIENDS_NAME = "FRIENDS_NAME";
    public static final String FRIENDS_NUMBER = "FRIENDS_NUMBER";
    public static final  String USER_ID = "USER_ID";
    public static final String CATEGORY = "CATEGORY";
    public static final String BOOLEAN_FLAG_FAVORITE = "FAVORITE_FLAG";
    private static final String DATABASE_NAME = "TEST.db";
    private static final String TABLE_NAME = "TEST_TABLE";
    /**
     * Changing this value makes onUpgrade run on the next open, which deletes every stored row.
     */
    private static final int DATABASE_VERSION = 98;
    private static final String TAG = SQL_DatabaseHelper.class.getSimpleName();
    private DatabaseOpenHelper openHelper;
    private SQLiteDatabase database;
    public SQL_DatabaseHelper(Context context) {
        openHelper = new DatabaseOpenHelper(context);
        // Opening here runs onCreate or onUpgrade on the calling thread. The helper caches the
        // opened database, so later getWritableDatabase calls return it.
        database = openHelper.getWritableDatabase();
    }
    public void insertData(Context context,String friendName, String number, String friendPhotoUri, String category_name, String userid, Integer favoriteFlag) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(FRIENDS_NAME, friendName);
        // A null favoriteFlag is stored as SQL NULL, not as the column default of 0.
        contentValues.put(BOOLEAN_FLAG_FAVORITE, favoriteFlag);
        contentValues.put(FRIENDS_NUMBER, number);
        contentValues.put(FRIENDS_PHOTO_URI, friendPhotoUri);
        contentValues.put(CATEGORY, category_name);
        contentValues.put(USER_ID, userid);
        try{
            // Throws on any UNIQUE or NOT NULL violation. That includes a repeated name or number
            // and also a null number, photo link, category or user id, and all of these show the
            // same toast.
            database.insertOrThrow(TABLE_NAME, null, contentValues);}
        catch (SQLiteConstraintException e)
        {Toast.makeText(context,"Already added in your favourite list",Toast.LENGTH_SHORT).show();
            Log.e("SQLITE EXCEPTION","Tried to insert duplicate data");
        }
    }

    public  int numberOfRows(){
        return (int) DatabaseUtils.queryNumEntries(openHelper.getReadableDatabase(), TABLE_NAME);
    }

    public Cursor getSingleData(int id){
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // The id is an int, so only digits can reach the SQL text.
        return db.rawQuery( "select * from "+TABLE_NAME +" where "+FRIENDS_TABLE_COLUMN_ID+"="+id, null );
    }

    public Cursor getAllData() {
        String buildSQL = "SELECT * FROM " + TABLE_NAME;
        Log.d(TAG, "getAllData SQL: " + buildSQL);
        return database.rawQuery(buildSQL, null);
    }

    public boolean updateName(Integer id, String name, Integer fav_flag)
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FRIENDS_NAME, name);
        contentValues.put(BOOLEAN_FLAG_FAVORITE, fav_flag);
        // The count of changed rows is discarded, so this returns true even when no row has that
        // id.
        db.update(TABLE_NAME, contentValues, FRIENDS_TABLE_COLUMN_ID+"="+ id, null);
        return true;
    }

    public boolean setFavorite(Integer id, boolean flag)
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The Boolean is stored as 1 or 0 in the INTEGER column.
        contentValues.put(BOOLEAN_FLAG_FAVORITE, flag);
        db.update(TABLE_NAME, contentValues, FRIENDS_TABLE_COLUMN_ID+"="+ id, null);
        return true;
    }

    public Integer deleteFavorite(long id)
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Returns how many rows were removed, 0 when the id is not present.
        return db.delete(TABLE_NAME,
                FRIENDS_TABLE_COLUMN_ID+"="+id,
                null);
    }

    public Integer delete_table()
    {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // A null where clause removes every row but keeps the table and its AUTOINCREMENT counter.
        return db.delete(TABLE_NAME,null,null);
    }
    public Cursor fetchGroup() {

        SQLiteDatabase db = openHelper.getReadableDatabase();
        // Returns one row per distinct category. SQLite fills the other columns from an arbitrary
        // row of each group.
        String query = "SELECT * FROM " + TABLE_NAME + " GROUP BY " + CATEGORY;
        return db.rawQuery(query, null);
    }

    public Cursor fetchChildren(String category) {

        SQLiteDatabase db = openHelper.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CATEGORY + "=?";
        // A null category becomes the text "null", so it matches only rows whose category is that
        // literal string.
        return db.rawQuery(query, new String[]{String.valueOf(category)});
    }
    public Cursor getOneRow(int id) {

        SQLiteDatabase db = openHelper.getReadableDatabase();
        // The id is quoted as text, but the column's integer affinity converts it, so getOneRow(5)
        // matches the same row as getSingleData(5).
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + FRIENDS_TABLE_COLUMN_ID + "='" + id +"'";
        return db.rawQuery(query, null);
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {
        // Constructor
        public DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // UNIQUE on both name and number means a friend with an existing name is rejected even
            // with a new number. AUTOINCREMENT stops deleted ids from being reused.
            String buildSQL = "CREATE TABLE " + TABLE_NAME +"( "
                    +FRIENDS_TABLE_COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 1 , "
                    +FRIENDS_NAME+ " TEXT NOT NULL UNIQUE, "
                    +FRIENDS_NUMBER+ " TEXT NOT NULL UNIQUE, "
                    +FRIENDS_PHOTO_URI+" TEXT NOT NULL, "
                    +CATEGORY+" TEXT NOT NULL, "
                    +USER_ID+" TEXT NOT NULL, "
                    +BOOLEAN_FLAG_FAVORITE+" INTEGER DEFAULT 0 )";
            Log.d(TAG, "onCreate SQL: " + buildSQL);
            sqLiteDatabase.execSQL(buildSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Every version change discards all saved data before onCreate rebuilds the empty
            // table.
            String buildSQL = "DROP TABLE IF EXISTS "+TABLE_NAME;
            Log.d(TAG, "onUpgrade SQL: " + buildSQL);
            sqLiteDatabase.execSQL(buildSQL);
            onCreate(sqLiteDatabase);
        }
    }
}
