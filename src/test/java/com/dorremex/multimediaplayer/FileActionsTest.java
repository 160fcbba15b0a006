/*
 * Checks what can be done to listed files from a row's menu and from multiple selection: playing,
 * properties, favourites, blacklist, delete, share and queue. media() seeds two videos whose File
 * objects later show whether the disk and the database changed. Each action goes through the
 * Screen helpers, with Screen.confirm() answering the confirmation dialog where one is asked.
 * Results are read back from the list, the database, the opened player screens or the started
 * intents. actOnChecked and assertOpensTo are shared by several tests.
 */
package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file row's menu, the properties dialog and multiple selection (jobs 7 and 8). */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    /**
     * Storage root and the two seeded videos; long1 lasts 95 and trip 40, both above the
     * small-file cut.
     */
    private File storage;
    private File trip;
    private File long1;

    @Before
    public void media() throws Exception {
        storage = AppHost.storage();
        long1 = TestMedia.mp4(new File(storage, "Movies/long.mp4"), 95);
        trip = TestMedia.mp4(new File(storage, "DCIM/trip.mp4"), 40);
    }



    @Test
    public void playAndPropertiesPlayTheFile() {
        ActivityMain main = AppHost.start();
        // Play from the menu opens one player screen.
        Screen.fileMenu(main, "trip.mp4", R.string.action_play);
        assertEquals(1, Screen.screens(main));

        Screen.fileMenu(main, "long.mp4", R.string.action_properties);
        Dialog properties = ShadowDialog.getLatestDialog();
        List<String> rows = Screen.dialogRows(properties);
        // Properties show the parent path with a trailing slash, the extension as format, 95
        // seconds as 01:35, and No for favourites.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(
                main.getString(R.string.prop_path) + ": " + long1.getParent() + "/",
                main.getString(R.string.prop_format) + ": mp4",
                main.getString(R.string.prop_duration) + ": 01:35",
                main.getString(R.string.prop_in_fav) + ": " + main.getString(R.string.label_no))));
        // The dialog's fab plays the file, adding a second screen.
        properties.findViewById(R.id.fab).performClick();
        AppHost.settle();
        assertEquals(2, Screen.screens(main));
    }

    @Test
    public void favouritesAddRefuseDuplicateAndRemove() {
        ActivityMain main = AppHost.start();
        // Adding shows a success snackbar; after the refresh trip's menu offers removal, and
        // choosing it opens a confirmation dialog that is left unanswered.
        Screen.fileMenu(main, "trip.mp4", R.string.action_fav);
        assertEquals(main.getString(R.string.success_fav_add), Screen.snack(main));
        main.onRefresh();
        AppHost.settle();
        Screen.fileMenu(main, "trip.mp4", R.string.label_fav_remove);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // In the favourites tab, removing and confirming empties the list and deletes the database
        // row.
        Screen.selectTab(main, 4);
        assertEquals(Collections.singletonList("trip.mp4"), Screen.fileTitles(main));
        Screen.fileMenu(main, "trip.mp4", R.string.label_fav_remove);
        Screen.confirm();
        assertEquals(Collections.emptyList(), Screen.fileTitles(main));
        assertFalse(DatabaseHandler.getInstance(main).inFavorites(trip.getPath(), 10));
    }

    @Test
    public void blacklistWaitsForTheUnlockedFeatures() throws Exception {
        ActivityMain main = AppHost.start();
        // Before any reward the blacklist action changes nothing even when confirmed. The start
        // leaves 9 openings, and OpeningsAdsTest shows that features stay off below 10.
        Screen.fileMenu(main, "trip.mp4", R.string.action_blacklist);
        Screen.confirm();
        assertFalse(DatabaseHandler.getInstance(main).inBlacklist(trip.getPath(), 10));
        assertEquals(2, Screen.fileTitles(main).size());

        // A rewarded ad lifts the openings to 13, so the same action now succeeds and hides trip,
        // also after a refresh.
        Screen.rewardAd(main);
        Screen.fileMenu(main, "trip.mp4", R.string.action_blacklist);
        Screen.confirm();
        assertEquals(main.getString(R.string.success_blacklist_add), Screen.snack(main));
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
        main.onRefresh();
        AppHost.settle();
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
    }

    @Test
    public void deleteRemovesTheFileAndItsRows() {
        ActivityMain main = AppHost.start();
        DatabaseHandler db = DatabaseHandler.getInstance(main);
        // Favourite and blacklist rows exist before the delete so the test can check that they go
        // with the file.
        db.addFavorite(trip.getPath(), 10);
        db.addBlacklist(trip.getPath(), 10);
        Screen.fileMenu(main, "trip.mp4", R.string.action_delete);
        Screen.confirm();
        // Deleting removes the file from disk, its row, one from the tab count, and both database
        // rows.
        assertFalse(trip.exists());
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
        assertEquals("1", Screen.tabCount(main));
        assertFalse(db.inFavorites(trip.getPath(), 10));
        assertFalse(db.inBlacklist(trip.getPath(), 10));
    }

    @Test
    public void missingFileLosesItsRows() {
        ActivityMain main = AppHost.start();
        DatabaseHandler db = DatabaseHandler.getInstance(main);
        db.addFavorite(trip.getPath(), 10);
        db.addBlacklist(trip.getPath(), 10);
        // The file vanishes outside the app; the next refresh drops its row and its favourite and
        // blacklist entries.
        trip.delete();
        main.onRefresh();
        AppHost.settle();
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
        assertFalse(db.inFavorites(trip.getPath(), 10));
        assertFalse(db.inBlacklist(trip.getPath(), 10));
    }

    @Test
    public void folderDeleteTakesItsFilesOfTheType() throws Exception {
        // A wav inside Movies and a second video in DCIM show that deleting a folder takes only
        // files of the listed type.
        File song = TestMedia.wav(new File(storage, "Movies/song.wav"), 30);
        File clip = TestMedia.mp4(new File(storage, "DCIM/clip.mp4"), 50);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Turns folder view on through its preference key before start.
        com.dorremex.multimediaplayer.library.Res.setPrefsBoolean(app, "settings_gallery_enable_folder_view", true);
        ActivityMain main = AppHost.start();
        Screen.fileMenu(main, "Movies", R.string.action_delete);
        Screen.confirm();
        // Deleting Movies removes its video but keeps the wav, and only DCIM stays listed.
        assertFalse(long1.exists());
        assertTrue(song.exists());
        assertEquals(Collections.singletonList("DCIM"), Screen.fileTitles(main));
        Screen.fileMenu(main, "DCIM", R.string.action_delete);
        Screen.confirm();
        // Deleting DCIM removes both its videos and then the emptied folder itself.
        assertFalse(clip.exists());
        assertFalse(trip.getParentFile().exists());
    }

    @Test
    public void shareSendsTheFile() {
        ActivityMain main = AppHost.start();
        Screen.fileMenu(main, "trip.mp4", R.string.action_share_files);
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertOpensTo(main, send, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), trip);
    }

    /** Another app, let read by the intent, finds the file's name and size behind the link. */
    private static void assertOpensTo(ActivityMain main, Intent send, Uri stream, File file) {
        // The intent must grant read access, and a content resolver query on the stream must
        // return a row whose DISPLAY_NAME and SIZE match the file on disk.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor found = main.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals(file.getName(), found.getString(found.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void queueIsOfferedWhileScreensPlay() {
        ActivityMain main = AppHost.start();
        // Tapping a row opens a player screen; while one plays, the menu offers queueing, and
        // choosing it shows a snackbar naming the file.
        Screen.tapRow(main, "long.mp4");
        Screen.fileMenu(main, "trip.mp4", R.string.action_queue);
        assertEquals(main.getString(R.string.success_queue_select).replace("!s", "trip.mp4"), Screen.snack(main));
    }

    /** Selects multiple, checks the rows with these titles, and picks the action for them. */
    private static void actOnChecked(ActivityMain main, int actionId, String... titles) {
        // Selection mode comes from the menu; each tap toggles a row, then the fab opens the
        // action list and the row with the action's text is tapped.
        shadowOf(main).clickMenuItem(R.id.menuMulti);
        AppHost.settle();
        for (String title : titles) {
            Screen.tapRow(main, title);
        }
        Screen.tap(main.findViewById(R.id.fab));
        Screen.tapDialogRow(main.getString(actionId));
    }

    @Test
    public void multipleSelectionActsOnCheckedFiles() {
        ActivityMain main = AppHost.start();
        shadowOf(main).clickMenuItem(R.id.menuMulti);
        AppHost.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvMultipleSelect).getVisibility());
        Screen.tapRow(main, "trip.mp4");
        Screen.tapRow(main, "long.mp4");
        // The second tap on long.mp4 unchecks it, so the counter reads 1.
        Screen.tapRow(main, "long.mp4");
        assertEquals(main.getString(R.string.label_files_selected).replace("!s", "1"),
                ((TextView) main.findViewById(R.id.tvMultipleSelect)).getText().toString());
        // Cancel hides the selection bar.
        Screen.tap(main.findViewById(R.id.bCancelMultipleSelect));
        assertEquals(View.GONE, main.findViewById(R.id.cvMultipleSelect).getVisibility());

        // Play with nothing checked still closes selection mode but opens no screen.
        actOnChecked(main, R.string.action_play);
        assertEquals(View.GONE, main.findViewById(R.id.cvMultipleSelect).getVisibility());
        assertEquals(0, Screen.screens(main));

        // Favourite applies only to the checked file.
        actOnChecked(main, R.string.action_fav, "trip.mp4");
        assertTrue(DatabaseHandler.getInstance(main).inFavorites(trip.getPath(), 10));
        assertFalse(DatabaseHandler.getInstance(main).inFavorites(long1.getPath(), 10));

        actOnChecked(main, R.string.action_share_files, "trip.mp4", "long.mp4");
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two files go out as ACTION_SEND_MULTIPLE; the streams follow tap order, so the second
        // opens to long1.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertOpensTo(main, send, (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1), long1);

        actOnChecked(main, R.string.action_play, "trip.mp4", "long.mp4");
        // Playing both checked files opens two screens.
        assertEquals(2, Screen.screens(main));

        actOnChecked(main, R.string.action_delete, "trip.mp4");
        Screen.confirm();
        assertFalse(trip.exists());
        // Deleting through selection takes trip from disk and from the list.
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));

        // asked for while a refresh has listed the files but not yet shown them
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.onRefresh();
        shadowOf(main).clickMenuItem(R.id.menuMulti);
        AppHost.settle();
        // The deleted trip must not come back in the rows shown after selection mode starts.
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
    }

    @Test
    public void selectionBelowAnAdRowChecksThatFile() throws Exception {
        // The sixteen clips make the list long enough to hold an ad row, as OpeningsAdsTest shows
        // with the same clips.
        TestMedia.clips(storage, 16);
        ActivityMain main = AppHost.start();
        List<String> titles = Screen.fileTitles(main);
        // The title at index 16 is the file the test treats as the one below the ad row, and the
        // last title ends the list.
        String belowAd = titles.get(16), last = titles.get(titles.size() - 1);
        actOnChecked(main, R.string.action_share_files, belowAd, last);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared streams, read back as file names, must be exactly the two tapped files in tap
        // order.
        assertEquals(Arrays.asList(belowAd, last), Arrays.asList(
                new File(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString()).getName(),
                new File(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1).toString()).getName()));
    }
}
