/*
 * Holds audio settings for playback: volume, balance mode and mute state, with mute given at
 * construction.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectAudioManager {

    /**
     * Stays -1 until setVolume is called.
     */
    private int volume = -1;
    /**
     * Left at 0 until setBalanceMode is called.
     */
    private int balanceMode;
    private boolean isMuted;

    public ObjectAudioManager(boolean _isMuted) {
        setMuted(_isMuted);
    }

    public void setVolume(int _volume) {
        volume = _volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setBalanceMode(int _balanceMode) {
        balanceMode = _balanceMode;
    }

    public int getBalanceMode() {
        return balanceMode;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }
}
