/*
 * Covers the free-openings counter kept by BillingManager and the ad rows mixed into the file
 * list. Each AppHost.start() spends one opening, and a reward given through Screen.rewardAd adds
 * openings, unlocks features and resumes paused playback. With sixteen clips one ad row appears at
 * adapter position 15, as a video row in the grid and a banner in the list. No ad rows appear once
 * the active network is null or after a reward.
 */
package com.dorremex.multimediaplayer;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free openings and ads (job 22). */
@RunWith(RobolectricTestRunner.class)
public class OpeningsAdsTest {


    /** The adapter rows of the file list that are ads, by position. */
    private static String adRows(ActivityMain main) {
        // Walks every adapter position, not only laid-out children; type -3 counts as a file row,
        // -5 as a video ad and any other type as a banner, giving strings such as "15 video".
        RecyclerView list = Screen.files(main);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            if (type != -3) {
                rows.append(i).append(type == -5 ? " video " : " banner ");
            }
        }
        return rows.toString().trim();
    }

    @Test
    public void eachStartSpendsAnOpeningDownToNone() {
        // Each start takes one of the ten openings, so after start n the counter reads 10 - n.
        for (int start = 1; start <= 10; start++) {
            AppHost.start();
            assertEquals(10 - start, new BillingManager(RuntimeEnvironment.getApplication()).getFreeOpenings());
        }
        // The eleventh start finds none left: the counter stays at 0 and a snackbar says so.
        ActivityMain main = AppHost.start();
        assertEquals(0, new BillingManager(main).getFreeOpenings());
        assertEquals(main.getString(R.string.label_app_openings_none), Screen.snack(main));
    }

    @Test
    public void lockedListsShowAdRowsOnlineOnly() throws Exception {
        TestMedia.clips(AppHost.storage(), 16);
        ActivityMain main = AppHost.start();
        // The default grid puts a video ad at position 15; once laid out, its title has 4 in place
        // of !s.
        assertEquals("15 video", adRows(main));
        Screen.layOutAll(Screen.files(main));
        assertEquals(main.getString(R.string.label_watch_ad_details).replace("!s", "4"),
                Screen.text(Screen.files(main).getChildAt(15), R.id.tvTitle));

        // Switching to the list turns the same position into a banner whose content holds an
        // AdView.
        shadowOf(main).clickMenuItem(R.id.menuDisplayType);
        AppHost.settle();
        assertEquals("15 banner", adRows(main));
        Screen.layOutAll(Screen.files(main));
        assertTrue(((android.view.ViewGroup) Screen.files(main).getChildAt(15).findViewById(R.id.llContent)).getChildAt(0) instanceof AdView);

        // With no active network a refresh leaves no ad rows.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.onRefresh();
        AppHost.settle();
        assertEquals("", adRows(main));
    }

    @Test
    public void watchingAnAdAsksTheStandInWhichNeverFills() throws Exception {
        TestMedia.clips(AppHost.storage(), 16);
        ActivityMain main = AppHost.start();
        Screen.layOutAll(Screen.files(main));
        // Tapping the ad row and the drawer item both start loading an ad; no reward arrives, so
        // the counter stays at the 9 left after the start.
        Screen.tap(Screen.files(main).getChildAt(15).findViewById(R.id.llContent));
        assertEquals(main.getString(R.string.info_loading_ad), ShadowToast.getTextOfLatestToast());
        Screen.drawer(main, R.string.label_watch_ad);
        assertEquals(main.getString(R.string.info_loading_ad), ShadowToast.getTextOfLatestToast());
        assertEquals(9, new BillingManager(main).getFreeOpenings());

        // Offline, the drawer item shows the offline error instead of loading.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Screen.drawer(main, R.string.label_watch_ad);
        assertEquals(main.getString(R.string.err_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRewardAddsOpeningsUnlocksAndResumes() throws Exception {
        TestMedia.clips(AppHost.storage(), 16);
        ActivityMain main = AppHost.start();
        // Playing clipa opens a screen; the wait lets playback begin before everything is paused.
        Screen.tapRow(main, "clipa.mp4");
        AppHost.waitFor(Duration.ofMillis(100));
        MediaPlayer mp = Screen.player(Screen.screen(main, 0));
        Screen.tap(main.findViewById(R.id.bPlayPauseAll));
        assertFalse(mp.isPlaying());

        // One reward takes 9 to 13, reports the total, resumes the paused player, clears the ad
        // rows and reaches the features threshold.
        Screen.rewardAd(main);
        assertEquals(13, new BillingManager(main).getFreeOpenings());
        assertEquals(main.getString(R.string.label_total_app_openings).replace("!s", "13"), Screen.snack(main));
        assertTrue(mp.isPlaying());
        assertEquals("", adRows(main));
        assertTrue(new BillingManager(main).hasMinToEnableFeatures());

        // Five more rewards stop at the cap of 30.
        for (int reward = 0; reward < 5; reward++) {
            Screen.rewardAd(main);
        }
        assertEquals(30, new BillingManager(main).getFreeOpenings());
    }

    @Test
    public void counterKeepsItsFloorCapAndThreshold() {
        BillingManager billing = new BillingManager(RuntimeEnvironment.getApplication());
        // A fresh counter starts at 10, which meets the features threshold; one subtraction to 9
        // falls below it.
        assertEquals(10, billing.getFreeOpenings());
        assertTrue(billing.hasMinToEnableFeatures());
        billing.subtractOpening();
        assertFalse(billing.hasMinToEnableFeatures());
        // Twelve more subtractions would reach -3, but the counter stops at 0.
        for (int i = 0; i < 12; i++) {
            billing.subtractOpening();
        }
        assertEquals(0, billing.getFreeOpenings());
        assertFalse(billing.hasFreeOpenings());
        // From 0, a reward call with -2 leaves 5.
        billing.addFromRewardedVideo(-2);
        assertEquals(5, billing.getFreeOpenings());
        // Six calls with 3 stop at 30, where hasMaxOpenings turns true.
        for (int i = 0; i < 6; i++) {
            billing.addFromRewardedVideo(3);
        }
        assertEquals(30, billing.getFreeOpenings());
        assertTrue(billing.hasMaxOpenings());
    }
}
