/*
 * Drives ActivityMain and the screens its drawer opens through the Screen helpers under
 * Robolectric. Each test checks what those screens show, what they store through DatabaseHandler
 * and SettingsManager, and which activities they start or finish. Before each test the @Before
 * step puts the test movies in AppHost's storage, so rows such as long.mp4, trip.mp4 and the
 * Movies folder exist once the app starts. Taps are followed by AppHost.settle or a waitFor pause
 * so posted work ends before a check. The private helpers wrap the snackbar waits, the check that
 * a screen went back to main, and the page dialogs.
 */
package com.dorremex.multimediaplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.library.Res;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History, blacklist and settings screens, the drawer and the back key (jobs 17 to 20 and 24). */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndBackTest {
    /**
     * Storage root from AppHost; tests build blacklist paths and add music files under it.
     */
    private File storage;

    /**
     * Runs before every test, so the movie files are in place before any test calls AppHost.start.
     */
    @Before
    public void media() throws Exception {
        storage = AppHost.storage();
        TestMedia.movies(storage);
    }


    /**
     * The half-second wait gives a snackbar posted by the previous step time to appear before its
     * text is read; null still means none shows.
     */
    private static String snack(Activity activity) {
        AppHost.waitFor(Duration.ofMillis(500));
        return Screen.snack(activity);
    }

    /**
     * Waits two seconds so the snackbar is up before its action view is looked up and tapped.
     */
    private static void tapSnackAction(Activity activity) {
        AppHost.waitFor(Duration.ofSeconds(2));
        Screen.tap(activity.findViewById(android.support.design.R.id.snackbar_action));
    }

    /** The activity was left for ActivityMain, as its back, arrow or end do: it is gone and main got its intent. */
    private static void returnedToMain(Activity activity, ActivityMain main) {
        // Settles first so the finish and the start of main have run before the checks. The flag
        // test reads main's current intent, so it passes only when the way back handed main an
        // intent with FLAG_ACTIVITY_CLEAR_TOP.
        AppHost.settle();
        assertTrue(activity.isDestroyed());
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The page dialog's WebView is the first child of the AlertDialog's custom frame; the shadow
     * reports the last URL it was asked to load.
     */
    private static String shownPage(ActivityMain main, int titleId) {
        Screen.drawer(main, titleId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((android.view.ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void drawerOpensFromTheToolbarAndReachesItsItems() {
        ActivityMain main = AppHost.start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which reaches the navigation icon without
        // knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Gives the drawer's opening animation time to finish before isDrawerOpen is asked.
        AppHost.waitFor(Duration.ofMillis(500));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(View.GONE, main.findViewById(R.id.plus_one_button).getVisibility());

        assertEquals("file:///android_res/raw/info_faq_en.html", shownPage(main, R.string.label_faq));
        // The FAQ file follows the default Locale: with Romanian the _ro page must load. The
        // finally block puts Locale.US back even when the assertion fails, so later checks and
        // tests see English.
        Locale.setDefault(new Locale("ro"));
        try {
            assertEquals("file:///android_res/raw/info_faq_ro.html", shownPage(main, R.string.label_faq));
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals("file:///android_res/raw/info_privacy_policy.html", shownPage(main, R.string.label_privacy_policy));
        assertEquals("file:///android_res/raw/info_open_source_licenses.html", shownPage(main, R.string.label_open_source));

        // Rate first asks in a dialog; only after confirming does the market intent for this
        // package start.
        Screen.drawer(main, R.string.label_rate);
        Screen.confirm();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        Screen.drawer(main, R.string.label_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Res.marketLink(main)));
    }

    @Test
    public void historyListsRemovesPlaysAndClears() throws Exception {
        ActivityMain main = AppHost.start();
        // Two rows are played, giving two screens. Removing screen 0 and confirming leaves one,
        // now at position 0, which must be playing after a short wait.
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        AppHost.waitFor(Duration.ofMillis(100));
        assertTrue(Screen.player(Screen.screen(main, 0)).isPlaying());
        Screen.drawer(main, R.string.label_history);
        ActivityHistory history = AppHost.openStarted(main, ActivityHistory.class);
        // Opening history pauses the player of the remaining screen.
        assertFalse(Screen.player(Screen.screen(main, 0)).isPlaying());
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        // Both plays were recorded, so the fully laid-out list holds two rows.
        assertEquals(2, Screen.layOutAll(rows).getChildCount());
        // The label's "!s" placeholder is cut out so only its fixed text is matched against the
        // row details.
        assertTrue(Screen.text(rows.getChildAt(0), R.id.tvDetails).startsWith(main.getString(R.string.label_added_on).replace("!s", "").trim()));

        // Removing the second row after confirming leaves one history entry in the database.
        Screen.tap(rows.getChildAt(1).findViewById(R.id.bRemove));
        Screen.confirm();
        assertEquals(1, DatabaseHandler.getInstance(main).getHistory().size());
        AppHost.waitFor(Duration.ofSeconds(2));

        // The list is laid out again because a row was removed. Tapping the last row closes
        // history and plays it in main, so main shows two screens again.
        Screen.tap(Screen.layOutAll(rows).getChildAt(0).findViewById(R.id.llContent));
        assertTrue(history.isDestroyed());
        assertEquals(20, main.getIntent().getIntExtra("intent_arg_intent", -1));
        assertEquals(2, Screen.screens(main));

        // The reopened history's snackbar action clears every entry, after which the screen
        // returns to main.
        history = relaunch(main);
        tapSnackAction(history);
        assertEquals(0, DatabaseHandler.getInstance(main).getHistory().size());
        returnedToMain(history, main);
    }

    /**
     * Opens history from main's drawer and returns the started activity.
     */
    private static ActivityHistory relaunch(ActivityMain main) {
        Screen.drawer(main, R.string.label_history);
        return AppHost.openStarted(main, ActivityHistory.class);
    }

    @Test
    public void historyOffersToEnableItselfAndShowsWhenEmpty() {
        // History is switched off before the app starts, so history opens with a snackbar offering
        // to enable it.
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_PLAYBACK_ENABLE_HISTORY, false);
        ActivityMain main = AppHost.start();
        ActivityHistory history = relaunch(main);
        assertEquals(main.getString(R.string.info_history_disabled), snack(history));
        // The action turns the setting on; with nothing recorded the screen shows the
        // empty-history text instead of rows.
        tapSnackAction(history);
        assertTrue(new SettingsManager(main).getPlaybackEnableHistory());
        assertEquals(main.getString(R.string.err_history_none), Screen.text(history.getWindow().getDecorView(), R.id.tvError));
        history.onBackPressed();
        returnedToMain(history, main);
    }

    @Test
    public void blacklistRemovesOneOrClearsAll() {
        ActivityMain main = AppHost.start();
        DatabaseHandler db = DatabaseHandler.getInstance(main);
        // Three entries: the Movies folder, written with a trailing slash, and two files inside
        // it.
        db.addBlacklist(new File(storage, "Movies").getPath() + "/", 0);
        db.addBlacklist(new File(storage, "Movies/long.mp4").getPath(), 10);
        db.addBlacklist(new File(storage, "Movies/trip.mp4").getPath(), 10);
        Screen.drawer(main, R.string.label_blacklist);
        ActivityBlacklist blacklist = AppHost.openStarted(main, ActivityBlacklist.class);
        RecyclerView rows = Screen.layOutAll((RecyclerView) blacklist.findViewById(R.id.recyclerView));
        assertEquals(3, rows.getChildCount());
        // Removing the first row after confirming leaves two stored entries.
        Screen.tap(rows.getChildAt(0).findViewById(R.id.bRemove));
        Screen.confirm();
        assertEquals(2, db.getBlacklist().size());

        // The snackbar action clears the whole list after confirmation and leaves the screen for
        // main.
        tapSnackAction(blacklist);
        Screen.confirm();
        assertEquals(0, db.getBlacklist().size());
        returnedToMain(blacklist, main);

        Screen.drawer(main, R.string.label_blacklist);
        blacklist = AppHost.openStarted(main, ActivityBlacklist.class);
        // Reopened with nothing stored, the screen shows the empty-blacklist text.
        assertEquals(main.getString(R.string.err_blacklist_none), Screen.text(blacklist.getWindow().getDecorView(), R.id.tvError));
    }

    @Test
    public void settingsStoreWhatTheAppReads() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.drawer(main, R.string.label_settings);
        ActivitySettings settings = AppHost.openStarted(main, ActivitySettings.class);
        SettingsManager sm = new SettingsManager(main);

        // Tapping the checkbox stores folder view as enabled right away.
        Screen.tap(Screen.settingsRow(settings, R.string.settings_content_gallery_enable_folder_view).findViewById(R.id.checkBox));
        assertTrue(sm.getGalleryEnableFolderView());

        // setProgress reports the change with fromUser false, so the listener, read from SeekBar's
        // private mOnSeekBarChangeListener field, is called again by hand with true, as a drag
        // would.
        SeekBar step = Screen.settingsRow(settings, R.string.settings_content_playback_fw_rw).findViewById(R.id.seekBar);
        Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        f.setAccessible(true);
        step.setProgress(10);
        ((SeekBar.OnSeekBarChangeListener) f.get(step)).onProgressChanged(step, 10, true);
        assertEquals("10", Screen.text(Screen.settingsRow(settings, R.string.settings_content_playback_fw_rw), R.id.tvSubtitle));
        // The row shows the step as 10 while getPlaybackFWRW returns 10000, the shown value times
        // 1000.
        assertEquals(10000, sm.getPlaybackFWRW());
        settings.onBackPressed();
        AppHost.settle();
        // With folder view on, main's list collapses to the single Movies folder row.
        assertEquals(Collections.singletonList("Movies"), Screen.fileTitles(main));
        Screen.drawer(main, R.string.label_settings);
        settings = AppHost.openStarted(main, ActivitySettings.class);
        // A fresh settings screen reads the stored step: subtitle 10 and seek bar progress 10.
        View again = Screen.settingsRow(settings, R.string.settings_content_playback_fw_rw);
        assertEquals("10", Screen.text(again, R.id.tvSubtitle));
        assertEquals(10, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());

        // The size dialog's radio buttons use the sizes as their view ids; 12 starts checked, and
        // checking 16 stores it without pressing OK.
        Screen.tap(Screen.settingsRow(settings, R.string.settings_content_subtitle_size).findViewById(R.id.bOK));
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        assertEquals(4, sizes.getChildCount());
        assertTrue(((RadioButton) sizes.findViewById(12)).isChecked());
        ((RadioButton) sizes.findViewById(16)).setChecked(true);
        assertEquals(16, sm.getSubtitleSize());

        // replace fills every "!s" with 9, so only the first 10 characters are used to find the
        // row. The title check then uses the label with its first "!s" set to 9 and its second to
        // 30.
        String openings = main.getString(R.string.label_app_openings_count).replace("!s", "9").replaceFirst("!s", "30");
        assertTrue(Screen.text(Screen.listRow((RecyclerView) settings.findViewById(R.id.recyclerView), openings.substring(0, 10)), R.id.tvTitle).startsWith(
                main.getString(R.string.label_app_openings_count).replaceFirst("!s", "9").replaceFirst("!s", "30")));

        // The go-to-history button starts ActivityHistory from settings.
        Screen.tap(Screen.settingsRow(settings, R.string.btn_go_history).findViewById(R.id.bOK));
        assertEquals(ActivityHistory.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Reset, once confirmed, brings back the defaults: folder view off and the default step
        // times 1000. Settings then returns to main.
        Screen.tap(Screen.settingsRow(settings, R.string.btn_reset_settings).findViewById(R.id.bOK));
        Screen.confirm();
        assertFalse(sm.getGalleryEnableFolderView());
        assertEquals(SettingsManager.DEFAULT_PLAYBACK_FW_RW * 1000, sm.getPlaybackFWRW());
        returnedToMain(settings, main);

        // the app reads the stored step: forward moves by it
        Res.setPrefsInt(main, SettingsManager.SETTINGS_PLAYBACK_FW_RW, 8);
        // A new start reads the step of 8 stored just above.
        main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        AppHost.waitFor(Duration.ofMillis(100));
        android.media.MediaPlayer mp = Screen.player(Screen.screen(main, 0));
        int at = mp.getCurrentPosition();
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bForward));
        // Forward moves 8 × 1000 ms from the position read before the tap; for example 1200
        // becomes about 9200. The 500 ms margin covers playback running between the two reads.
        assertEquals(at + 8000, mp.getCurrentPosition(), 500);
    }

    /** The switch as drawn: its pixels, none when nothing shows. */
    private static android.graphics.Bitmap drawn(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so a view that draws nothing leaves it
        // equal to a fresh blank of the same size.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSwitchesDrawOnAndOffApart() {
        ActivityMain main = AppHost.start();
        Screen.drawer(main, R.string.label_settings);
        ActivitySettings settings = AppHost.openStarted(main, ActivitySettings.class);
        View off = Screen.settingsRow(settings, R.string.settings_content_gallery_enable_folder_view).findViewById(R.id.checkBox);
        View on = Screen.settingsRow(settings, R.string.settings_content_mass_controls_enable).findViewById(R.id.checkBox);
        // A zero width would make createBitmap throw, so this first proves the row was laid out.
        assertTrue(off.getWidth() > 0);
        android.graphics.Bitmap blank = android.graphics.Bitmap.createBitmap(off.getWidth(), off.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        assertFalse(drawn(off).sameAs(blank));
        assertFalse(drawn(on).sameAs(drawn(off)));
    }

    @Test
    public void backKeyUnwindsInOrderThenExitsOnASecondPress() {
        // Folder view is on before start, so Movies is a folder row and long.mp4 is reached inside
        // it.
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_GALLERY_ENABLE_FOLDER_VIEW, true);
        ActivityMain main = AppHost.start();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        Screen.tapRow(main, "Movies");
        Screen.tapRow(main, "long.mp4");
        AppHost.waitFor(Duration.ofMillis(500));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        AppHost.waitFor(Duration.ofMillis(500));
        // With the drawer open, back closes the drawer and leaves the expanded panel as it was.
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
        AppHost.waitFor(Duration.ofMillis(500));

        // After bAdd is tapped, back cancels that action and says so in a snackbar.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bAdd));
        main.onBackPressed();
        assertEquals(main.getString(R.string.info_action_canceled), snack(main));

        shadowOf(main).clickMenuItem(R.id.menuMulti);
        AppHost.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvMultipleSelect).getVisibility());
        // Back hides the multiple-select bar that the menu item showed.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.cvMultipleSelect).getVisibility());

        // Back leaves the folder: the list shows Movies again, not its files.
        main.onBackPressed();
        AppHost.settle();
        assertTrue(Screen.fileTitles(main).contains("Movies"));
        assertFalse(Screen.fileTitles(main).contains("long.mp4"));

        // At the top level the first back only warns. The press after the 1100 ms pause counts as
        // a first press again, so the app stays open; the press right after it finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.info_press_twice_exit), snack(main));
        AppHost.waitFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rotationAndSavedStateKeepTheMediaType() throws Exception {
        ActivityMain main = AppHost.start();
        // A thirty-second wav is added and scanned so the tab at index 1 lists exactly song.wav.
        TestMedia.wav(new File(storage, "Music/song.wav"), 30);
        AppHost.scanMedia();
        Screen.selectTab(main, 1);
        // Switching to landscape and delivering the configuration change must keep the selected
        // tab's list.
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        AppHost.settle();
        assertEquals(java.util.Collections.singletonList("song.wav"), Screen.fileTitles(main));

        android.os.Bundle state = new android.os.Bundle();
        // onSaveInstanceState is protected, so it is called by reflection on a fresh Bundle. The
        // saved state records media type 20 and that the screen is not fullscreen.
        java.lang.reflect.Method save = ActivityMain.class.getDeclaredMethod("onSaveInstanceState", android.os.Bundle.class);
        save.setAccessible(true);
        save.invoke(main, state);
        assertEquals(20, state.getInt(DatabaseHandler.VAR_MEDIA_TYPE));
        assertFalse(state.getBoolean(DatabaseHandler.VAR_IS_FULLSCREEN));
    }
}
