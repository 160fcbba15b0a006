/*
 * Pairs a file extension with an int type.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectDeepSearch {

    private String extension;
    private int type;

    public ObjectDeepSearch(String _extension, int _type) {
        extension = _extension;
        type = _type;
    }

    public String getExtension() {
        // The dot is added here, so the extension is stored without one: "mp4" gives ".mp4".
        return "." + extension;
    }

    public int getType() {
        return type;
    }
}
