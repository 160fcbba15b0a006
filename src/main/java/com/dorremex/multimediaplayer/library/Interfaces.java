/*
 * Declares the callback contracts that the app's parts implement to talk to one another: generic
 * click actions, cache progress, settings rows, tab switching and shared fonts, media gestures,
 * network traffic state, background work and app service updates. The outer class holds only these
 * nested interfaces and keeps no state of its own.
 */
package com.dorremex.multimediaplayer.library;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class Interfaces {

    //Communication between fragments/activity
    public interface GeneralInterface {
        void onClick(int actionTag);

        /**
         * Carries a value alongside the action code, for actions that need a parameter beyond the
         * tag itself.
         */
        void onClickAction(int actionTag, int actionValue);
    }

    public interface CacheInterface {
        /**
         * Reports a cache for the item at the given position, together with its progress as an
         * integer.
         */
        void onCacheAvailable(int position, String cacheName, int cacheProgress);
    }

    //Communication between fragments/activity when selected from bottom navigation view
    public interface FragmentControls {
        void onSelect();
    }

    //SeekBar Controls Listener
    public interface SeekBarInterface {
        void onSeekBarChanged(int position, int value);
    }

    //Checkbox view controls listener
    public interface CheckboxInterface {
        void onChecked(int position, boolean isChecked);
    }

    //Communication between fragment/activity for view switcher
    public interface SwitchViewListener {
        void onViewChanged(int tabIndex);

        Typeface getFontLight();

        Typeface getFontRegular();

        Typeface getFontBold();
    }

    //Gesture interface for media playback
    public interface GestureInterface {
        void onSingleTapConfirmed(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(MotionEvent e);

        void onDown(MotionEvent e);
    }

    public interface ViewControls {
        void onClick(View view, int action);
    }

    public interface NetworkManagerInterface {
        void hasTraffic();

        void noTraffic();
    }

    public interface AsyncInterface {
        void beforeExec();

        /**
         * Takes any number of string arguments and returns one string, the same type that
         * afterExec accepts.
         */
        String exec(String... params);

        void afterExec(String value);
    }

    public interface AppServicesInterface {
        void onUpdate();

        void onCheckCompletion();

        void onCancelRequiredUpdate();
    }
}
