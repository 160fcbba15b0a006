/*
 * Holds a version code, starting at 1, and a required flag that starts false.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectAppServices {

    private int versionCode = 1;
    private boolean required = false;

    public ObjectAppServices() {

    }

    /**
     * The flag can only be turned on; no method turns it back off.
     */
    public void setRequired() {
        required = true;
    }

    public boolean isRequired() {
        return required;
    }

    public void setVersionCode(int _version) {
        versionCode = _version;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
