/*
 * Pairs an ObjectFile with an "added" string, both fixed at construction.
 */
package com.dorremex.multimediaplayer.objects;

@SuppressWarnings("unused")
public class ObjectItemDetails {

    private String added;
    private ObjectFile file = null;

    public ObjectItemDetails(ObjectFile _file, String _added) {
        file = _file;
        added = _added;
    }

    public String getAdded() {
        return added;
    }

    public ObjectFile getFile() {
        return file;
    }

}
