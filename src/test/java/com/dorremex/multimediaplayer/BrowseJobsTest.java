/*
 * Drives the main screen through Robolectric to check how device media is listed: the tabs, the
 * small-file rule, folder view, deep search, text search, display type, sorting and the storage
 * permission. Each test seeds the emulated storage in media() and changes preferences through
 * set() before AppHost.start(), so the started activity reads them. It then reads rows and
 * counters back through the Screen helpers. Steps that change files on disk call
 * AppHost.scanMedia() before main.onRefresh(), and AppHost.settle() follows each action that
 * reloads the list before the list is read.
 */
package com.dorremex.multimediaplayer;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.host.MediaStoreProvider;
import com.dorremex.multimediaplayer.library.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the device's media (jobs 2 to 6). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * Root of the emulated shared storage, taken from AppHost before each test; every media path
     * below is built on it.
     */
    private File storage;

    @Before
    public void media() throws Exception {
        storage = AppHost.storage();
        // The second argument is the clip's duration in seconds, as the properties test reads 95
        // back as 01:35; clip.mp4 at 20 is the one the default lists leave out, which is why the
        // video count is 2 until small files are allowed.
        TestMedia.mp4(new File(storage, "Movies/long.mp4"), 95);
        TestMedia.mp4(new File(storage, "Movies/clip.mp4"), 20);
        TestMedia.mp4(new File(storage, "DCIM/trip.mp4"), 40);
        TestMedia.wav(new File(storage, "Music/song.wav"), 30);
        TestMedia.png(new File(storage, "Pictures/pic.png"));
    }

    /**
     * Writes a boolean preference straight into the application's preferences; tests call it
     * before AppHost.start() or before making a tab reload, because the screen picks the value up
     * on load.
     */
    private static void set(String key, boolean value) {
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), key, value);
    }

    @Test
    public void tabsListTheirFilesWithCounts() throws Exception {
        // With the only wav removed, the audio tab has nothing to list and must show its empty
        // state.
        new File(storage, "Music/song.wav").delete();
        ActivityMain main = AppHost.start();
        // The video tab lists only the two files above the small-file cut, trip first, and the tab
        // counter matches the row count.
        assertEquals(Arrays.asList("trip.mp4", "long.mp4"), Screen.fileTitles(main));
        assertEquals("2", Screen.tabCount(main));

        // Tab 1 is the audio tab; with no audio the list gives way to tvError, whose text is
        // err_files_found with its !s placeholder replaced by the upper-cased audio label.
        Screen.selectTab(main, 1);
        TextView empty = main.findViewById(R.id.tvError);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.err_files_found).replace("!s", main.getString(R.string.label_media_audio).toUpperCase()), empty.getText().toString());
        // Index 1 of getCompoundDrawables() is the top drawable, so the empty message must carry
        // an icon above its text.
        assertTrue(empty.getCompoundDrawables()[1] != null);

        // Images stay locked while the load-images setting is off: the tab shows a toast and no
        // rows.
        Screen.selectTab(main, 2);
        assertEquals(main.getString(R.string.info_unlock_images_scan), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Screen.fileTitles(main));
        set(SettingsManager.SETTINGS_GALLERY_LOAD_IMAGES, true);
        // Leaving the tab and coming back makes it load again, now with the setting on, so the
        // picture appears.
        Screen.selectTab(main, 0);
        Screen.selectTab(main, 2);
        assertEquals(Collections.singletonList("pic.png"), Screen.fileTitles(main));

        // Tab 3 swaps the media list for the scroll view.
        Screen.selectTab(main, 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llMedia).getVisibility());

        // One favourite points at a file on disk and one at a path that was never created.
        DatabaseHandler db = DatabaseHandler.getInstance(main);
        db.addFavorite(new File(storage, "DCIM/trip.mp4").getPath(), 10);
        String gone = new File(storage, "Movies/gone.mp4").getPath();
        db.addFavorite(gone, 10);
        // Only the existing file is listed, and loading the tab deletes the favourite whose file
        // is missing, as the last assert checks.
        Screen.selectTab(main, 4);
        assertEquals(Collections.singletonList("trip.mp4"), Screen.fileTitles(main));
        assertFalse(db.inFavorites(gone, 10));
    }

    @Test
    public void smallFilesShowWhenAsked() {
        set(SettingsManager.SETTINGS_SHOW_SMALL_FILES, true);
        ActivityMain main = AppHost.start();
        // With small files allowed, clip.mp4 joins long and trip.
        assertEquals("3", Screen.tabCount(main));
    }

    @Test
    public void swipeRefreshFindsNewFiles() throws Exception {
        ActivityMain main = AppHost.start();
        // A file added after start appears only once the store is rescanned and the list
        // refreshed, raising the count from 2 to 3.
        TestMedia.mp4(new File(storage, "Movies/new.mp4"), 60);
        AppHost.scanMedia();
        main.onRefresh();
        AppHost.settle();
        assertEquals("3", Screen.tabCount(main));
    }

    @Test
    public void folderViewListsFoldersAndOpensThem() throws Exception {
        // more.mp4 gives Movies two listed files besides the small clip.
        TestMedia.mp4(new File(storage, "Movies/more.mp4"), 50);
        set(SettingsManager.SETTINGS_GALLERY_ENABLE_FOLDER_VIEW, true);
        ActivityMain main = AppHost.start();
        // Folder view lists folders instead of files, and only folders holding videos: Music and
        // Pictures are absent. The order is not asserted, hence sorted().
        assertEquals(Arrays.asList("DCIM", "Movies"), sorted(Screen.fileTitles(main)));

        // Inside a folder the first row carries the folder's own name and is tapped later to go
        // back; subList(1, 3) skips it, and the tab count leaves it out.
        Screen.tapRow(main, "Movies");
        assertEquals("Movies", Screen.fileTitles(main).get(0));
        assertEquals(Arrays.asList("long.mp4", "more.mp4"), sorted(Screen.fileTitles(main).subList(1, 3)));
        assertEquals("2", Screen.tabCount(main));

        // Refreshing inside the folder keeps it open: 4 rows are the folder row plus three files,
        // and the count is 3.
        TestMedia.mp4(new File(storage, "Movies/added.mp4"), 50);
        AppHost.scanMedia();
        main.onRefresh();
        AppHost.settle();
        assertEquals(4, Screen.fileTitles(main).size());
        assertEquals("3", Screen.tabCount(main));
        // Searching and then closing the search must return to the same open folder, not to the
        // folder list.
        search(main, "more").collapseActionView();
        AppHost.settle();
        assertEquals("Movies", Screen.fileTitles(main).get(0));
        assertEquals(4, Screen.fileTitles(main).size());

        // Tapping the folder row goes back to the folder list; opening DCIM then counts its single
        // file.
        Screen.tapRow(main, "Movies");
        assertEquals(Arrays.asList("DCIM", "Movies"), sorted(Screen.fileTitles(main)));
        Screen.tapRow(main, "DCIM");
        assertEquals("1", Screen.tabCount(main));
    }

    /** Scrolls a short list through all its rows, as a finger does, so rows leaving it are reused. */
    private static void scroll(RecyclerView list, int dy) {
        // The exact 1080 by 400 measure and the layout give the list a real viewport; without them
        // no rows are laid out or recycled. The 60 steps of dy move up to 6000 pixels, and
        // RecyclerView stops each step at the list's ends.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        for (int step = 0; step < 60; step++) {
            list.scrollBy(0, dy);
        }
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnFile() throws Exception {
        // Sixteen extra clips make the list much taller than the 400-pixel viewport.
        TestMedia.clips(storage, 16);
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.initTables();
        // clipa.mp4 gets a stored progress value so one row differs from the rest; the loop then
        // runs once without and once with folder view on the same data.
        db.updateFileVar(new File(storage, "Movies/clipa.mp4").getPath(), 10, "{\"progress\":5000}");
        for (boolean folderView : new boolean[] {false, true}) {
            set(SettingsManager.SETTINGS_GALLERY_ENABLE_FOLDER_VIEW, folderView);
            ActivityMain main = AppHost.start();
            if (folderView) {
                Screen.tapRow(main, "Movies");
            }
            RecyclerView list = Screen.files(main);
            // The reference padding comes from a freshly inflated row, so the expected values
            // follow the layout resource rather than a fixed number.
            int padding = View.inflate(main, R.layout.list_item_list_file, null).findViewById(R.id.ivIcon).getPaddingBottom();
            scroll(list, 100);
            scroll(list, -100);
            // Back at the top, the first row's top padding must be three times the reference in
            // folder view, where that row is the folder row, and equal to it in the plain list.
            assertEquals(folderView ? padding * 3 : padding, list.getChildAt(0).findViewById(R.id.ivIcon).getPaddingTop());
            scroll(list, 100);
            // After scrolling down again, each visible file row, recognised by having bMore, must
            // show its menu button, the plain top padding and no extra text, whatever row its view
            // held before.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.bMore) != null) {
                    assertEquals(View.VISIBLE, row.findViewById(R.id.bMore).getVisibility());
                    assertEquals(padding, row.findViewById(R.id.ivIcon).getPaddingTop());
                    assertEquals(View.GONE, row.findViewById(R.id.tvExtra).getVisibility());
                }
            }
        }
    }

    @Test
    public void deepSearchAddsWhatTheStoreLacksOnce() throws Exception {
        // Files under a dot folder: hidden.mp4 at 30 is expected only from deep search, and
        // tiny.mp4 at 5 stays out under the small-file rule.
        TestMedia.mp4(new File(storage, ".private/hidden.mp4"), 30);
        TestMedia.mp4(new File(storage, ".private/tiny.mp4"), 5);
        new File(storage, "Movies/clip.mp4").delete();
        ActivityMain main = AppHost.start();
        // Without deep search the count holds just long and trip.
        assertEquals("2", Screen.tabCount(main));

        set(SettingsManager.SETTINGS_GALLERY_DEEP_SEARCH, true);
        main = AppHost.start();
        // Deep search adds hidden.mp4 to the store's results without listing long or trip a second
        // time, and tiny.mp4 stays out.
        assertEquals(Arrays.asList("hidden.mp4", "long.mp4", "trip.mp4"), sorted(Screen.fileTitles(main)));
        // A search intent also filters the deep-search list, and the tab count follows the
        // filtered rows.
        AppHost.sendIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "hid"));
        assertEquals(Collections.singletonList("hidden.mp4"), Screen.fileTitles(main));
        assertEquals("1", Screen.tabCount(main));
    }

    /** Opens the toolbar's search and types the text. */
    private static MenuItem search(ActivityMain main, String text) {
        // Expanding the item and setting the query with submit false drives the live filter;
        // settle() lets it apply before the caller reads rows.
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuSearch);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
        AppHost.settle();
        return search;
    }

    @Test
    public void searchFiltersByNameAndRestores() {
        ActivityMain main = AppHost.start();
        // Matching ignores case: TRI finds trip.mp4.
        MenuItem search = search(main, "TRI");
        assertEquals(Collections.singletonList("trip.mp4"), Screen.fileTitles(main));

        // The reload that closing starts reads the store later than the search view clears its text.
        ((MediaStoreProvider) main.getContentResolver().acquireContentProviderClient("media").getLocalContentProvider()).holdQueries(300);
        search.collapseActionView();
        AppHost.settle();
        // Closing the search must bring back both files even though the store answers late.
        assertEquals(2, Screen.fileTitles(main).size());

        // An ACTION_SEARCH intent sent to the running activity filters the same way as typed text.
        AppHost.sendIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "long"));
        assertEquals(Collections.singletonList("long.mp4"), Screen.fileTitles(main));
    }

    @Test
    public void displayTypeSortAndSmallFilesFromTheMenu() {
        ActivityMain main = AppHost.start();
        // The default display type is a grid.
        assertTrue(Screen.files(main).getLayoutManager() instanceof GridLayoutManager);
        shadowOf(main).clickMenuItem(R.id.menuDisplayType);
        AppHost.settle();
        assertFalse(Screen.files(main).getLayoutManager() instanceof GridLayoutManager);
        // The menu item switches to a linear list and stores display type 1.
        assertEquals(1, new SettingsManager(main).getGeneralDisplayType());

        shadowOf(main).clickMenuItem(R.id.menuFilters);
        Dialog filters = ShadowDialog.getLatestDialog();
        ((RadioButton) filters.findViewById(SettingsManager.SORT_BY_NAME_ASC)).setChecked(true);
        LinearLayout content = filters.findViewById(R.id.llContent);
        ((CheckBox) content.getChildAt(content.getChildCount() - 1)).setChecked(true);
        // Cancelling the dialog still applies the choices made in it.
        filters.cancel();
        AppHost.settle();
        // Name order, now including the small clip.
        assertEquals(Arrays.asList("clip.mp4", "long.mp4", "trip.mp4"), Screen.fileTitles(main));
    }

    @Test
    public void deniedStorageListsNothingUntilGranted() {
        AppHost.install();
        // Permissions are denied between install and start, so the first load runs without storage
        // access and lists nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityMain main = AppHost.start();
        assertEquals(Collections.emptyList(), Screen.fileTitles(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Feeding the grant back with request code 20 makes the activity load, listing the two
        // default files.
        main.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(2, Screen.fileTitles(main).size());
    }

    /**
     * Sorts the given list in place and returns it; for a subList view this reorders that range of
     * the backing list.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        Collections.sort(list);
        return list;
    }
}
