package com.dorremex.multimediaplayer.objects;

import java.util.ArrayList;

/**
 * The file list is created on the first addFile, so getFiles returns null until then.
 */
public class ObjectQueue {

    private boolean isLooping = false;
    private int screenNumber;
    private ArrayList<ObjectFile> files = null;

    public ObjectQueue(int _screenNumber) {
        setScreenNumber(_screenNumber);
    }

    public boolean isLooping() {
        return isLooping;
    }

    public void setLooping(boolean _looping) {
        isLooping = _looping;
    }

    public void setScreenNumber(int _screenNumber) {
        screenNumber = _screenNumber;
    }

    public int getScreenNumber() {
        return screenNumber;
    }

    public void addFile(ObjectFile file) {

        if (files == null) {
            files = new ArrayList<>();
        }

        // Stores a copy marked as coming from a queue; the file passed in (the list's, or a
        // screen's) stays unmarked, so another screen showing it shows no queue.
        ObjectFile queued = file.copy();
        queued.setFromQueue(true);
        files.add(queued);

    }

    public ArrayList<ObjectFile> getFiles() {
        return files;
    }

    /**
     * Calls with no list or an index out of range are ignored.
     */
    public void removeFile(int pos) {

        if (files != null && pos >= 0 && files.size() > pos) {
            files.remove(pos);
        }

    }

}
