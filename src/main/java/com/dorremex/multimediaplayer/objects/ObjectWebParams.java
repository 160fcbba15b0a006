package com.dorremex.multimediaplayer.objects;

/**
 * One key/value pair of the form that WebFunctionsManager posts; both are fixed at construction.
 */
public class ObjectWebParams {

    private String key;
    private String value;

    public ObjectWebParams(String _key, String _value) {
        key = _key;
        value = _value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
