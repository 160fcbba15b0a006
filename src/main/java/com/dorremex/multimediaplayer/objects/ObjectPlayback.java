/*
 * Holds the playback state of one item: the file, the progress, the scale and rotation modes, the
 * looping, locked and fullscreen flags, and an audio manager. The constructor sets every field
 * except the audio manager to a starting value. The audio manager stays null until setAudioManager
 * is called, so getAudioManager returns null before that call.
 */
package com.dorremex.multimediaplayer.objects;

import com.dorremex.multimediaplayer.library.Constants;

@SuppressWarnings("unused")
public class ObjectPlayback {

    private boolean isLooping;
    private boolean isLocked;
    private boolean isFullscreen;
    private ObjectFile file;
    private int progress;
    private int scale;
    private int rotation;

    private ObjectAudioManager audioManager;

    public ObjectPlayback() {
        isLooping = false;
        isLocked = false;
        isFullscreen = false;
        file = null;
        progress = 0;
        // Playback starts in fill scale with no rotation.
        scale = Constants.SCALE_FILL;
        rotation = Constants.ROTATION_0;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int _progress) {
        progress = _progress;
    }

    public void setScale(int _scale) {
        scale = _scale;
    }

    public int getScale() {
        return scale;
    }

    public void setRotation(int _rotation) {
        rotation =_rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setFile(ObjectFile _file) {
        file = _file;
    }

    public ObjectFile getFile() {
        return file;
    }

    public void setLooping(boolean _looping) {
        isLooping = _looping;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean _locked) {
        isLocked = _locked;
    }

    public boolean isLooping() {
        return isLooping;
    }

    /**
     * Builds a new ObjectAudioManager on each call, which replaces the earlier one. Its volume
     * therefore goes back to -1 and its balance mode to 0, and only the mute flag comes from the
     * argument.
     */
    public void setAudioManager(boolean playMuted) {
        audioManager = new ObjectAudioManager(playMuted);
    }

    public ObjectAudioManager getAudioManager() {
        return audioManager;
    }
}
