/*
 * Describes one entry of a drawer list, which is either an item with a title, action and icon or a
 * divider.
 */
package com.dorremex.multimediaplayer.objects;

public class ObjectDrawer {

    private String title;
    private int action;
    private int icon;
    private boolean isDivider = false;

    public ObjectDrawer(String _title, int _action, int _icon) {
        title = _title;
        action = _action;
        icon = _icon;
    }

    /**
     * A divider keeps title null and action and icon 0, so callers check isDivider before reading
     * those.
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
