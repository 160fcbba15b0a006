// The start command's entry (see README): mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.dorremex.multimediaplayer.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorremex.multimediaplayer.ActivityMain;
import com.dorremex.multimediaplayer.ActivitySplash;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher and prints what the screen shows: ActivityMain, or the splash
 * when it stays (e.g. on the update dialog). With -Dstart.media=FOLDER, that folder's files are put
 * on the device's storage first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        String media = System.getProperty("start.media");
        if (media != null) {
            copy(new File(media), AppHost.storage());
        }
        ActivitySplash splash = AppHost.launchSplash();
        ActivityMain main = AppHost.openStarted(splash, ActivityMain.class);
        System.out.println(describe(main != null ? main : splash));
    }

    /** Puts a folder's files on the device's storage, keeping their folders. */
    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        to.mkdirs();
        for (File file : files) {
            copy(file, new File(to, file.getName()));
        }
    }

    /** The visible texts of an activity, its open dialog and its last toast, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("== toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && view instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                out.append(idName(view)).append(": ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }
}
