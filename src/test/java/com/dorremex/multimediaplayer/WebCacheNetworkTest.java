/*
 * Exercises the web tab against a local WebMedia server. serve fills the server's folder before
 * each test, and stop closes it after. Each test starts the app through AppHost, sets the
 * connection with network, opens URLs with open, and checks snackbar texts, screen counts, toasts,
 * the URL cache directory and cache progress. Downloads run on real threads through AppHost's task
 * executor. So the tests mix waitFor, which moves the looper clock, with Thread.sleep, which lets
 * real time pass for a transfer slowed by web.slowness.
 */
package com.dorremex.multimediaplayer;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web tab URLs, the web media cache and the network status (jobs 14, 15 and 23). */
@RunWith(RobolectricTestRunner.class)
public class WebCacheNetworkTest {
    private WebMedia web;
    /**
     * Set by each test from AppHost.start before network or open are called, since both go through
     * it.
     */
    private ActivityMain main;

    @Before
    public void serve() throws Exception {
        web = new WebMedia();
        // 200000 bytes of media data make a 200240-byte file: 232 header bytes plus an 8-byte box
        // header. It is sent in 49 chunks of up to 4096 bytes, so at a slowness of 20 ms the
        // transfer lasts about a second.
        TestMedia.mp4(new File(web.folder, "clip.mp4"), 60, 200000);
        // MP4 bytes under an .mkv name. WebMedia serves it as application/octet-stream, since it
        // maps only .html, .mp4, .wav and .png.
        TestMedia.mp4(new File(web.folder, "film.mkv"), 60);
        // 30 s at 100 bytes a second gives 3000 data bytes after a 44-byte header: 3044 bytes,
        // sent as one chunk.
        TestMedia.wav(new File(web.folder, "song.wav"), 30);
        TestMedia.png(new File(web.folder, "pic.png"));
        // No extension, so WebMedia serves it with no Content-Type header.
        Files.write(new File(web.folder, "notes").toPath(), "notes".getBytes());
    }

    @After
    public void stop() {
        web.close();
    }

    /**
     * null clears the active network, as when offline; otherwise a connected network of that
     * ConnectivityManager type is set. The broadcast reaches what listens for CONNECTIVITY_ACTION,
     * and settle runs the looper and waits out background tasks before the test checks anything.
     */
    private void network(Integer type) {
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
    }

    /**
     * Goes to tab index 3, types the URL and taps OK, then returns Screen.snack's text, which the
     * tests compare with the app's error strings.
     */
    private String open(String url) {
        Screen.selectTab(main, 3);
        ((EditText) main.findViewById(R.id.editText)).setText(url);
        Screen.tap(main.findViewById(R.id.bOK));
        return Screen.snack(main);
    }

    private static File[] cacheFiles() {
        File[] files = new File(Constants.URL_CACHE_DIRECTORY).listFiles();
        // listFiles gives null while the cache directory does not exist, as before anything was
        // cached; the empty array keeps the length checks working.
        return files == null ? new File[0] : files;
    }

    /**
     * Used before AppHost.start, so the app starts with the setting already stored.
     */
    private static void set(String key, boolean value) {
        Res.setPrefsBoolean(RuntimeEnvironment.getApplication(), key, value);
    }

