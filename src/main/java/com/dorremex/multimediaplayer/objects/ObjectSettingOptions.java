/*
 * Pairs an int name with an int id, both fixed at construction.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectSettingOptions {

    private int name;
    private int id;

    public ObjectSettingOptions(int _name, int _id) {
        name = _name;
        id = _id;
    }

    public int getName() {
        return name;
    }

    public int getId() {
        return id;
    }

}
