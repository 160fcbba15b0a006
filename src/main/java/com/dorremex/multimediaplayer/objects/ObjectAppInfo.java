/*
 * Holds an app version name and code, starting at "1.0" and APP_VERSION_DEFAULT until the setters
 * replace them.
 */
package com.dorremex.multimediaplayer.objects;

@SuppressWarnings("unused")
public class ObjectAppInfo {

    /**
     * Starting value of versionCode for an instance whose code was never set.
     */
    public static final int APP_VERSION_DEFAULT = 1;

    private String versionName = "1.0";
    private int versionCode = APP_VERSION_DEFAULT;

    public ObjectAppInfo() {
    }

    public void setVersionName(String _name) {
        versionName = _name;
    }

    public void setVersionCode(int _code) {
        versionCode = _code;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
