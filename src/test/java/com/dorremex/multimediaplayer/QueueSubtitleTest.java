/*
 * Robolectric tests for a screen's queue and for subtitles, driven through the main activity as a
 * user would. A screen's queue button starts a selecting mode in which later row taps keep adding
 * files to that screen's queue, as queueOfThree shows; the tests press back before using rows for
 * anything else. Each test starts with the long.mp4 and trip.mp4 that TestMedia.movies writes,
 * plus walk.mp4 at 30 s. The asserts read the counter as "position / size", titles as "Screen n:
 * name", snack and toast texts, and the queue dialog's rows.
 */
package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.library.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A screen's queue and subtitles (jobs 12 and 13). */
@RunWith(RobolectricTestRunner.class)
public class QueueSubtitleTest {
    /**
     * Root of the media folders; set before each test and used again for extra files.
     */
    private File storage;

    /**
     * Runs before each test, so every test starts from the same three videos.
     */
    @Before
    public void media() throws Exception {
        storage = AppHost.storage();
        TestMedia.movies(storage);
        TestMedia.mp4(new File(storage, "Movies/walk.mp4"), 30);
    }



    /**
     * Queue counter of screen index 0, in the form "1 / 3" for position and size.
     */
    private static String counter(ActivityMain main) {
        return Screen.text(Screen.screen(main, 0), R.id.tvQueueCounter);
    }

    /**
     * Title of the screen at the given index, in the form "Screen n: name".
     */
    private static String title(ActivityMain main, int screen) {
        return Screen.text(Screen.screen(main, screen), R.id.tvTitle);
    }

    /** Plays long.mp4 and queues walk.mp4 and trip.mp4 behind it through the queue button. */
    private static ActivityMain queueOfThree() {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        // Both later taps go into the queue because selecting mode stays on after the first, so
        // screen 0 reads 1 / 3.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        Screen.tapRow(main, "trip.mp4");
        return main;
    }

    /**
     * walk.mp4 is queued only once. Tapping it again in selecting mode leaves 1 / 2, and the row
     * menu's queue action reports a duplicate. Undo on the snackbar takes back the last added
     * file, trip, so 1 / 3 returns to 1 / 2. An image picked in queue mode is refused with a
     * toast.
     */
    @Test
    public void queueButtonAddsFilesRefusesRepeatsAndUndoes() throws Exception {
        TestMedia.png(new File(storage, "Pictures/pic.png"));
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_GALLERY_LOAD_IMAGES, true);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        assertTrue(Screen.snack(main).endsWith(main.getString(R.string.label_select_queue)));
        Screen.tapRow(main, "walk.mp4");
        assertEquals(main.getString(R.string.success_queue_select).replace("!s", "walk.mp4"), Screen.snack(main));
        assertEquals("1 / 2", counter(main));
        assertEquals(View.VISIBLE, Screen.screen(main, 0).findViewById(R.id.llQueueControls).getVisibility());

