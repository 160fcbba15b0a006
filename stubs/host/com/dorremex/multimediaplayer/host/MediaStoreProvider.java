// Stand-in for a phone's media store (see README): the "media" content provider, filled by scanning storage.
package com.dorremex.multimediaplayer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.dorremex.multimediaplayer.helpers.FileManager;

import java.io.File;

/**
 * Answers the media store's external video, audio and image tables (content://media/external/
 * video|audio|images/media) from SQLite tables with the columns the app reads: _data, duration,
 * album_id. scan fills them as a phone's media scanner does: every file of external storage with
 * one of FileManager's extensions, leaving out hidden files and folders and folders holding a
 * .nomedia file. Scanned files also get their metadata registered for MediaMetadataRetriever.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"video", "audio", "images"};
    private SQLiteDatabase db;
    /** How long a query waits before it reads the store, as on a busy phone; none by default. */
    private volatile long queryDelayMs = 0;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                    + "duration INTEGER, album_id INTEGER)");
        }
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** Rebuilds the tables from what external storage holds now. */
    public void scan() {
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        scan(getContext(), Environment.getExternalStorageDirectory());
    }

    private void scan(Context ctx, File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            registerHidden(ctx, files);
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                registerHidden(ctx, new File[]{file});
            } else if (file.isDirectory()) {
                scan(ctx, file);
            } else {
                int type = FileManager.getFileType(file.getPath());
                if (type != -1) {
                    MediaFileInfo.serveRetriever(ctx, file);
                    ContentValues row = new ContentValues();
                    row.put("_data", file.getAbsolutePath());
                    if (type != 40) {
                        row.put("duration", MediaFileInfo.read(file).durationMs);
                    }
                    long id = db.insert(table(type), null, row);
                    if (type == 20) {
                        row.clear();
                        row.put("album_id", id);
                        db.update("audio", row, "_id=?", new String[]{String.valueOf(id)});
                    }
                }
            }
        }
    }

    /** Files the store leaves out still have metadata that a retriever reads from the file. */
    private static void registerHidden(Context ctx, File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                registerHidden(ctx, file.listFiles());
            } else if (FileManager.getFileType(file.getPath()) != -1) {
                MediaFileInfo.serveRetriever(ctx, file);
            }
        }
    }

    private static String table(int type) {
        return type == 10 ? "video" : type == 20 ? "audio" : "images";
    }

    /** content://media/external/{video,audio,images}/media */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        for (String table : TABLES) {
            if (table.equals(kind)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            Thread.sleep(queryDelayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Holds each later query back by that long before it reads the store. */
    public void holdQueries(long ms) {
        queryDelayMs = ms;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The app only reads the media store. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
