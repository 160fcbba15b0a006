// The start: runs the app under Robolectric, its host here (see README).
package com.dorremex.multimediaplayer.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dorremex.multimediaplayer.ActivityMain;
import com.dorremex.multimediaplayer.ActivitySplash;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.MediaCacheManager;
import com.dorremex.multimediaplayer.helpers.WebFunctionsManager;
import com.dorremex.multimediaplayer.library.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's launcher does: ActivitySplash, its 2 s wait and version check, then
 * the ActivityMain it opens. Tests and tries start the app through here. Each test is a fresh
 * device: mounted external storage, empty, with storage permissions granted, the media store
 * stand-in scanning it; unless the server setting (system property multimediaplayer.server)
 * already names a server, the app's server stand-in runs on loopback, reporting version code 1,
 * the installed one.
 */
public final class AppHost {
    private static final long SPLASH_DELAY_MS = 2000;
    private static final long SETTLE_TIMEOUT_MS = 30000;
    private static final long FRAME_MS = 16;
    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();
    /** The activities under another one: paused and stopped, as the system keeps them. */
    private static final Set<Activity> STOPPED = new HashSet<>();
    /** Intents for a running activity, handed to it when what is above it has gone. */
    private static final Map<Activity, Intent> NEW_INTENTS = new HashMap<>();
    private static AppServer server = null;
    private static Application installedFor = null;
    private static MediaStoreProvider mediaStore = null;
    private static final AtomicInteger PENDING_TASKS = new AtomicInteger();
    private static final ExecutorService TASK_THREADS = Executors.newCachedThreadPool();
    /** Runs the app's background tasks on real threads and counts those not yet ended. */
    private static final Executor TASKS = command -> {
        PENDING_TASKS.incrementAndGet();
        TASK_THREADS.execute(() -> {
            try {
                command.run();
            } finally {
                PENDING_TASKS.decrementAndGet();
            }
        });
    };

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