        Screen.tapRow(main, "walk.mp4");
        assertEquals("1 / 2", counter(main));
        // Back is pressed before the row menu is used.
        main.onBackPressed();
        Screen.fileMenu(main, "walk.mp4", R.string.action_queue);
        assertEquals(main.getString(R.string.info_queue_duplicate).replace("!s", "walk.mp4"), Screen.snack(main));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "trip.mp4");
        assertEquals("1 / 3", counter(main));
        Screen.tap(main.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals(main.getString(R.string.success_queue_undo), Screen.snack(main));
        assertEquals("1 / 2", counter(main));

        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.selectTab(main, 2);
        Screen.tapRow(main, "pic.png");
        assertEquals(main.getString(R.string.info_queue_invalid), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With two screens playing, the row menu's queue action asks which screen to use. Each choice
     * reads "Screen n: : name", as the asserts show. Choosing trip.mp4 queues walk on screen index
     * 1.
     */
    @Test
    public void rowMenuAsksForTheScreenWhenSeveralPlay() {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.fileMenu(main, "walk.mp4", R.string.action_queue);
        Dialog screens = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Screen 1: : long.mp4", "Screen 2: : trip.mp4"), Screen.dialogRows(screens));
        Screen.tapDialogRow("trip.mp4");
        assertEquals("1 / 2", Screen.text(Screen.screen(main, 1), R.id.tvQueueCounter));
    }

    /**
     * Next steps 1 to 2 to 3. At the last file, with queue loop off, next keeps trip.mp4. With
     * loop on, next wraps to long.mp4, and previous wraps back to trip.mp4.
     */
    @Test
    public void nextPreviousLoopAndCompletionMoveThroughTheQueue() {
        ActivityMain main = queueOfThree();
        View controls = Screen.screen(main, 0);
        Screen.tap(controls.findViewById(R.id.bQueueNext));
        assertEquals("Screen 1: walk.mp4", title(main, 0));
        assertEquals("2 / 3", counter(main));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertEquals("3 / 3", counter(main));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertEquals("Screen 1: trip.mp4", title(main, 0));

        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueLoop));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertEquals("Screen 1: long.mp4", title(main, 0));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueuePrev));
        assertEquals("Screen 1: trip.mp4", title(main, 0));

        // Waiting 41 s lets trip's 40 s run out, and completion moves on to the next file,
        // wrapping to long.mp4.
        AppHost.waitFor(Duration.ofSeconds(41));
        assertEquals("Screen 1: long.mp4", title(main, 0));
    }

    /**
     * Dialog rows read "name: mm:ss", with long.mp4 at 95 s as 01:35. After confirmation, removing
     * the playing first entry moves the screen to walk, now 1 / 2. Tapping row 1's content then
     * plays trip as 2 / 2.
     */
    @Test
    public void queueDialogRemovesPlaysAndClears() {
        ActivityMain main = queueOfThree();
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueView));
        Dialog queue = ShadowDialog.getLatestDialog();
        List<String> rows = Screen.dialogRows(queue);
        assertEquals(Arrays.asList("long.mp4: 01:35", "walk.mp4: 00:30", "trip.mp4: 00:40"), rows);

        RecyclerView list = queue.findViewById(R.id.recyclerView);
        Screen.tap(list.getChildAt(0).findViewById(R.id.bRemove));
        Screen.confirm();
        assertEquals("Screen 1: walk.mp4", title(main, 0));
        assertEquals("1 / 2", counter(main));

        Screen.tap(Screen.layOutAll(list).getChildAt(1).findViewById(R.id.llContent));
        assertEquals("Screen 1: trip.mp4", title(main, 0));
        assertEquals("2 / 2", counter(main));

        // Clear tapped while the dialog's list is still loading
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueView));
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bRemove));
        Screen.confirm();
        assertEquals(View.GONE, Screen.screen(main, 0).findViewById(R.id.llQueueControls).getVisibility());
    }

    /**
     * long and trip open, and long's screen is removed, so index 0 is trip's screen. The
     * properties of a queued file carry an in-queue line with the value 2.
     */
    @Test
    public void queuesFollowTheirScreensAndGoWithThem() {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        assertEquals("1 / 2", counter(main));
        main.onBackPressed();
        Screen.fileMenu(main, "walk.mp4", R.string.action_properties);
        assertTrue(Screen.dialogRows(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.prop_in_queue) + ": 2, "));

        // Replacing the screen's file with Add leaves its queue dialog empty.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bAdd));
        Screen.tapRow(main, "long.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueView));
        assertEquals(0, Screen.dialogRows(ShadowDialog.getLatestDialog()).size());

        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        // Removing the screen also drops walk's in-queue line from its properties.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        Screen.fileMenu(main, "walk.mp4", R.string.action_properties);
        assertTrue(Screen.dialogRows(ShadowDialog.getLatestDialog()).toString().indexOf(main.getString(R.string.prop_in_queue)) < 0);

        // The same file opened on a second screen leaves the first one's number and queue.
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "long.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        main.onBackPressed();
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertEquals("Screen 1: walk.mp4", title(main, 0));
        assertEquals(View.GONE, Screen.screen(main, 1).findViewById(R.id.llQueueControls).getVisibility());
    }

    /**
     * Writes long.srt beside long.mp4 with one SRT cue from 1 s to 3 s, and an empty other.srt in
     * Subs. The size, color and style prefs are set before the app starts.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void subtitlesLoadBesideTheVideoOrFromStorageAndToggle() throws Exception {
        Files.write(new File(storage, "Movies/long.srt").toPath(), "1\n00:00:01,000 --> 00:00:03,000\nHello\n".getBytes());
        new File(storage, "Subs").mkdirs();
        Files.write(new File(storage, "Subs/other.srt").toPath(), new byte[0]);
        Res.setPrefsInt(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_SUBTITLE_SIZE, 16);
        Res.setPrefsInt(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_SUBTITLE_TEXT_COLOR, R.color.sub_text_yellow);
        Res.setPrefsInt(RuntimeEnvironment.getApplication(), SettingsManager.SETTINGS_SUBTITLE_FONT_STYLE, 20);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        AppHost.waitFor(Duration.ofMillis(100));
        View screen = Screen.screen(main, 0);
        TextView subtitle = screen.findViewById(R.id.tvVideoSubtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(main.getResources().getColor(R.color.sub_text_yellow), subtitle.getCurrentTextColor());
        org.junit.Assert.assertSame(main.getFontBold(), subtitle.getTypeface());
        // 16 sp at xhdpi, a density of 2, gives 32 px at the default font scale; the 0.5 tolerance
        // covers rounding.
        assertEquals(16 * main.getResources().getDisplayMetrics().scaledDensity, subtitle.getTextSize(), 0.5f);

        // The toggle hides the subtitle view and a second tap shows it again.
        Screen.tap(screen.findViewById(R.id.bSubtitleToggle));
        assertEquals(View.GONE, subtitle.getVisibility());
        Screen.tap(screen.findViewById(R.id.bSubtitleToggle));
        assertEquals(View.VISIBLE, subtitle.getVisibility());

        // The chooser lists two subtitle files, and picking other.srt closes it.
        Screen.tap(screen.findViewById(R.id.bSubtitle));
        Dialog choose = ShadowDialog.getLatestDialog();
        assertEquals(2, Screen.dialogRows(choose).size());
        Screen.tapDialogRow("other.srt");
        assertTrue(!choose.isShowing());
    }

    /**
     * Both screens of the starting layout are in use, so no new screen can open. Queueing onto
     * screen index 1 and replacing screen 0's file still go through.
     */
    @Test
    public void replaceAndQueueWorkAtTheScreenLimit() {
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        Screen.tap(Screen.screen(main, 1).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        assertEquals("1 / 2", Screen.text(Screen.screen(main, 1), R.id.tvQueueCounter));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bAdd));
        Screen.tapRow(main, "walk.mp4");
        assertEquals("Screen 1: walk.mp4", title(main, 0));
    }

    /**
     * Fullscreen of the queue's screen shows its queue controls. Opening walk on a new screen
     * gives that screen none, while next on screen 0 plays walk there as 2 / 3.
     */
    @Test
    public void queueControlsShowOnlyOnTheQueuesScreen() {
        ActivityMain main = queueOfThree();
        main.onBackPressed();
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bFullscreen));
        View full = ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, full.findViewById(R.id.llQueueControls).getVisibility());
        Screen.tap(full.findViewById(R.id.bFullscreen));
        Screen.tapRow(main, "walk.mp4");
        assertEquals(View.GONE, Screen.screen(main, 1).findViewById(R.id.llQueueControls).getVisibility());
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertEquals("Screen 1: walk.mp4", title(main, 0));
        assertEquals("2 / 3", counter(main));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        // After screen 0 is removed, walk's screen is index 0, and long opens at index 1 as Screen
        // 3, again without queue controls.
        AppHost.waitFor(Duration.ofSeconds(1));
        Screen.tapRow(main, "long.mp4");
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals(View.GONE, Screen.screen(main, 1).findViewById(R.id.llQueueControls).getVisibility());

        // A file playing on one screen, queued on another, leaves that screen as it is.
        Screen.tap(Screen.screen(main, 1).findViewById(R.id.bQueue));
        // Queueing walk onto Screen 3 succeeds although walk is open on index 0. Next then plays
        // it on Screen 3, and index 0 still has no queue controls.
        Screen.tapRow(main, "walk.mp4");
        assertEquals(main.getString(R.string.success_queue_select).replace("!s", "walk.mp4"), Screen.snack(main));
        main.onBackPressed();
        Screen.tap(Screen.screen(main, 1).findViewById(R.id.bQueueNext));
        assertEquals("Screen 3: walk.mp4", title(main, 1));
        assertEquals(View.GONE, Screen.screen(main, 0).findViewById(R.id.llQueueControls).getVisibility());
    }

    /**
     * ride.mp4 runs 50 s. trip plays for 3 s before walk and ride are queued on it, at index 1 as
     * Screen 2. In fullscreen, next starts walk from under 1 s rather than from trip's position.
     */
    @Test
    public void fullscreenPlaysItsScreensQueueAndHandsItsFileBack() throws Exception {
        TestMedia.mp4(new File(storage, "Movies/ride.mp4"), 50);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        Screen.tapRow(main, "trip.mp4");
        AppHost.waitFor(Duration.ofSeconds(3));
        Screen.tap(Screen.screen(main, 1).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        Screen.tapRow(main, "ride.mp4");
        main.onBackPressed();
        Screen.tap(Screen.screen(main, 1).findViewById(R.id.bFullscreen));
        RecyclerView fullscreen = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        Screen.tap(fullscreen.getChildAt(0).findViewById(R.id.bQueueNext));
        assertEquals("Screen 2: walk.mp4", Screen.text(fullscreen.getChildAt(0), R.id.tvTitle));
        assertEquals("2 / 3", Screen.text(fullscreen.getChildAt(0), R.id.tvQueueCounter));
        assertTrue(Screen.player(fullscreen.getChildAt(0)).getCurrentPosition() < 1000);

        Screen.tap(fullscreen.getChildAt(0).findViewById(R.id.bQueueView));
        // Row 2 of the queue dialog plays ride. After 2 s, closing fullscreen hands back ride, 3 /
        // 3 and a position of at least 2 s to the screen.
        Screen.tap(Screen.layOutAll(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView)).getChildAt(2).findViewById(R.id.llContent));
        assertEquals("Screen 2: ride.mp4", Screen.text(fullscreen.getChildAt(0), R.id.tvTitle));
        AppHost.waitFor(Duration.ofSeconds(2));
        Screen.tap(fullscreen.getChildAt(0).findViewById(R.id.bFullscreen));
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals("Screen 2: ride.mp4", title(main, 1));
        assertEquals("3 / 3", Screen.text(Screen.screen(main, 1), R.id.tvQueueCounter));
        assertTrue(Screen.player(Screen.screen(main, 1)).getCurrentPosition() >= 2000);
    }

    /**
     * long plays for 5 s before walk is queued and the screen is removed, so long's row offers to
     * resume at 00:0x.
     */
    @Test
    public void queuedFilesKeepTheirOwnProgressAndResolution() throws Exception {
        TestMedia.wav(new File(storage, "Music/hum.wav"), 30);
        ActivityMain main = AppHost.start();
        Screen.tapRow(main, "long.mp4");
        AppHost.waitFor(Duration.ofSeconds(5));
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "walk.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        assertTrue(Screen.text(Screen.row(main, "long.mp4"), R.id.tvExtra).startsWith("Resume at 00:0"));

        // trip's screen queues long and then hum.wav from the audio tab. Next to long resumes at 5
        // s or later, so each queued file keeps its own position.
        Screen.tapRow(main, "trip.mp4");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueue));
        Screen.tapRow(main, "long.mp4");
        Screen.selectTab(main, 1);
        Screen.tapRow(main, "hum.wav");
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueNext));
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 5000);

        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bQueueView));
        Dialog queue = ShadowDialog.getLatestDialog();
        // Removing the first row, trip, leaves long then hum.wav. The row at index 1, hum.wav,
        // shows an empty second line.
        Screen.tap(Screen.layOutAll(queue.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.bRemove));
        Screen.confirm();
        assertEquals("", Screen.text(Screen.layOutAll(queue.findViewById(R.id.recyclerView)).getChildAt(1), R.id.tvSubtitle));
    }
}
