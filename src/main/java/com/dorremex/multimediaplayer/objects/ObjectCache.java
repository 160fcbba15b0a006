/*
 * Describes one cached item: its path, its name and a progress value, all fixed at construction.
 */
package com.dorremex.multimediaplayer.objects;

@SuppressWarnings("unused")
public class ObjectCache {

    private String path;
    private String name;
    private int progress = 0;

    public ObjectCache(String _path, String _name, int _progress) {
        path = _path;
        name = _name;
        progress = _progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Removes the trailing ".download", so "song.mp3.download" gives "song.mp3".
     */
    public String getRawName() {
        // The dot is escaped and the pattern is anchored with $, so only a suffix at the very end
        // is removed; "a.download.mp3" comes back unchanged.
        return getName().replaceFirst("\\.download$", "");
    }
}