    /**
     * Starts the app's server stand-in on a free loopback port and points the app at it, in place
     * of any server started before.
     */
    public static AppServer startServer(int versionCode, boolean required) {
        stopServer();
        try {
            File feedback = File.createTempFile("feedback", ".txt");
            server = new AppServer(0, versionCode, required, feedback);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(WebFunctionsManager.SERVER_URL_PROPERTY, server.baseUrl());
        return server;
    }

    /** Stops the server stand-in; the app's setting keeps pointing at it, now down. */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Sets up the host's stand-ins, once per test; launchSplash does it first. Files put on
     * storage after this are seen by the media store at the next scanMedia (launchSplash runs one).
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == installedFor) {
            return;
        }
        installedFor = app;
        ACTIVITIES.clear();
        STOPPED.clear();
        NEW_INTENTS.clear();
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        // A new process: the app's singletons start empty.
        clearStatic(DatabaseHandler.class, "instance");
        clearStatic(MediaCacheManager.class, "instance");
        // Constants keeps the storage path of the first test run in this JVM, so every test uses it.
        File storage = new File(Constants.ROOT_EXTERNAL_DIRECTORY);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        delete(storage);
        storage.mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (mediaStore != null) {
            mediaStore.shutdown();
        }
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaFileInfo.serveMediaPlayer();
    }

    /** The device's external storage, where media files go. */
    public static File storage() {
        install();
        return Environment.getExternalStorageDirectory();
    }

    /** Runs the media scanner over external storage, as a phone does when files change. */
    public static void scanMedia() {
        install();
        mediaStore.scan();
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof AutoCloseable) {
                ((AutoCloseable) field.get(null)).close();
            }
            field.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Launches ActivitySplash and lets its delay and version check run. */
    public static ActivitySplash launchSplash() {
        scanMedia();
        // The activities of an earlier launch have been left and closed, as the user does.
        for (ActivityController<? extends Activity> activity : ACTIVITIES) {
            activity.get().finish();
        }
        settle();
        if (System.getProperty(WebFunctionsManager.SERVER_URL_PROPERTY) == null) {
            startServer(1, false);
        }
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ACTIVITIES.add(controller);
        ActivitySplash splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_DELAY_MS));
        settle();
        return splash;
    }

    /**
     * Opens the activity of the given class that {@code from} started last, as the system would
     * (see sendIntent); null when it started none.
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
        return activityClass.cast(open(intent, activityClass));
    }

    /**
     * Hands the app an intent as the system does (a notification's button, another app's
     * ACTION_VIEW, a search): to the activity its filters name, a running instance when the
     * intent clears the top down to it or it is a singleTop activity on top, else a new one.
     */
    public static Activity sendIntent(Intent intent) {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return open(intent, activityClass(info.name));
    }

    private static Activity open(Intent intent, Class<? extends Activity> activityClass) {
        ActivityController<? extends Activity> top = top(), running = running(intent, activityClass);
        if (running == top && running != null && !STOPPED.contains(running.get())) {
            running.pause().newIntent(intent).resume();
        } else if (running != null) {
            // What is above it finishes; settle brings it back with the intent.
            NEW_INTENTS.put(running.get(), intent);
            for (ActivityController<? extends Activity> above : ACTIVITIES.subList(ACTIVITIES.indexOf(running) + 1, ACTIVITIES.size())) {
                above.get().finish();
            }
        } else {
            running = Robolectric.buildActivity(activityClass, intent);
            if (top != null) {
                top.pause();
            }
            running.setup();
            ACTIVITIES.add(running);
            if (top != null) {
                top.stop();
                STOPPED.add(top.get());
            }
        }
        settle();
        return running.get();
    }

    /** The activity shown: the last one opened that has not finished. */
    private static ActivityController<? extends Activity> top() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            if (!ACTIVITIES.get(i).get().isFinishing()) {
                return ACTIVITIES.get(i);
            }
        }
        return null;
    }

    /**
     * The running instance of the class that the intent reaches rather than a new one: with
     * FLAG_ACTIVITY_CLEAR_TOP (the app uses it only for the singleTop ActivityMain), or a
     * singleTop activity on top; null otherwise.
     */
    private static ActivityController<? extends Activity> running(Intent intent, Class<? extends Activity> activityClass) {
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> activity : ACTIVITIES) {
            if (activityClass.isInstance(activity.get()) && !activity.get().isFinishing()) {
                running = activity;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        try {
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || app.getPackageManager().getActivityInfo(new ComponentName(app, activityClass), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTop && running == top() ? running : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets time pass as a user waits: the clock moves a frame at a time, and each frame the
     * shown windows are drawn, as a phone's renderer does, so that animations run (e.g. the
     * sliding panel), and background tasks are let finish.
     */
    public static void waitFor(Duration time) {
        for (long passed = 0; passed < time.toMillis(); passed += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            for (ActivityController<? extends Activity> activity : ACTIVITIES) {
                if (!activity.get().isFinishing()) {
                    draw(activity.get().getWindow().getDecorView());
                }
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    draw(dialog.getWindow().getDecorView());
                }
            }
            settle();
        }
    }

    private static Class<? extends Activity> activityClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void draw(View window) {
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Runs the main looper until the app's background tasks have ended and their results have
     * been delivered, hands a running activity the intents started for it, and destroys the
     * activities that finished, bringing back the one under them.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<? extends Activity> activity : new ArrayList<>(ACTIVITIES)) {
                Intent started = activity.get().isDestroyed() ? null : shadowOf(activity.get()).peekNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    Class<? extends Activity> startedClass = activityClass(started.getComponent().getClassName());
                    if (running(started, startedClass) != null) {
                        open(shadowOf(activity.get()).getNextStartedActivity(), startedClass);
                    }
                }
            }
            // A finished activity is destroyed, as the system does; the one under it is restarted
            // and resumed; then the looper runs again.
            boolean destroyed = false;
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> activity = ACTIVITIES.get(i);
                if (activity.get().isFinishing() && !activity.get().isDestroyed()) {
                    ActivityController<? extends Activity> under = top();
                    if (!STOPPED.remove(activity.get())) {
                        activity.pause();
                        if (under != null && STOPPED.remove(under.get())) {
                            under.restart();
                            if (NEW_INTENTS.containsKey(under.get())) {
                                under.newIntent(NEW_INTENTS.remove(under.get()));
                            }
                            under.resume();
                        }
                    }
                    activity.close();
                    View window = activity.get().getWindow().getDecorView();
                    if (window.isAttachedToWindow()) {
                        activity.get().getWindowManager().removeViewImmediate(window);
                    }
                    destroyed = true;
                }
            }
            if (destroyed) {
                continue;
            }
            // A task may end, and post its result, after the idle above: the looper runs again.
            if (PENDING_TASKS.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() || System.currentTimeMillis() >= end) {
                return;
            }
            // The clock stands still while the tasks run, as on a phone whose user does nothing.
            while (PENDING_TASKS.get() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
