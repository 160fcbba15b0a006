package com.dorremex.multimediaplayer.objects;

/**
 * An entry is either a titled item or a divider.
 */
public class ObjectDrawer {

    private String title;
    private int action;
    private int icon;
    private boolean isDivider = false;

    /**
     * The second argument is stored as the action, not as a separate title id.
     */
    public ObjectDrawer(String _title, int _titleId, int _icon) {
        title = _title;
        action = _titleId;
        icon = _icon;
    }

    /**
     * A divider keeps title null and both action and icon at 0.
     */
    public ObjectDrawer(boolean _isDivider) {
        setDivider(_isDivider);
    }

    private void setDivider(boolean divider) {
        isDivider = divider;
    }

    public boolean isDivider() {
        return isDivider;
    }

    public String getTitle() {
        return title;
    }

    public int getAction() {
        return action;
    }

    public int getIcon() {
        return icon;
    }
}
