// The start: runs the app under Robolectric, its host here (see README).
package com.dorremex.multimediaplayer.host;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorremex.multimediaplayer.ActivityMain;
import com.dorremex.multimediaplayer.ActivitySplash;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does: ActivitySplash, its 2 s wait and version check, then
 * the ActivityMain it opens. Tests and tries start the app through here.
 */
public final class AppHost {
    private static final long SPLASH_DELAY_MS = 2000;
    private static final long SETTLE_TIMEOUT_MS = 30000;

    private AppHost() {
    }

    /** Starts from the launcher and hands back the ActivityMain that the splash opened. */
    public static ActivityMain start() {
        ActivitySplash splash = launchSplash();
        ActivityMain main = openStarted(splash, ActivityMain.class);
        if (main == null) {
            throw new IllegalStateException("the splash did not open ActivityMain");
        }
        return main;
    }

    /** Launches ActivitySplash and lets its delay and version check run. */
    public static ActivitySplash launchSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_DELAY_MS));
        settle();
        return splash;
    }

    /**
     * Builds the activity of the given class that {@code from} started last, as the system would;
     * null when it started none.
     */
    public static <T extends Activity> T openStarted(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !activityClass.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the app's background tasks have ended and their results have
     * been delivered.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
