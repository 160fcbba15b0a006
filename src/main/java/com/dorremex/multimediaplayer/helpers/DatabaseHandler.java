/*
 * Keeps a media player's saved lists in a local SQLite database: play history, blacklist,
 * favourites, per-file JSON strings and per-path cached progress. It also offers static MediaStore
 * lookups for album art and duration. One shared helper comes from getInstance(Context). onCreate
 * builds nothing, so initTables must run before any method touches a table. Queries open the
 * database through dbRead or dbWrite, build SQL from the string fragments declared at the top, and
 * bind path and type as arguments; the add methods use inTable's exactly-one-row test to choose
 * between insert and update. Read failures are logged through Res.logger and give null or an empty
 * list.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectCache;
import com.dorremex.multimediaplayer.objects.ObjectFavorite;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectItemDetails;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DB = "com_dorremex_multimediaplayer_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which has no steps, so schema changes
     * must also be reflected in the CREATE statements that initTables runs.
     */
    private static final int DB_VERSION = 1;

    public static final String VAR_IS_SELECTING_MULTIPLE = "isSelectingMultiple";
    public static final String VAR_MEDIA_TYPE = "mediaType";
    public static final String VAR_IS_FULLSCREEN = "isFullscreen";
    public static final String VAR_PROGRESS = "progress";


    // Table names
    private static final String TABLE_HISTORY = "table_history";
    private static final String TABLE_CACHE = "table_cache";
    private static final String TABLE_BLACKLIST = "table_blacklist";
    private static final String TABLE_FAVORITES = "table_favorites";
    private static final String TABLE_FILE_VARS = "table_file_vars";

    // Table columns
    private static final String COL_ROW_ID = "_id";
    private static final String COL_PATH = "path";
    private static final String COL_TYPE = "type";
    public static final String COL_EXTRA = "extra";
    private static final String COL_ADDED = "added";
    public static final String COL_VALUE = "value";
    public static final String COL_NAME = "name";
    public static final String COL_REQUIRED = "required";

    // Query statements
    private static final String QUERY_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    /**
     * Opens the column list straight after the table name; every column fragment ends in a comma,
     * so QUERY_UNIQUE_ID can close the list without a separator of its own.
     */
    private static final String QUERY_PRIMARY_KEY_AUTO = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,";
    private static final String QUERY_TYPE_CHAR = " VARCHAR,";
    private static final String QUERY_TYPE_INT = " INTEGER,";
    private static final String QUERY_TYPE_REAL = " REAL,";
    private static final String QUERY_UNIQUE_ID = " UNIQUE(_id) ON CONFLICT REPLACE)";
    private static final String QUERY_SELECT_ALL_FROM = "SELECT * FROM ";
    private static final String QUERY_SELECT = "SELECT ";
    private static final String QUERY_FROM = " FROM ";
    /**
     * Comparison fragments end in a ? placeholder so values travel as bound selection arguments;
     * the keyword fragments carry their own surrounding spaces so they can be concatenated
     * directly.
     */
    public static final String QUERY_WHERE_GT = ">?";
    private static final String QUERY_WHERE_GTE = ">=?";
    private static final String QUERY_WHERE_LT = "<?";
    private static final String QUERY_WHERE_LTE = "<=?";
    private static final String QUERY_WHERE_NOT_EQUAL = "<>?";
    public static final String QUERY_IS_EQUAL = "=?";
    private static final String QUERY_WHERE = " WHERE ";
    public static final String QUERY_AND = " AND ";
    private static final String QUERY_OR = " OR ";
    public static final String QUERY_LIKE = " LIKE ? ";
    private static final String QUERY_ORDER_BY = " ORDER BY ";
    private static final String QUERY_ORDER_ASC = " ASC ";
    private static final String QUERY_ORDER_DESC = " DESC ";

    /**
     * Shared helper created by the first getInstance(Context); closeDb reads it back through the
     * no-argument getInstance.
     */
    private static DatabaseHandler instance = null;

    /**
     * Synchronized so two threads making the first call cannot build two helpers; only the first
     * Context passed is ever used.
     */
    public static synchronized DatabaseHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseHandler(ctx);
        }
        return instance;
    }
    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    private static DatabaseHandler getInstance() {
        return instance;
    }

    private DatabaseHandler(Context _ctx) {
        super(_ctx, DB, null, DB_VERSION);
    }

    /**
     * Tables are not created here; initTables issues CREATE TABLE IF NOT EXISTS for each one, so
     * it can be repeated on every start without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each call asks SQLiteOpenHelper for the database, which opens the file on first use and
     * hands back the open connection afterwards.
     */
    private SQLiteDatabase dbWrite() {
        return this.getWritableDatabase();
    }

    private SQLiteDatabase dbRead() {
        return this.getReadableDatabase();
    }

    public void reset() {
    }

    /**
     * Must run before any table is read or written; the five tables do not refer to each other, so
     * their creation order does not matter.
     */
    public void initTables() {
        this.createTableHistory();
        this.createTableBlacklist();
        this.createTableFavorites();
        this.createTableFileVars();
        this.createTableCache();
    }

    /**
     * With the fragments above this becomes CREATE TABLE IF NOT EXISTS table_history(_id INTEGER
     * PRIMARY KEY AUTOINCREMENT,path VARCHAR,type INTEGER,added VARCHAR, UNIQUE(_id) ON CONFLICT
     * REPLACE).
     */
    public void createTableHistory() {
        this.dbWrite().execSQL(
                QUERY_CREATE_TABLE_IF_NOT_EXISTS + TABLE_HISTORY + QUERY_PRIMARY_KEY_AUTO +
                        COL_PATH + QUERY_TYPE_CHAR +
                        COL_TYPE + QUERY_TYPE_INT +
                        COL_ADDED + QUERY_TYPE_CHAR +
                QUERY_UNIQUE_ID
        );
    }

    /**
     * Unlike the other tables this one has no type column: rows are keyed by path alone, and value
     * holds an integer progress.
     */
    public void createTableCache() {
        this.dbWrite().execSQL(
                QUERY_CREATE_TABLE_IF_NOT_EXISTS + TABLE_CACHE + QUERY_PRIMARY_KEY_AUTO +
                        COL_PATH + QUERY_TYPE_CHAR +
                        COL_NAME + QUERY_TYPE_CHAR +
                        COL_VALUE + QUERY_TYPE_INT +
                        COL_ADDED + QUERY_TYPE_CHAR +
                QUERY_UNIQUE_ID
        );
    }

    public void createTableBlacklist() {
        this.dbWrite().execSQL(
                QUERY_CREATE_TABLE_IF_NOT_EXISTS + TABLE_BLACKLIST + QUERY_PRIMARY_KEY_AUTO +
                        COL_PATH + QUERY_TYPE_CHAR +
                        COL_TYPE + QUERY_TYPE_INT +
                        COL_ADDED + QUERY_TYPE_CHAR +
                QUERY_UNIQUE_ID
        );
    }

    public void createTableFavorites() {
        this.dbWrite().execSQL(
                QUERY_CREATE_TABLE_IF_NOT_EXISTS + TABLE_FAVORITES + QUERY_PRIMARY_KEY_AUTO +
                        COL_PATH + QUERY_TYPE_CHAR +
                        COL_TYPE + QUERY_TYPE_INT +
                        COL_ADDED + QUERY_TYPE_CHAR +
                QUERY_UNIQUE_ID
        );
    }

    /**
     * extra is a VARCHAR holding whatever string updateFileVar receives, stored per path and type
     * pair.
     */
    public void createTableFileVars() {
        this.dbWrite().execSQL(
                QUERY_CREATE_TABLE_IF_NOT_EXISTS + TABLE_FILE_VARS + QUERY_PRIMARY_KEY_AUTO +
                        COL_PATH + QUERY_TYPE_CHAR +
                        COL_TYPE + QUERY_TYPE_INT +
                        COL_EXTRA + QUERY_TYPE_CHAR +
                        COL_ADDED + QUERY_TYPE_CHAR +
                QUERY_UNIQUE_ID
        );
    }

    // Cache

    private boolean addCache(String path, String name, int progress) {
        // Called only from updateCache after inCache found no row; a failed insert returns -1,
        // which becomes false.
        ContentValues cv = new ContentValues();
        cv.put(COL_PATH, path);
        cv.put(COL_NAME, name);
        cv.put(COL_VALUE, progress);
        cv.put(COL_ADDED, Res.getDate());
        return this.dbWrite().insert(TABLE_CACHE, null, cv) != -1 ? true : false;
    }

    /**
     * Upsert keyed on path alone. A new path is inserted; an existing one has value and added
     * rewritten, but name keeps its first value. Example: updateCache(p, "a", 30) then
     * updateCache(p, "b", 45) leaves one row with name "a" and value 45.
     */
    public boolean updateCache(String path, String name, int progress) {
        boolean status = true;
        if (!this.inCache(path)) {
            status = this.addCache(path, name, progress);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(COL_VALUE, progress);
            cv.put(COL_ADDED, Res.getDate());
            status = this.dbWrite().update(
                    TABLE_CACHE,
                    cv,
                    COL_PATH + "=?",
                    new String[] { path }
            ) != -1 ? true : false;
        }
        return status;
    }

    /**
     * True only when exactly one cache row has this path.
     */
    private boolean inCache(String path) {
        return this.inTable(TABLE_CACHE, path);
    }

    /**
     * Returns the first row for path as an ObjectCache, or null when no row matches or the query
     * throws; finally closes the cursor on every path.
     */
    public ObjectCache getCache(String path) {
        ObjectCache item = null;
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT_ALL_FROM + TABLE_CACHE +
                            QUERY_WHERE + COL_PATH + "=?",
                    new String[]{path}
            );
            if (c.moveToFirst()) {
                String _path = c.getString(c.getColumnIndex(COL_PATH));
                String _name =  c.getString(c.getColumnIndex(COL_NAME));
                int _progress   = c.getInt(c.getColumnIndex(COL_VALUE));
                item = new ObjectCache(_path, _name, _progress);
            }
        } catch (SQLException e) {
            Res.logger("sql ex getCache "+path+" = " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return item;
    }


    // File variables

    private boolean addFileVar(String path, int type, String json) {
        // Called only from updateFileVar when no row exists yet for this path and type pair.
        ContentValues cv = new ContentValues();
        cv.put(COL_PATH, path);
        cv.put(COL_TYPE, type);
        cv.put(COL_EXTRA, json);
        cv.put(COL_ADDED, Res.getDate());
        return this.dbWrite().insert(TABLE_FILE_VARS, null, cv) != -1 ? true : false;
    }

    /**
     * Upsert keyed on path plus type, so one path can hold a separate string for each type value.
     * An existing row gets its extra text and added stamp replaced.
     */
    public boolean updateFileVar(String path, int type, String json) {
        boolean status = true;
        if (!this.inFileVar(path, type)) {
            status = this.addFileVar(path, type, json);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(COL_EXTRA, json);
            cv.put(COL_ADDED, Res.getDate());
            status = this.dbWrite().update(
                    TABLE_FILE_VARS,
                    cv,
                    COL_PATH + "=? AND " + COL_TYPE + "=?",
                    new String[]{path, String.valueOf(type)}
            ) != -1 ? true : false;
        }
        return status;
    }

    private boolean inFileVar(String path, int type) {
        return this.inTable(TABLE_FILE_VARS, path, type);
    }

    /**
     * Returns the stored extra string for path and type, or null when nothing matches or the query
     * fails.
     */
    public String getFileVar(String path, int type) {
        String extra = null;
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT + COL_EXTRA + QUERY_FROM + TABLE_FILE_VARS +
                            QUERY_WHERE + COL_PATH + "=? AND " + COL_TYPE + "=?",
                    new String[]{path, String.valueOf(type)}
            );
            // The early return still runs the finally block, so the cursor is closed on this path
            // too.
            if (!c.moveToFirst()) {
                return extra;
            }
            extra = c.getString(c.getColumnIndex(COL_EXTRA));
        } catch (SQLException e) {
            Res.logger("sql ex getFileVar "+path+" = " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return extra;
    }



    // Favorites

    public ArrayList<ObjectFavorite> getFavorites() {
        // Reads every favourite row, sorted descending by the added column's text. Each row
        // becomes an ObjectFile paired with its added stamp, marked as from the web when its type
        // is FILE_TYPE_WEB_URL. An empty table or a failed query gives an empty list, not null.
        ArrayList<ObjectFavorite> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT_ALL_FROM + TABLE_FAVORITES +
                            QUERY_ORDER_BY + COL_ADDED + QUERY_ORDER_DESC,
                    null
            );
            if (c.moveToFirst()) {
                do {
                    String  path    = c.getString(c.getColumnIndex(COL_PATH));
                    int     type    = c.getInt(c.getColumnIndex(COL_TYPE));
                    String  added   = c.getString(c.getColumnIndex(COL_ADDED));

                    ObjectFile file = new ObjectFile(path, type);
                    if(type == Constants.FILE_TYPE_WEB_URL) {
                        file.setFromWeb();
                    }

                    list.add( new ObjectFavorite(file, added) );
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Res.logger("sql getFavorites " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return list;
    }

    /**
     * Inserts without checking for an existing row, unlike addBlacklist and addHistory;
     * inFavorites is the separate membership test.
     */
    public boolean addFavorite(String path, int type) {
        ContentValues cv = new ContentValues();
        cv.put(COL_PATH, path);
        cv.put(COL_TYPE, type);
        cv.put(COL_ADDED, Res.getDate());
        return this.dbWrite().insert(TABLE_FAVORITES, null, cv) != -1 ? true : false;
    }

    public boolean inFavorites(String path, int type) {
        return this.inTable(TABLE_FAVORITES, path, type);
    }

    /**
     * Deletes every row matching path and type; delete returns the number of rows removed, so the
     * result is true even when nothing matched.
     */
    public boolean removeFavorites(String path, int type) {
        return this.dbWrite().delete(
                TABLE_FAVORITES,
                COL_PATH +"=? AND "+ COL_TYPE +"=?",
                new String[] { path, String.valueOf(type) }
        ) != -1 ? true : false;
    }

    /**
     * Removes all favourites; false only if clearTable caught an exception.
     */
    public boolean clearFavorites() {
        return this.clearTable(TABLE_FAVORITES);
    }


    // History

    public String getLastPlayed(String path, int type) {
        // Returns the added stamp that addHistory last wrote for this path and type, or null when
        // there is no such row or the query fails.
        String lastPlayed = null;
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT + COL_ADDED + QUERY_FROM + TABLE_HISTORY +
                            QUERY_WHERE + COL_PATH +"=? AND "+ COL_TYPE +"=?",
                    new String[] { path, String.valueOf(type) }
            );
            if (!c.moveToFirst()) {
                return lastPlayed;
            }
            lastPlayed = c.getString(c.getColumnIndex(COL_ADDED));
        } catch(SQLException e) {
            Res.logger("sql ex getLastPlayed " + path + " = " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return lastPlayed;
    }

    //get all
    public ArrayList<ObjectItemDetails> getHistory() {
        // Same row mapping as getFavorites, but each file and stamp become an ObjectItemDetails;
        // web URLs are marked from the web and other types are left as built.
        ArrayList<ObjectItemDetails> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT_ALL_FROM + TABLE_HISTORY +
                            QUERY_ORDER_BY + COL_ADDED + QUERY_ORDER_DESC,
                    null
            );
            if (c.moveToFirst()) {
                do {
                    String path = c.getString(c.getColumnIndex(COL_PATH));
                    int type    = c.getInt(c.getColumnIndex(COL_TYPE));
                    String added   = c.getString(c.getColumnIndex(COL_ADDED));

                    ObjectFile file = new ObjectFile(path, type);
                    if(type == Constants.FILE_TYPE_WEB_URL) {
                        file.setFromWeb();
                    }

                    list.add(new ObjectItemDetails(file, added));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Res.logger("sql getHistory " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return list;
    }

    //get url only
    public ArrayList<ObjectItemDetails> getURLHistory() {
        // The WHERE clause binds FILE_TYPE_WEB_URL as text, giving "type=? ORDER BY added DESC",
        // so only URL rows come back; each file is marked from the web without re-testing its
        // type.
        ArrayList<ObjectItemDetails> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT_ALL_FROM + TABLE_HISTORY + QUERY_WHERE+
                            COL_TYPE + QUERY_IS_EQUAL +
                            QUERY_ORDER_BY + COL_ADDED + QUERY_ORDER_DESC,
                    new String[] { String.valueOf(Constants.FILE_TYPE_WEB_URL) }
            );
            if (c.moveToFirst()) {
                do {
                    String path = c.getString(c.getColumnIndex(COL_PATH));
                    int type    = c.getInt(c.getColumnIndex(COL_TYPE));
                    String added   = c.getString(c.getColumnIndex(COL_ADDED));
                    ObjectFile file = new ObjectFile(path, type);
                    file.setFromWeb();
                    list.add(new ObjectItemDetails(file, added));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Res.logger("sql getURLHistory " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return list;
    }

    /**
     * Keeps one row per path and type. A repeat play only refreshes added, while a first play
     * inserts path, type and stamp together. cv holds only added before the branch, so the update
     * cannot rewrite path or type.
     */
    public boolean addHistory(String path, int type) {
        boolean status = true;
        ContentValues cv = new ContentValues();
        cv.put(COL_ADDED, Res.getDate());
        if(this.inHistory(path, type)) {
            long _status = this.dbWrite().update(
                    TABLE_HISTORY,
                    cv,
                    COL_PATH + "=? AND " + COL_TYPE + "=?",
                    new String[]{path, String.valueOf(type)}
            );
            status = _status != -1 ? true : false;
        } else {
            cv.put(COL_PATH, path);
            cv.put(COL_TYPE, type);
            long _status    = this.dbWrite().insert(TABLE_HISTORY, null, cv);
            status          = (_status == -1 ? false : true);
        }
        return status;
    }

    private boolean inHistory(String path, int type) {
        return this.inTable(TABLE_HISTORY, path, type);
    }

    /**
     * Returns true whenever delete does not throw, including when no row matched, because delete
     * reports a row count.
     */
    public boolean removeHistory(String path, int type) {
        return this.dbWrite().delete(
                TABLE_HISTORY,
                COL_PATH +"=? AND "+ COL_TYPE +"=?",
                new String[] { path, String.valueOf(type) }
        ) != -1;
    }

    public boolean clearHistory() {
        return this.clearTable(TABLE_HISTORY);
    }


    // Blacklist

    public ArrayList<ObjectItemDetails> getBlacklist() {
        // Rows of type FILE_TYPE_FOLDER are flagged with setIsFolder so callers can tell
        // blacklisted folders from single files.
        ArrayList<ObjectItemDetails> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT_ALL_FROM + TABLE_BLACKLIST +
                            QUERY_ORDER_BY + COL_ADDED + QUERY_ORDER_DESC,
                    null
            );
            if (c.moveToFirst()) {
                do {
                    String  path    = c.getString(c.getColumnIndex(COL_PATH));
                    int     type    = c.getInt(c.getColumnIndex(COL_TYPE));
                    String  added   = c.getString(c.getColumnIndex(COL_ADDED));
                    ObjectFile file = new ObjectFile(path, type);
                    if(type == Constants.FILE_TYPE_FOLDER) {
                        file.setIsFolder();
                    }
                    list.add(new ObjectItemDetails(file, added));
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            Res.logger("sql getBlacklist " + e.toString());
        } finally {
            this.closeCursor(c);
        }
        return list;
    }

    /**
     * Skips the insert and reports true when the pair is already present, so blacklisting twice
     * still leaves one row.
     */
    public boolean addBlacklist(String path, int type) {
        boolean status = true;
        if(!this.inBlacklist(path, type)) {
            ContentValues cv = new ContentValues();
            cv.put(COL_PATH, path);
            cv.put(COL_TYPE, type);
            cv.put(COL_ADDED, Res.getDate());
            long _status = this.dbWrite().insert(TABLE_BLACKLIST, null, cv);
            status = _status == -1 ? false : true;
        }
        return status;
    }

    public boolean removeBlacklist(String path, int type) {
        return this.dbWrite().delete(
                TABLE_BLACKLIST,
                COL_PATH +"=? AND "+ COL_TYPE +"=?",
                new String[] { path, String.valueOf(type) }
        ) != -1;
    }

    public boolean inBlacklist(String path, int type) {
        return inTable(TABLE_BLACKLIST, path, type);
    }

    public boolean clearBlacklist() {
        return this.clearTable(TABLE_BLACKLIST);
    }


    // Utilities

    public static String getAlbumArt(Cursor cursor) {
        // Reads ALBUM_ID from the cursor's current row, so the cursor must sit on a row and
        // include that column. The id is appended as a path segment to Constants.URI_ARTWORK; for
        // example, album id 42 gives that URI followed by /42.
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID));
        return ContentUris.withAppendedId(Constants.URI_ARTWORK, id).toString();
    }

    /**
     * Looks up the audio MediaStore row whose DATA equals path and builds its art URI. Returns
     * null when the resolver gives no cursor or no row matches.
     */
    public static String getAlbumArt(Context ctx, String path) {
        String albumArt = null;
        Cursor cursor = ctx.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[]{ MediaStore.Audio.AlbumColumns.ALBUM_ID },
            MediaStore.MediaColumns.DATA + "=?",
            new String[]{path},
            null
        );
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                albumArt = DatabaseHandler.getAlbumArt(cursor);
            }
            // Closed whether or not a row matched; the null check above covers a resolver that
            // returns no cursor.
            cursor.close();
        }
        return albumArt;
    }

    public static void loadDuration(Context ctx, ObjectFile file) {
        // Queries the audio table unless the file type is FILE_TYPE_VIDEO, matching DATA against
        // the file's path. Images and other types also go to the audio table; the file is left
        // unchanged when no row matches.
        Uri uri                 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String colData          = MediaStore.MediaColumns.DATA;
        String colDuration      = MediaStore.MediaColumns.DURATION;
        String[] projection    = { colDuration };
        if(file.getType() == Constants.FILE_TYPE_VIDEO) {
            uri                 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = ctx.getContentResolver().query(uri, projection, colData + "=?", new String[]{file.getPath()}, null);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                file.setDuration(cursor.getInt(cursor.getColumnIndex(colDuration)));
            }
            cursor.close();
        }
    }


    // Queries

    private boolean inTable(String table, String path, int type) {
        // True only when the query returns exactly one row for path and type; zero rows, more than
        // one, or a logged SQLException all give false. getCount is read only after moveToFirst
        // succeeds, so an empty result keeps numRows at 0.
        boolean status = true;
        int numRows = 0;
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT + COL_ROW_ID + QUERY_FROM + table +
                    QUERY_WHERE + COL_PATH + "=? AND " + COL_TYPE + "=?",
                        new String[] { path, String.valueOf(type) }
            );
            if(c != null && c.moveToFirst()) {
                numRows = c.getCount();
            }
        } catch (SQLException e) {
            Res.logger("sql ex inTable "+ path +" = "+ e.toString());
        } finally {
            this.closeCursor(c);
        }
        status = numRows != 1 ? false : true;
        return status;
    }

    private boolean inTable(String table, String path) {
        // Path-only variant used for the cache table, which has no type column; it applies the
        // same exactly-one-row rule.
        boolean status = true;
        int numRows = 0;
        Cursor c = null;
        try {
            c = this.dbRead().rawQuery(
                    QUERY_SELECT + COL_ROW_ID + QUERY_FROM + table +
                    QUERY_WHERE + COL_PATH + "=?",
                    new String[] { path }
            );
            if(c != null && c.moveToFirst()) {
                numRows = c.getCount();
            }
        } catch (SQLException e) {
            Res.logger("sql ex inTable simple "+ path +" = "+ e.toString());
        } finally {
            this.closeCursor(c);
        }
        status = numRows != 1 ? false : true;
        return status;
    }

    /**
     * A null WHERE clause deletes every row. Any exception is logged and reported as false instead
     * of being thrown.
     */
    private boolean clearTable(String table) {
        boolean status = false;
        try {
            status = this.dbWrite().delete(table, null, null) != -1 ? true : false;
        } catch (Exception e) {
            Res.logger("sql ex tableClear"+ e.toString());
        }
        return status;
    }

    private void dropTable(String table) {
        this.dbWrite().execSQL("DROP TABLE IF EXISTS " + table);
    }



    /**
     * Null-safe because callers start with c as null, and rawQuery can throw before c is assigned.
     */
    private void closeCursor(Cursor c) {
        if(c != null) {
            try {
                c.close();
            } catch (SQLException e) {
                Res.logger("sql ex cursor = " + e.toString());
            }
        }
    }

    /**
     * Closes the shared helper's database if an instance exists, logging s to tag the caller. The
     * instance field is kept, so a later dbRead or dbWrite reopens the database through
     * SQLiteOpenHelper.
     */
    public void closeDb(String s) {
        try {
            if(DatabaseHandler.getInstance() != null) {
                Res.logger("closeDb " + s);
                DatabaseHandler.getInstance().close();
            }
        } catch (SQLException e) {
            Res.logger("close db ex: " + e.toString());
        }
    }

}
