/*
 * Describes one row of file properties: an int key with either a string value or an int action.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectFileProperties {

    private String value;
    private int key;
    private int action;

    /**
     * Only value is set, so action stays 0.
     */
    public ObjectFileProperties(int _key, String _value) {
        setKey(_key);
        value = _value;
    }

    /**
     * Only action is set, so value stays null.
     */
    public ObjectFileProperties(int _key, int _action) {
        setKey(_key);
        action = _action;
    }

    private void setKey(int _key) {
        key = _key;
    }

    public int getAction() {
        return action;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
