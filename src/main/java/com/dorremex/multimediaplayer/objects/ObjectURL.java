package com.dorremex.multimediaplayer.objects;

/**
 * Holds the result of a URL check: whether there was traffic, the content type and the response
 * status.
 */
public class ObjectURL {

    private boolean hasTraffic = false;
    private String contentType = null;
    private int response;

    public ObjectURL() {
    }

    public void setHasTraffic(boolean _hasTraffic) {
        hasTraffic = _hasTraffic;
    }

    public boolean hasTraffic() {
        return hasTraffic;
    }

    public void setContentType(String _contentType) {
        contentType = _contentType;
    }

    /**
     * Lower-cased on each call; the stored value keeps its original case. Null when there was none.
     */
    public String getContentType() {
        return contentType == null ? null : contentType.toLowerCase();
    }

    public void setResponse(int _status) {
        response = _status;
    }

    public int getResponse() {
        return response;
    }

}
