/*
 * Builds MediaStore queries that list video, audio or image files, and provides static helpers
 * that split file paths and map extensions to file types. A caller sets showSmallFiles and,
 * optionally, a folder path, then calls initCursor with a media type to choose the URI,
 * projection, selection and arguments. getCursor or getCursorDeepSearch then runs the query, and
 * the getters tell the cursor's reader which columns it holds. The query settings live in fields
 * between calls, so initCursor must run before either cursor method.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;

public class FileManager {

    private String path;
    private boolean showSmallFiles;
    private boolean loadAlbumArt;
    private boolean loadDuration;
    private String colDuration  = null;
    private String colData;
    private Context ctx;
    private String selection    = null;
    private Uri uri             = null;
    private String[] projection = null;
    private String[] where      = null;

    /**
     * Minimum duration in milliseconds (20 * 1000 = 20000, i.e. 20 s) that a video or audio file
     * needs to be listed when small files are hidden.
     */
    public static final int SMALL_FILE_DURATION    = 20 * 1000;

    /**
     * Matched case-insensitively by getFileType; no extension appears in more than one of the
     * three lists, so the order of the checks does not change any result.
     */
    public static final String[] VIDEO_EXTENSIONS = {
        "mkv", "mp4", "avi", "mov", "3gp", "wmv", "flv", "mpeg", "mpg", "asf",
        "dv", "vob", "wtv", "rm", "ts", "ogv", "webm"
    };
    public static final String[] AUDIO_EXTENSIONS = {
        "mp3", "wma", "flac", "m4a", "aac", "a3c", "aiff", "au", "dts", "mp2",
            "ogg", "opus", "wv", "wav", "ra"
    };
    public static final String[] IMAGE_EXTENSIONS = {
            "jpg", "jpeg", "bmp", "png", "gif", "tiff"
    };

    public FileManager(Context _ctx) {
        this.ctx = _ctx;
    }

    public void setShowSmallFiles(boolean _showSmallFiles) {
        this.showSmallFiles = _showSmallFiles;
    }

    public boolean getLoadAlbumArt() {
        return this.loadAlbumArt;
    }
    public boolean getLoadDuration() {
        return this.loadDuration;
    }
    public String getColData() {
        return this.colData;
    }
    public String getColDuration() {
        return this.colDuration;
    }


    /**
     * Keeps everything up to and including the last slash: "/a/b/c.mp3" gives "/a/b/". A path
     * without a slash gives null; a null path throws.
     */
    public static String getFolderPath(String path) {
        String folder = null;
        int index = path.lastIndexOf("/");
        if(index > -1) {
            folder = path.substring(0, index+1);
        }
        return folder;
    }

    /**
     * Text after the last dot, e.g. "Movie.MKV" gives "MKV". Returns "" for null or a name without
     * a dot.
     */
    public static String getExtension(String path) {
        return path != null && path.lastIndexOf(".") != -1
            ? path.substring(path.lastIndexOf(".")+1)
            : "";
    }

    /**
     * Null becomes "", and all leading dots are stripped, so "..x" gives "x".
     */
    private static String getTrimmedName(String name) {
        String fileName = name;
        if(fileName == null) {
            fileName = "";
        } else if(fileName.startsWith(".")) {
            fileName = fileName.replaceAll("^\\.+", "");
        }
        return fileName;
    }

    /**
     * "/a/b/c.mp3" gives folder "/a/b/", which is trimmed to "/a/b"; the part after the last
     * slash, "b", is returned. When the folder equals ROOT_EXTERNAL_DIRECTORY (ignoring case), the
     * full folder path is returned instead; a path with no slash gives null.
     */
    public static String getFolderName(String path) {
        String folderName   = null;
        String folder       = FileManager.getFolderPath(path);
        if(!Constants.ROOT_EXTERNAL_DIRECTORY.equalsIgnoreCase(folder)) {
            if(folder != null) {
                if(folder.endsWith("/")) {
                    folder = folder.substring(0, folder.length()-1);
                }
                int index = folder.lastIndexOf("/");
                if(index > -1) {
                    folderName = folder.substring(index+1, folder.length());
                }
            }
        } else {
            folderName = folder;
        }
        return folderName;
    }

    /**
     * "/x/.song.mp3" keeps "song.mp3": the text after the last slash, with any leading dots
     * removed. The path must not be null.
     */
    public static String getFileDisplayName(String path) {
        String fileName = path;
        int index = fileName.lastIndexOf("/");
        if(index > -1) {
            fileName = fileName.substring(index+1, fileName.length());
        }
        // remove leading dots of hidden files
        while(fileName.startsWith(".")) {
            fileName = fileName.substring(1, fileName.length());
        }
        return fileName;
    }

    /**
     * "clip.final.mp4" finds the last dot, measures ".mp4" as 4 characters and cuts them, giving
     * "clip.final". ".hidden" is cut to "", and getTrimmedName then strips any leading dots that
     * remain.
     */
    public static String getRawName(String name) {
        String fileName = name;
        int index = fileName.lastIndexOf(".");
        if(index > -1) {
            int pos = fileName.substring(index, fileName.length()).length();
            fileName = fileName.substring(0, fileName.length()-pos);
        }
        return FileManager.getTrimmedName(fileName);
    }

    /**
     * Runs the query that initCursor prepared. Clearing path here only affects the next
     * initCursor, because this query's selection is already built.
     */
    public Cursor getCursor() {
        this.setPath(null);
        return ctx.getContentResolver().query(this.uri, this.projection, selection, where, null);
    }

    /**
     * Reuses initCursor's URI and projection but swaps the duration filter for an exact match on
     * the DATA column, so it returns only rows for the one file path given.
     */
    public Cursor getCursorDeepSearch(String path) {
        this.setPath(null);
        return ctx.getContentResolver().query(this.uri, this.projection, this.colData+DatabaseHandler.QUERY_IS_EQUAL, new String[]{path}, null);
    }

    /**
     * The single bound value for "duration>?": "0" lists every file with a positive duration,
     * otherwise "20000" hides files of 20 s or less.
     */
    private String[] getWhere(boolean showSmallFiles) {
        return new String[] {
                showSmallFiles ? "0" : String.valueOf(FileManager.SMALL_FILE_DURATION)
        };
    }


    /**
     * Read by initCursor, so it must be set before that call to add a folder filter.
     */
    public void setPath(String _path) {
        this.path = _path;
    }

    /**
     * Both flags are reset on every call; only the audio branch turns album art on, and only the
     * image branch turns duration off.
     */
    public void initCursor(int mediaType) {
        this.loadDuration   = true;
        this.loadAlbumArt   = false;

        this.where          = this.getWhere(this.showSmallFiles);

        switch(mediaType) {
            // Favourites (50) are read from the database; the video query only opens the cursor
            // their listing needs, instead of the last type's query with this call's arguments.
            case Constants.FILE_TYPE_FAV:
            case Constants.FILE_TYPE_VIDEO:
                this.uri                = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                this.colDuration        = MediaStore.Video.VideoColumns.DURATION;
                // Matches rows whose duration exceeds where[0], which is 0 or 20000 depending on
                // showSmallFiles.
                this.selection          = this.colDuration + DatabaseHandler.QUERY_WHERE_GT;
                this.projection         = new String[]{
                        MediaStore.MediaColumns.DATA,
                        this.colDuration
                };
                break;
            case Constants.FILE_TYPE_AUDIO:
                this.uri                = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                this.colDuration        = MediaStore.Audio.AudioColumns.DURATION;
                this.selection          = this.colDuration + DatabaseHandler.QUERY_WHERE_GT;
                this.projection         = new String[]{
                        MediaStore.MediaColumns.DATA,
                        this.colDuration,
                        MediaStore.Audio.AlbumColumns.ALBUM_ID
                };
                // ALBUM_ID is in the projection so the cursor's reader can pass rows to
                // DatabaseHandler.getAlbumArt(Cursor).
                this.loadAlbumArt       = true;
                break;
            case Constants.FILE_TYPE_IMAGE:
                // Images are not filtered by duration; because selection is null, the folder
                // filter below is also skipped for them.
                this.selection          = null;
                this.where              = null;
                this.uri                = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                this.projection         = new String[]{ MediaStore.Images.ImageColumns.DATA };
                this.loadDuration       = false;
            break;
        }
        // uri stays null only while no recognised type has been passed to this instance; in that
        // case colData is left unset.
        if(this.uri == null) {
            Res.logger("no URI returned in getMediaList for type: "+mediaType);
        } else {
            // DATA is the first column of every projection above, so colData always names the file
            // path column.
            this.colData = this.projection[0];
            // Example: path "/sdcard/Music/" with small files hidden gives selection "duration>?
            // AND _data LIKE ? " and arguments {"20000", "/sdcard/Music/%"}, which matches files
            // anywhere below that folder.
            if(this.path != null && this.selection != null) {
                this.selection = this.selection + DatabaseHandler.QUERY_AND + this.colData+ DatabaseHandler.QUERY_LIKE;
                this.where = new String[] {
                        this.where[0],
                        "" + this.path + "%"
                };
            }
        }
    }



    /**
     * Returns -1 when the extension is in no list; otherwise the constant of the list that
     * contains it, compared case-insensitively.
     */
    public static int getFileType(String path) {
        int type = -1;
        String ext = FileManager.getExtension(path);
        for (String extension : FileManager.VIDEO_EXTENSIONS) {
            if(extension.equalsIgnoreCase(ext)) {
                type = Constants.FILE_TYPE_VIDEO;
                break;
            }
        }
        for (String extension : FileManager.AUDIO_EXTENSIONS) {
            if(extension.equalsIgnoreCase(ext)) {
                type = Constants.FILE_TYPE_AUDIO;
                break;
            }
        }
        for (String extension : FileManager.IMAGE_EXTENSIONS) {
            if(extension.equalsIgnoreCase(ext)) {
                type = Constants.FILE_TYPE_IMAGE;
                break;
            }
        }
        return type;
    }

}
