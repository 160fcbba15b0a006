/*
 * Pairs a display name with a path, both fixed at construction.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectFileExplorer {

    private String name;
    private String path;

    public ObjectFileExplorer(String _name, String _path) {
        name = _name;
        path = _path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