    @Test
    public void typedUrlsAreCheckedAndOpenByContentType() {
        main = AppHost.start();
        Screen.tap(main.findViewById(R.id.bPlaybackLayout));
        // The checks run in order. A blank URL and then a missing network each get their own
        // message. On mobile data the URL opens no screen, and a 404 for a missing file gives
        // err_url_invalid.
        assertEquals(main.getString(R.string.err_url_empty), open(" "));
        network(null);
        assertEquals(main.getString(R.string.err_offline), open(web.url("clip.mp4")));
        network(ConnectivityManager.TYPE_MOBILE);
        open(web.url("clip.mp4"));
        assertEquals(0, Screen.screens(main));
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.err_url_invalid), open(web.url("missing.mp4")));

        // Screens are numbered in opening order. The .mkv screen shows a video view, the WAV
        // screen hides the fullscreen button, and the PNG screen has no media controller.
        open(web.url("film.mkv"));
        open(web.url("song.wav"));
        open(web.url("pic.png"));
        assertEquals(3, Screen.screens(main));
        assertEquals(View.VISIBLE, Screen.screen(main, 0).findViewById(R.id.videoView).getVisibility());
        assertEquals(View.INVISIBLE, Screen.screen(main, 1).findViewById(R.id.bFullscreen).getVisibility());
        assertTrue(Screen.screen(main, 2).findViewById(R.id.llMediaController) == null);
        // A response with no Content-Type still opens a fourth screen.
        open(web.url("notes"));
        assertEquals(4, Screen.screens(main));
    }

    @Test
    public void aWebFileOpensAgainFromHistory() {
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        open(web.url("pic.png"));
        Screen.drawer(main, R.string.label_history);
        ActivityHistory history = AppHost.openStarted(main, ActivityHistory.class);
        // The first history row is the pic.png opened above; tapping it adds a second screen.
        Screen.tap(Screen.layOutAll((RecyclerView) history.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.llContent));
        assertEquals(2, Screen.screens(main));
    }

    @Test
    public void aWebVideoIsCachedWhilePlayingThenPlayedFromDisk() throws Exception {
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        open(web.url("clip.mp4"));
        // Each frame of waitFor ends with settle, which waits for pending background tasks. So the
        // full 200240-byte download has ended by the checks below, and the cached copy must match
        // that length.
        AppHost.waitFor(Duration.ofMillis(100));
        File cached = cacheFiles()[0];
        assertTrue(cached.getName().endsWith(".mp4"));
        assertEquals(new File(web.folder, "clip.mp4").length(), cached.length());
        assertEquals(main.getString(R.string.label_cache_get_from_disk), ShadowToast.getTextOfLatestToast());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(cached.getPath()),
                shadowOf(Screen.player(Screen.screen(main, 0))).getDataSource());
        assertEquals(100, DatabaseHandler.getInstance(main).getCache(web.url("clip.mp4")).getProgress());

        Screen.drawer(main, R.string.label_settings);
        ActivitySettings settings = AppHost.openStarted(main, ActivitySettings.class);
        android.support.v7.widget.RecyclerView list = settings.findViewById(R.id.recyclerView);
        // Removing the "!s" placeholder and then the last character gives a label prefix that does
        // not change with the size shown. The row is therefore found both before and after
        // clearing, which holds while at most one character follows the placeholder.
        String clear = main.getString(R.string.btn_clear_url_cache).replace("!s", "");
        View row = Screen.listRow(list, clear.substring(0, clear.length() - 1));
        assertEquals(main.getString(R.string.btn_clear_url_cache).replace("!s", Res.formatSize(main, cached.length())),
                Screen.text(row, R.id.bOK));
        Screen.tap(row.findViewById(R.id.bOK));
        Screen.confirm();
        assertEquals(main.getString(R.string.btn_clear_url_cache).replace("!s", Res.formatSize(main, 0)),
                Screen.text(Screen.listRow(list, clear.substring(0, clear.length() - 1)), R.id.bOK));
        assertEquals(main.getString(R.string.success_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cacheFiles().length);
        // Writes the same 200240 bytes back at the cached path after the clear, and the reopened
        // URL below is expected to play from that file again.
        TestMedia.mp4(cached, 60, 200000);
        settings.onBackPressed();
        AppHost.settle();

        // Removes the only screen, so the URL reopens as screen 0.
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bRemove));
        Screen.confirm();
        // Drops earlier toasts so the check below comes from this second open.
        ShadowToast.reset();
        open(web.url("clip.mp4"));
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.label_cache_get_from_disk), ShadowToast.getTextOfLatestToast());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(cached.getPath()),
                shadowOf(Screen.player(Screen.screen(main, 0))).getDataSource());
    }

    @Test
    public void cacheButtonPausesAndResumes() throws Exception {
        set(SettingsManager.SETTINGS_NETWORK_CACHE_AUTOSTART, false);
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        open(web.url("clip.mp4"));
        AppHost.waitFor(Duration.ofMillis(100));
        // With autostart off, opening only streams, so nothing lands in the cache directory.
        assertEquals(0, cacheFiles().length);
        // About 20 ms per 4 KB chunk stretches the download to about a second, long enough to
        // pause it partway.
        web.slowness = 20;
        View cache = Screen.screen(main, 0).findViewById(R.id.bCache);
        cache.performClick();
        // Toasts from a screen carry its number, counted from 1.
        assertEquals("Screen 1: " + main.getString(R.string.label_cache_resumed), ShadowToast.getTextOfLatestToast());
        // Real time, because the download runs on a real thread and slowness is in real
        // milliseconds. Roughly 10 chunks, about 40 KB, arrive before the pause.
        Thread.sleep(200);
        cache.performClick();
        assertEquals("Screen 1: " + main.getString(R.string.label_cache_paused), ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        // A paused download stays in the cache directory as a partial file with the .download
        // suffix.
        assertTrue(cacheFiles()[0].getName().endsWith(".download"));

        web.slowness = 0;
        // The looper clock moves 3 s while the download is paused. After resuming at full speed
        // and switching to disk, the play position must still be at least 3000 ms.
        AppHost.waitFor(Duration.ofSeconds(3));
        Screen.tap(cache);
        assertEquals(main.getString(R.string.label_cache_get_from_disk), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(Duration.ofMillis(100));
        assertTrue(Screen.player(Screen.screen(main, 0)).getCurrentPosition() >= 3000);
    }

    @Test
    public void wifiRuleAndSizeLimitStopCaching() throws Exception {
        set(SettingsManager.SETTINGS_NETWORK_STREAM_CONNECTIVITY_TYPE, false);
        main = AppHost.start();
        // No network has been set yet, so Robolectric's default connection is in place. With the
        // stream connectivity setting false, the cache button answers with
        // err_no_wifi_when_caching.
        open(web.url("clip.mp4"));
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals(0, cacheFiles().length);
        Screen.tap(Screen.screen(main, 0).findViewById(R.id.bCache));
        assertEquals("Screen 1: " + main.getString(R.string.err_no_wifi_when_caching), ShadowToast.getTextOfLatestToast());

        // 0 is "unlimited"; one block is 100 MB, which an earlier (sparse) copy already fills
        Res.setPrefsInt(main, SettingsManager.SETTINGS_NETWORK_CACHE_MAX_SIZE, 1);
        new File(Constants.URL_CACHE_DIRECTORY).mkdirs();
        // setLength makes a 150 MB file without writing data, which is more than the one-block
        // limit of 100 MB.
        try (java.io.RandomAccessFile earlier = new java.io.RandomAccessFile(new File(Constants.URL_CACHE_DIRECTORY, "earlier.mp4"), "rw")) {
            earlier.setLength(150L * 1024 * 1024);
        }
        // A second start in the same test. AppHost.install runs only once per application, so
        // storage, including earlier.mp4, is not wiped.
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        web.slowness = 5;
        open(web.url("song.wav"));
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals("Screen 1: " + main.getString(R.string.info_cache_full), ShadowToast.getTextOfLatestToast());

        // Back to unlimited, so film.mkv caches fully despite the 150 MB file.
        Res.setPrefsInt(main, SettingsManager.SETTINGS_NETWORK_CACHE_MAX_SIZE, 0);
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        web.slowness = 0;
        open(web.url("film.mkv"));
        AppHost.waitFor(Duration.ofMillis(100));
        assertEquals(100, DatabaseHandler.getInstance(main).getCache(web.url("film.mkv")).getProgress());
    }

    @Test
    public void networkStatusFollowsTheConnectionAndOfflineStopsCaching() throws Exception {
        set(SettingsManager.SETTINGS_NETWORK_CACHE_AUTOSTART, false);
        main = AppHost.start();
        network(ConnectivityManager.TYPE_WIFI);
        open(web.url("clip.mp4"));
        AppHost.waitFor(Duration.ofMillis(100));
        // As in cacheButtonPausesAndResumes, a slowed download is started by hand and given 200 ms
        // of real time.
        web.slowness = 20;
        Screen.screen(main, 0).findViewById(R.id.bCache).performClick();
        Thread.sleep(200);
        // Going offline shows err_offline as the network status and leaves the partial .download
        // file in place.
        network(null);
        assertEquals(main.getString(R.string.err_offline), Screen.text(main.getWindow().getDecorView(), R.id.tvNetworkStatus));
        assertTrue(cacheFiles()[0].getName().endsWith(".download"));

        network(ConnectivityManager.TYPE_WIFI);
        // The status text follows the connection type: Wi-Fi here, then mobile data after an
        // offline step.
        assertEquals(main.getString(R.string.info_online_wifi), Screen.text(main.getWindow().getDecorView(), R.id.tvNetworkStatus));
        network(null);
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(main.getString(R.string.info_online_mobile_data), Screen.text(main.getWindow().getDecorView(), R.id.tvNetworkStatus));
    }
}
