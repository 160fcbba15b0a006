/*
 * Robolectric tests that start the main activity through AppHost, open test media on screens by
 * tapping file rows, and check each screen's player, controls and windows. The setup writes its
 * media into the storage folder AppHost gives, so every test sees the same files. These are
 * long.mp4 and trip.mp4 from TestMedia.movies, which the asserts show as 95 s and 40 s, plus
 * walk.mp4 at 30 s, song.wav at 40 s and pic.png. The helpers imitate a user dragging a seek bar
 * and read which resource an image came from. Tests let time pass with waitFor before any assert
 * that depends on playback having moved on.
 */
package com.dorremex.multimediaplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing media in screens and their controls (jobs 9, 10, 11 and 16). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Root of the media folders; set before each test and used again when a test writes extra
     * files or builds file intents.
     */
    private File storage;

    /**
     * Runs before each test, so every test starts with the same files in Movies, Music and
     * Pictures.
     */
    @Before
    public void media() throws Exception {
        storage = AppHost.storage();
        TestMedia.movies(storage);
        TestMedia.mp4(new File(storage, "Movies/walk.mp4"), 30);
        TestMedia.wav(new File(storage, "Music/song.wav"), 40);
        TestMedia.png(new File(storage, "Pictures/pic.png"));
    }

    /**
     * Takes milliseconds for AppHost.waitFor; used after starting playback so positions and the
     * timed hiding of controls have moved on before an assert.
     */
    private static void waitFor(long ms) {
        AppHost.waitFor(Duration.ofMillis(ms));
    }



    private static ShadowMediaPlayer player(View screen) throws Exception {
        return shadowOf(Screen.player(screen));
    }

    /** A user dragging a seek bar to this value. */
    private static void drag(SeekBar bar, int value) throws Exception {
        // SeekBar keeps its change listener in a private field, read here by reflection so the
        // listener can be called directly.
        Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        f.setAccessible(true);
        // setProgress reports the change as not coming from the user, so the listener is then
        // called with fromUser true to look like a drag. settle lets the work this posts run
        // before the caller asserts.
        bar.setProgress(value);
        ((SeekBar.OnSeekBarChangeListener) f.get(bar)).onProgressChanged(bar, value, true);
        AppHost.settle();
    }

    /**
     * Robolectric records the resource id a drawable was inflated from; the audio check compares
     * it with the default album art.
     */
    private static int drawableRes(ImageView view) {
        Drawable d = view.getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * Opens one file of each kind on its own numbered screen: video from the first tab, audio from
     * tab 1, an image from tab 2 after image loading is switched on, and a web page from tab 3.
     */
    @Test
    public void videoAudioImageAndWebPageOpenOneScreenEach() throws Exception {
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_GALLERY_LOAD_IMAGES, true);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        assertEquals("Screen 1: long.mp4", Screen.text(Screen.screen(main, 0), R.id.tvTitle));
        assertTrue(Screen.snack(main).contains("long.mp4"));
        // Half a second after the video opens, the sliding panel is expanded and the player is
        // running.
        waitFor(500);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
        assertTrue(Screen.player(Screen.screen(main, 0)).isPlaying());

        Screen.selectTab(main, 1);
        // At the starting layout only two screens open (see
        // screensStopAtTheLayoutAndTheLockedLimits); one layout tap lets this test open four.
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        Screen.tapRow(main, "song.wav");
        waitFor(500);
        View audio = Screen.screen(main, 1);
        assertEquals("Screen 2: song.wav", Screen.text(audio, R.id.tvTitle));
        // An audio file with no art of its own shows the default album art in the icon.
        assertEquals(R.drawable.ic_default_album_art, drawableRes((ImageView) audio.findViewById(R.id.ivIcon)));
        assertTrue(Screen.player(audio).isPlaying());

        Screen.selectTab(main, 2);
        Screen.tapRow(main, "pic.png");
        assertEquals("Screen 3: pic.png", Screen.text(Screen.screen(main, 2), R.id.tvTitle));

        // Robolectric's connectivity service is given an active, connected Wi-Fi network before
        // the web page is opened.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WebMedia gives a folder and a url for files written into it; try-with-resources closes
        // it when the page checks end.
        try (WebMedia web = new WebMedia()) {
            java.nio.file.Files.write(new File(web.folder, "page.html").toPath(), "<p>hi</p>".getBytes());
            Screen.selectTab(main, 3);
            ((EditText) main.findViewById(R.id.editText)).setText(web.url("page.html"));
            Screen.tap(main.findViewById(R.id.bOK));
            View page = Screen.screen(main, 3);
            assertEquals("Screen 4: " + web.url("page.html"), Screen.text(page, R.id.tvTitle));
            WebView webView = page.findViewById(R.id.webView);
            assertEquals(web.url("page.html"), shadowOf(webView).getLastLoadedUrl());
            // Once the load has had time, the loading bar is gone. Calling onPageStarted on the
            // view's client afterwards shows it again, so the bar follows the client's callbacks.
            waitFor(500);
            assertEquals(View.GONE, page.findViewById(R.id.pbLoading).getVisibility());
            shadowOf(webView).getWebViewClient().onPageStarted(webView, web.url("page.html"), null);
            assertEquals(View.VISIBLE, page.findViewById(R.id.pbLoading).getVisibility());
        }
        // Each of the four opened items leaves one entry in the history database.
        assertEquals(4, DatabaseHandler.getInstance(main).getHistory().size());
    }

    /**
     * Traces the limits. At the starting layout, long and trip fill two screens and walk is
     * refused with the limit message. After two layout taps the grid has three columns, walk and
     * long open to make four, and trip is refused again.
     */
    @Test
    public void screensStopAtTheLayoutAndTheLockedLimits() {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.tapRow(main, "walk.mp4");
        assertEquals(2, Screen.screens(main));
        assertEquals(main.getString(R.string.info_screens_limit_reached), Screen.snack(main));

        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        Screen.tapRow(main, "walk.mp4");
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        assertEquals(4, Screen.screens(main));
        assertEquals(main.getString(R.string.info_screens_limit_reached), Screen.snack(main));
    }

    /**
     * Drives each control on one video screen and checks the player or view it should change.
     */
    @Test
    public void aScreensControlsReachItsPlayer() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        waitFor(100);
        View screen = Screen.screen(main, 0);
        MediaPlayer mp = Screen.player(screen);
        // The duration label shows long.mp4's 95000 ms in the app's own format.
        assertEquals(Res.getDurationFormatted(95000), Screen.text(screen, R.id.tvDuration));

        Screen.tap(screen.findViewById(R.id.bPlayPause));
        assertFalse(mp.isPlaying());
        Screen.tap(screen.findViewById(R.id.bPlayPause));
        assertTrue(mp.isPlaying());

        // After a drag to 30 s, forward lands 6 s ahead, and two rewinds end 6 s behind that
        // point, so each step is 6000 ms. The 500 ms tolerance covers playback while the taps run.
        drag((SeekBar) screen.findViewById(R.id.seekBar), 30000);
        int at = mp.getCurrentPosition();
        Screen.tap(screen.findViewById(R.id.bForward));
        assertEquals(at + 6000, mp.getCurrentPosition(), 500);
        Screen.tap(screen.findViewById(R.id.bRewind));
        Screen.tap(screen.findViewById(R.id.bRewind));
        assertEquals(at - 6000, mp.getCurrentPosition(), 500);
        waitFor(3000);
        // one progress loop after the seeks, so the controls hide only 6 s after the last tap
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlScreenManager).getVisibility());

        // volume 10 of 20 on the log scale, then mute, balance and the volume dialog
        assertEquals(0.2314f, shadowOf(mp).getLeftVolume(), 0.001f);
        // Mute sets both channels to 0 and a second tap brings them back.
        Screen.tap(screen.findViewById(R.id.bVolumeMute));
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
        Screen.tap(screen.findViewById(R.id.bVolumeMute));
        // The first balance tap keeps the left channel at the set volume and silences the right;
        // the second silences the left.
        Screen.tap(screen.findViewById(R.id.bVolumeBalance));
        assertEquals(0.2314f, shadowOf(mp).getLeftVolume(), 0.001f);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
        Screen.tap(screen.findViewById(R.id.bVolumeBalance));
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        Screen.tap(screen.findViewById(R.id.bVolumeBalance));
        // The volume dialog's bar runs 0 to 20; dragging it to the top sets both channels to 1.0.
        Screen.tap(screen.findViewById(R.id.bVolume));
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        assertEquals(20, volume.getMax());
        drag(volume, 20);
        assertEquals(1f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(mp).getRightVolume(), 0f);
        ShadowDialog.getLatestDialog().dismiss();

        // On video, one scale tap shows 16:9 and pads the holder's top by 50 px, and a long press
        // goes to fill. A rotate tap turns the holder by -90 degrees and a long press returns it
        // to 0.
        Screen.tap(screen.findViewById(R.id.bScale));
        assertEquals("16:9", Screen.text(screen, R.id.tvScale));
        assertEquals(50, screen.findViewById(R.id.llScaleHolder).getPaddingTop());
        screen.findViewById(R.id.bScale).performLongClick();
        assertEquals(main.getString(R.string.label_scale_fill), Screen.text(screen, R.id.tvScale));
        Screen.tap(screen.findViewById(R.id.bRotate));
        assertEquals(-90f, screen.findViewById(R.id.llScaleHolder).getRotation(), 0f);
        screen.findViewById(R.id.bRotate).performLongClick();
        assertEquals(0f, screen.findViewById(R.id.llScaleHolder).getRotation(), 0f);

        // Lock hides the header and a second tap shows it again.
        Screen.tap(screen.findViewById(R.id.bLock));
        assertEquals(View.GONE, screen.findViewById(R.id.llMediaHeader).getVisibility());
        Screen.tap(screen.findViewById(R.id.bLock));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMediaHeader).getVisibility());

        // Stop releases the player, so the screen reports none, and it hides the controller.
        Screen.tap(screen.findViewById(R.id.bStop));
        assertNull(Screen.player(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.llMediaController).getVisibility());
        View picture = screen.findViewById(R.id.videoView);
        // A down and an up 50 ms apart at one point make a tap on the picture; 400 ms later the
        // controller is shown again.
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(400);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llMediaController).getVisibility());

        // Removal waits for confirmation: the screen is still counted until Screen.confirm answers
        // the dialog.
        Screen.tap(screen.findViewById(R.id.bRemove));
        assertEquals(1, Screen.screens(main));
        Screen.confirm();
        assertEquals(0, Screen.screens(main));
    }

    /**
     * Image screens change the ImageView's scale type rather than a label: a tap gives CENTER and
     * a long press FIT_XY. Two rotate taps of -90 degrees each give -180.
     */
    @Test
    public void imagesScaleAndRotate() {
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_GALLERY_LOAD_IMAGES, true);
        ActivityMain main = AppHost.start();
        Screen.selectTab(main, 2);
        Screen.tapRow(main, "pic.png");
        View screen = Screen.screen(main, 0);
        ImageView image = screen.findViewById(R.id.ivIcon);
        Screen.tap(screen.findViewById(R.id.bScale));
        assertEquals(ImageView.ScaleType.CENTER, image.getScaleType());
        screen.findViewById(R.id.bScale).performLongClick();
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        Screen.tap(screen.findViewById(R.id.bRotate));
        Screen.tap(screen.findViewById(R.id.bRotate));
        assertEquals(-180f, screen.findViewById(R.id.llScaleHolder).getRotation(), 0f);
    }

    /**
     * Fullscreen opens a dialog whose single list item takes over the screen's playback at its
     * position, pauses the other screen and sets the system brightness. Closing it hands all of
     * that back.
     */
    @Test
    public void fullscreenTakesOverAndGivesBack() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        waitFor(100);
        // System brightness starts at 102, which is 40% of Android's 0 to 255 range, so its
        // restoring can be checked later.
        Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        View screen = Screen.screen(main, 0);
        // A seek to 20 s first shows that the fullscreen player starts from the screen's position
        // rather than from 0.
        drag((SeekBar) screen.findViewById(R.id.seekBar), 20000);
        Screen.tap(screen.findViewById(R.id.bFullscreen));
        waitFor(100);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View full = list.getChildAt(0);
        assertTrue(Screen.player(full).isPlaying());
        assertTrue(Screen.player(full).getCurrentPosition() >= 20000);
        assertFalse(Screen.player(Screen.screen(main, 1)).isPlaying());
        // While fullscreen is open the brightness is 127, about half of 255.
        assertEquals(127, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        Screen.tap(full.findViewById(R.id.bBrightness));
        // The brightness bar at 80 gives 204, which is 80% of 255, in the system settings and 0.8
        // on the window.
        drag((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar), 80);
        assertEquals(204, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        ShadowDialog.getLatestDialog().dismiss();

        // Five seconds in fullscreen after the 20 s seek leaves the screen at 25 s or later when
        // fullscreen closes. The list item's player is released and the brightness goes back to
        // 102.
        waitFor(5000);
        Screen.tap(full.findViewById(R.id.bFullscreen));
        assertFalse(dialog.isShowing());
        assertNull(Screen.player(full));
        assertEquals(102, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(Screen.player(Screen.screen(main, 1)).isPlaying());
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 25000);

        // Back, and the app leaving the front, close it from where it was too.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bFullscreen));
        // Each later close adds another five seconds of playback: after the back key the screen is
        // at 30 s or later, and after the file intent at 35 s or later.
        dialog = ShadowDialog.getLatestDialog();
        waitFor(5000);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 30000);
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bFullscreen));
        waitFor(5000);
        AppHost.sendIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(storage, "Music/song.wav")), "audio/wav"));
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 35000);
    }

    /**
     * Add puts the screen into replace mode. Picking the same file gives an error toast and keeps
     * the mode; a different file replaces it in place. There is still one screen, titled Screen 1
     * with trip.mp4 and its 40000 ms.
     */
    @Test
    public void replaceTheScreensFileButNotWithItself() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        View screen = Screen.screen(main, 0);
        Screen.tap(screen.findViewById(R.id.bAdd));
        assertTrue(Screen.snack(main).endsWith(main.getString(R.string.label_select_new_media)));
        Screen.tapRow(main, "long.mp4");
        assertEquals(main.getString(R.string.err_file_add_same), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Screen.tapRow(main, "trip.mp4");
        waitFor(100);
        assertEquals(1, Screen.screens(main));
        assertEquals("Screen 1: trip.mp4", Screen.text(Screen.screen(main, 0), R.id.tvTitle));
        assertEquals(40000, Screen.player(Screen.screen(main, 0)).getDuration());
    }

    /**
     * a.mp4 runs 9 s and b.mp4 10 s. The first screen loops and the second is locked. At 7 s the
     * locked screen's manager is hidden. At 10.5 s both files have reached their ends: the looping
     * one plays on, and the plain one has stopped with its manager and header shown again.
     */
    @Test
    public void aFinishedFileLoopsOrShowsItsControls() throws Exception {
        TestMedia.mp4(new File(storage, "Movies/a.mp4"), 9);
        TestMedia.mp4(new File(storage, "Movies/b.mp4"), 10);
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_SHOW_SMALL_FILES, true);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "a.mp4");
        Screen.tapRow(main, "b.mp4");
        waitFor(100);
        View looping = Screen.screen(main, 0);
        Screen.tap(looping.findViewById(R.id.bLoop));
        View plain = Screen.screen(main, 1);
        Screen.tap(plain.findViewById(R.id.bLock));
        waitFor(7000);
        assertEquals(View.GONE, plain.findViewById(R.id.rlScreenManager).getVisibility());
        waitFor(3500);
        assertTrue(Screen.player(looping).isPlaying());
        assertFalse(Screen.player(plain).isPlaying());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.rlScreenManager).getVisibility());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.llMediaHeader).getVisibility());
    }

    /**
     * The screen is removed at about 31 s, and its position is kept. The row's extra text then
     * shows 00:30, and reopening the row resumes at 30 s or later.
     */
    @Test
    public void removedScreenRemembersWhereItWas() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        waitFor(100);
        drag((SeekBar) Screen.screen(main, 0).findViewById(R.id.seekBar), 30000);
        waitFor(1000);
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        assertTrue(Screen.text(Screen.row(main, "long.mp4"), R.id.tvExtra).contains("00:30"));
        Screen.tapRow(main, "long.mp4");
        waitFor(100);
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 30000);
    }

    /**
     * The main activity's mass buttons play and pause, mute, lock and remove on both screens at
     * once. Each layout tap steps the grid's columns from 2 to 3 to 1, as the asserts show.
     */
    @Test
    public void massControlsActOnEveryScreen() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        waitFor(100);
        MediaPlayer first = Screen.player(Screen.screen(main, 0));
        MediaPlayer second = Screen.player(Screen.screen(main, 1));
        Screen.tap(main.findViewById(R.id.bPlayPauseAll));
        assertFalse(first.isPlaying() || second.isPlaying());
        Screen.tap(main.findViewById(R.id.bPlayPauseAll));
        assertTrue(first.isPlaying() && second.isPlaying());
        Screen.tap(main.findViewById(R.id.bMuteUnmuteAll));
        // Adding the first player's left volume to the second's right volume checks both players
        // muted in one assert.
        assertEquals(0f, shadowOf(first).getLeftVolume() + shadowOf(second).getRightVolume(), 0f);
        Screen.tap(main.findViewById(R.id.bLockUnlockAll));
        assertEquals(View.GONE, Screen.screen(main, 1).findViewById(R.id.llMediaHeader).getVisibility());

        RecyclerView panel = main.findViewById(R.id.recyclerView);
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        assertEquals(2, ((GridLayoutManager) panel.getLayoutManager()).getSpanCount());
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        assertEquals(1, ((GridLayoutManager) panel.getLayoutManager()).getSpanCount());

        // Remove-all also waits for confirmation before both screens go.
        Screen.tap(main.findViewById(R.id.bRemoveAll));
        assertEquals(2, Screen.screens(main));
        Screen.confirm();
        assertEquals(0, Screen.screens(main));
    }

    /**
     * Turns the notification on in settings, then builds the notification's large view in a
     * throwaway parent to press its buttons. Robolectric records each click as a started activity.
     * The test hands that intent to the app with AppHost.sendIntent, which is how the mass actions
     * reach the screens.
     */
    @Test
    public void notificationButtonsRunTheMassActions() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.drawer(main, R.string.label_settings);
        ActivitySettings settings = AppHost.openStarted(main, ActivitySettings.class);
        Screen.tap(Screen.settingsRow(settings, R.string.settings_content_mass_controls_enable_notification).findViewById(R.id.checkBox));
        settings.onBackPressed();
        Screen.tapRow(main, "long.mp4");
        waitFor(100);
        android.app.NotificationManager nm = main.getSystemService(android.app.NotificationManager.class);
        // The notification with id 1 carries the mass controls; its title fills !s with the number
        // of active screens.
        android.app.Notification shown = shadowOf(nm).getNotification(1);
        android.widget.FrameLayout bar = new android.widget.FrameLayout(main);
        View controls = shown.bigContentView.apply(main, bar);
        assertEquals(main.getString(R.string.label_active_screens).replace("!s", "1"), Screen.text(controls, R.id.tvTitle));

        controls.findViewById(R.id.bPlayPauseAll).performClick();
        AppHost.sendIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(Screen.player(Screen.screen(main, 0)).isPlaying());
        controls.findViewById(R.id.bMuteUnmuteAll).performClick();
        AppHost.sendIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0f, shadowOf(Screen.player(Screen.screen(main, 0))).getLeftVolume(), 0f);

        controls.findViewById(R.id.bRemoveAll).performClick();
        AppHost.sendIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, Screen.screens(main));
        // Removing every screen also cancels the notification.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void openWithPlaysTheFileAndNumbersFollowTheLastScreen() throws Exception {
        ActivityMain main = AppHost.start();
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        AppHost.sendIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/1"), "video/mp4").setClass(main, ActivityMain.class));
        assertEquals(1, Screen.screens(main));
        AppHost.sendIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(storage, "Movies/walk.mp4")), "video/mp4"));
        assertEquals(2, Screen.screens(main));
        assertEquals("Screen 3: walk.mp4", Screen.text(Screen.screen(main, 1), R.id.tvTitle));
    }
}
