/*
 * Forwards touch gestures detected by a GestureDetector to a GestureInterface callback.
 * setInterface must be called before events arrive, since each handler calls the interface without
 * a null check.
 */
package com.dorremex.multimediaplayer.helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorremex.multimediaplayer.library.Interfaces;

public class PlayerGestureManager extends GestureDetector.SimpleOnGestureListener {
    private Interfaces.GestureInterface gestureInterface = null;

    public void setInterface(Interfaces.GestureInterface _interface) {
        gestureInterface = _interface;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown claims the gesture, so the detector goes on to report taps,
        // scrolls and flings.
        gestureInterface.onDown(e);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        gestureInterface.onSingleTapConfirmed(e);
        // Fires only once the detector is sure no second tap follows, so a double tap does not
        // also produce two single taps.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        gestureInterface.onLongPress(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        gestureInterface.onDoubleTap(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        gestureInterface.onScroll(e1, e2, distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        gestureInterface.onFling(e1, e2, velocityX, velocityY);
        return true;
    }

}
