/*
 * Describes one row of a settings list. The type field selects how the row is used: a header, a
 * simple action, a simple text or a keyed setting set up by init. Each init method fills only the
 * fields its kind uses and leaves the others at their starting values.
 */
package com.dorremex.multimediaplayer.objects;

import com.dorremex.multimediaplayer.library.Constants;

public class ObjectSettings {

    /**
     * The -1 values for nameId, detailsId, action and maxSeekbarValue, and null for name and key,
     * mark fields that the chosen kind does not fill.
     */
    private int nameId = -1;
    private int detailsId = -1;
    private int type;
    private int action = -1;
    private String name = null;

    private String key = null;
    private boolean defaultBooleanValue = false;

    private int maxSeekbarValue = -1;
    private int defaultIntValue = 0;

    /**
     * Leaves type at 0 until init, initSimpleAction or initSimpleText sets it.
     */
    public ObjectSettings() {
    }

    /**
     * A header row only needs a name resource, so detailsId, key and action stay unset.
     */
    public ObjectSettings(int _nameId) {
        nameId = _nameId;
        setType(Constants.SETTINGS_TYPE_HEADER);
    }

    /**
     * Sets the type and texts of a keyed setting. Its default value comes from a separate call to
     * initBoolean, initSeekbar or initInt.
     */
    public void init(int _type, int _nameId, int _detailsId, String _key) {

        setType(_type);
        setNameId(_nameId);

        detailsId = _detailsId;
        key = _key;

    }

    /**
     * Only action and type change here, so nameId stays -1 unless it is set separately.
     */
    public void initSimpleAction(int _action) {
        action = _action;
        type = Constants.SETTINGS_TYPE_SIMPLE_ACTION;
    }

    public void initSimpleText(String _name) {
        setName(_name);
        type = Constants.SETTINGS_TYPE_SIMPLE_TEXT;
    }

    public void setNameId(int _nameId) {
        nameId = _nameId;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getName() {
        return this.name;
    }

    public int getAction() {
        return action;
    }

    public void initBoolean(boolean _default) {
        defaultBooleanValue = _default;
    }

    /**
     * Stores the maximum and passes the default on to initInt, so a seekbar's default is read
     * through getDefaultIntValue.
     */
    public void initSeekbar(int _max, int _default) {
        maxSeekbarValue = _max;
        initInt(_default);
    }

    public void initInt(int value) {
        defaultIntValue = value;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public int getDefaultIntValue() {
        return defaultIntValue;
    }

    public boolean getDefaultBooleanValue() {
        return defaultBooleanValue;
    }

    private void setType(int _type) {
        type = _type;
    }

    public int getType() {
        return type;
    }

    public int getNameId() {
        return nameId;
    }

    public int getDetailsId() {
        return detailsId;
    }

    public String getKey() {
        return key;
    }

}
