/*
 * Describes one playable or showable item (a local file, a folder or a web entry) together with
 * its playback flags and its subtitle, cache and extra-data details. Derived values are worked out
 * lazily and stored in fields: the display name, the folder path and the JSON parsed from vars.
 * Each is fixed at its first read, so the path and the folder or web flags have to be set before
 * getName, getFolderPath or getVars is first called. copy() produces a clone that ObjectQueue
 * marks as queued without changing the original.
 */
package com.dorremex.multimediaplayer.objects;

import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a file to play or show
 */
@SuppressWarnings({"unused"})
public class ObjectFile implements Cloneable {

    private String path;
    // Stays null until getName fills it; after that it is returned as stored.
    private String name = null;
    private String resolution = null;
    private int type;
    private long modified;
    private String albumArt = null;
    private String subtitlePath = null;
    // Stays null until getFolderPath fills it from the path.
    private String folder = null;
    // An empty string means no extra data, and getVars then returns null.
    private String vars = "";

    private int duration = 0;
    private int screenNumber = 0;

    private boolean isChecked = false;
    private int totalFiles = 0;
    private boolean isFromQueue = false;
    private boolean isFromWeb = false;
    private boolean isFolder = false;
    private boolean isFromDeepSearch = false;
    private boolean goBackOnAction = false;

    // Holds the object parsed from vars after the first successful getJSON call.
    private JSONObject json = null;
    private ObjectCache objectCache = null;

    // The type is given here, and the object starts out as a plain file, not a folder.
    public ObjectFile(String _path, int _type) {

        setPath(_path);
        setType(_type);
        setFromQueue(false);
        isFolder = false;

    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    public void setObjectCache(ObjectCache _objectCache) {
        objectCache = _objectCache;
    }

    public void setIsFolder() {
        isFolder = true;
    }

    public void setTotalFiles(int _total) {
        totalFiles = _total;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setGoBackOnAction() {
        goBackOnAction = true;
    }

    public boolean goBackOnAction() {
        return this.goBackOnAction;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setPath(String _path) {
        path = _path;
    }

    public void setVars(String _vars) {
        vars = _vars;
    }

    // Returns null for empty vars. Otherwise it returns the parsed object, which is also null when
    // vars is not valid JSON.
    public JSONObject getVars() {

        return vars.length() == 0 ? null : getJSON();

    }

    // When parsing fails, json stays null and the error is logged, so every later call parses
    // again and logs again.
    private JSONObject getJSON() {

        if (json == null) {
            try {
                json = new JSONObject(vars);
            } catch (JSONException e) {
                Res.logger("getVars ex " + e.toString());
            }
        }

        return json;

    }

    public void setFromWeb() {
        isFromWeb = true;
    }

    public void cancelFromWeb() {
        isFromWeb = false;
    }

    public boolean isFromWeb() {
        return isFromWeb;
    }

    public void setType(int _type) {
        type = _type;
    }

    public void setFromQueue(boolean _fromQueue) {
        isFromQueue = _fromQueue;
    }

    public boolean isFromQueue() {
        return isFromQueue;
    }

    public void setSubtitlePath(String _subtitlePath) {
        subtitlePath = _subtitlePath;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    // Builds the subtitle candidate from the folder path, the raw name and SUB_EXT, checks the
    // file system on every call, and returns null when no such file exists.
    public String getSubtitleAuto() {

        String subPath = getFolderPath() + getRawName() + Constants.SUB_EXT;

        return !new File(subPath).exists() ? null : subPath;

    }

    public void setScreenNumber(int _screenNumber) {
        screenNumber = _screenNumber;
    }

    public int getScreenNumber() {
        return screenNumber;
    }

    // The stored number starts at 0, so screen 0 is shown as "1".
    public String getScreenNumberLabel() {
        return String.valueOf(getScreenNumber() + 1);
    }

    public void setResolution(String _resolution) {
        resolution = _resolution;
    }

    public String getResolution() {
        return resolution;
    }

    public void setModified(long _modified) {
        modified = _modified;
    }

    public void setFromDeepSearch() {
        isFromDeepSearch = true;
    }

    public boolean isFromDeepSearch() {
        return isFromDeepSearch;
    }

    public long getModified() {
        return modified;
    }

    public String getModifiedDate() {
        return Res.formatDateSimple(getModified());
    }

    public void setDuration(int _duration) {
        duration = _duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getDurationFormatted() {
        // A duration of 0 is treated as unknown and gives null instead of a formatted string.
        return (getDuration() == 0) ? null : Res.getDurationFormatted(getDuration());
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String _albumArt) {
        albumArt = _albumArt;
    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        return FileManager.getExtension(getPath());
    }

    public String getFolderPath() {

        if (folder == null) {
            folder = FileManager.getFolderPath(getPath());
        }

        return folder;

    }

    public int getType() {
        return type;
    }

    // Folders use the folder name, web items use the whole path, and all other items use the file
    // display name. The order of the checks means a folder flag wins over the web flag.
    public String getName() {

        if (name == null) {

            if (isFolder()) {
                name = FileManager.getFolderName(getPath());
            } else if (isFromWeb()) {
                name = getPath();
            } else {
                name = FileManager.getFileDisplayName(getPath());
            }

        }

        return name;

    }

    public String getRawName() {
        // Built from getName, so for a web item the full path is what gets stripped.
        return FileManager.getRawName(getName());
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    // A copy with the same fields, so a queue can mark its own entries.
    public ObjectFile copy() {
        // Object.clone copies the fields one by one, so the copy shares the cache object and the
        // parsed JSON. The class implements Cloneable, so the catch is only there for the checked
        // exception.
        try {
            return (ObjectFile) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
