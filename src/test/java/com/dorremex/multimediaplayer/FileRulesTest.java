/*
 * Tests FileManager's media-store query and SortManager's comparator directly, without starting
 * the activity. The first test seeds files, rescans the store and reads names from the cursor
 * FileManager builds for a path, a code and the small-file switch. The second sorts hand-built
 * ObjectFile rows under each sort flag and checks the resulting names.
 */
package com.dorremex.multimediaplayer;

import android.database.Cursor;

import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.helpers.SortManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.objects.ObjectFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** FileManager's media store queries and SortManager's orders. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /**
     * Reads the column that getColData() names from each cursor row, keeps only the file name and
     * sorts the names, so asserts do not depend on the store's order; try-with-resources closes
     * the cursor.
     */
    private static List<String> names(FileManager fm) {
        List<String> names = new ArrayList<>();
        try (Cursor c = fm.getCursor()) {
            while (c.moveToNext()) {
                names.add(new File(c.getString(c.getColumnIndex(fm.getColData()))).getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void folderQueryKeepsThePathPrefixAndTheSmallFileRule() throws Exception {
        File storage = AppHost.storage();
        // a and c at 30 pass the small-file cut and b at 20 does not; Sub/c sits below Movies and
        // Other lies outside it.
        TestMedia.mp4(new File(storage, "Movies/a.mp4"), 30);
        TestMedia.mp4(new File(storage, "Movies/b.mp4"), 20);
        TestMedia.mp4(new File(storage, "Movies/Sub/c.mp4"), 30);
        TestMedia.mp4(new File(storage, "Other/d.mp4"), 30);
        TestMedia.png(new File(storage, "Other/e.png"));
        AppHost.scanMedia();
        FileManager fm = new FileManager(RuntimeEnvironment.getApplication());
        String movies = new File(storage, "Movies").getPath() + "/";

        // setPath is called again before each of the first three queries.
        fm.setPath(movies);
        fm.initCursor(10);
        // c.mp4 under Movies/Sub is expected too, so the path match covers subfolders, while Other
        // stays out.
        assertEquals(Arrays.asList("a.mp4", "c.mp4"), names(fm));

        // Allowing small files adds b.mp4.
        fm.setShowSmallFiles(true);
        fm.setPath(movies);
        fm.initCursor(10);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(fm));

        fm.setPath(movies);
        // With 40 the expected result is e.png from Other, so the Movies path set just before does
        // not narrow this query.
        fm.initCursor(40);
        assertEquals(Collections.singletonList("e.png"), names(fm));

        // With 50 the only check is that the cursor can be read through.
        fm.initCursor(50);
        names(fm);
    }

    /**
     * Builds a row at "/s/" plus the name with the code 10; go-back rows are also marked as
     * folders.
     */
    private static ObjectFile file(String name, int duration, long modified, boolean goBack) {
        ObjectFile f = new ObjectFile("/s/" + name, 10);
        f.setDuration(duration);
        f.setModified(modified);
        if (goBack) {
            f.setIsFolder();
            f.setGoBackOnAction();
        }
        return f;
    }

    private static List<String> sort(int flag, List<ObjectFile> files) {
        List<ObjectFile> copy = new ArrayList<>(files);
        Collections.sort(copy, new SortManager(flag).getComparatorFiles());
        List<String> names = new ArrayList<>();
        for (ObjectFile f : copy) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void sortOrdersKeepTheFolderRowFirst() {
        // Durations are C 10000, a 20000, b 30000 and modification times a 1000, b 2000, C 3000,
        // so each order gives a distinct list.
        List<ObjectFile> files = Arrays.asList(file("up", 0, 0, true), file("b.mp4", 30000, 2000, false),
                file("C.mp4", 10000, 3000, false), file("a.mp4", 20000, 1000, false));
        // Flags 10 and 11 give name order up and down, with C after b, so case is ignored; 20 and
        // 21 follow duration as C, a, b; 30 and 31 follow modification time as a, b, C. The
        // go-back row, listed under its name s, stays first in all six.
        assertEquals(Arrays.asList("s", "a.mp4", "b.mp4", "C.mp4"), sort(10, files));
        assertEquals(Arrays.asList("s", "C.mp4", "b.mp4", "a.mp4"), sort(11, files));
        assertEquals(Arrays.asList("s", "C.mp4", "a.mp4", "b.mp4"), sort(20, files));
        assertEquals(Arrays.asList("s", "b.mp4", "a.mp4", "C.mp4"), sort(21, files));
        assertEquals(Arrays.asList("s", "a.mp4", "b.mp4", "C.mp4"), sort(30, files));
        assertEquals(Arrays.asList("s", "C.mp4", "b.mp4", "a.mp4"), sort(31, files));
    }
}
