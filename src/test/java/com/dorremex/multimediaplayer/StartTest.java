/*
 * Checks the launch from the launcher. The splash is finishing once AppHost has run its 2 s delay
 * and settled. openStarted then picks the ActivityMain intent the splash started, which must show
 * five tabs with the first one selected.
 */
package com.dorremex.multimediaplayer;

import android.support.design.widget.TabLayout;

import com.dorremex.multimediaplayer.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWithItsTabs() {
        ActivitySplash splash = AppHost.launchSplash();
        assertTrue(splash.isFinishing());

        ActivityMain main = AppHost.openStarted(splash, ActivityMain.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
