/*
 * Holds screen width, height and orientation, each set separately.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectDeviceScreen {

    /**
     * Width and height stay 0, and orientation stays -1, until their setters run.
     */
    private int width = 0;
    private int height = 0;

    private int orientation = -1;

    public ObjectDeviceScreen() {

    }

    public void setOrientation(int _orientation) {
        orientation = _orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setHeight(int _height) {
        height = _height;
    }

    public void setWidth(int _width) {
        width = _width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
