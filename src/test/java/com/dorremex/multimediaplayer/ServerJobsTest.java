/*
 * Starts a local AppServer per test with a version number and a required flag, launches
 * ActivitySplash, and checks whether it opens ActivityMain, asks about an update, or finishes. A
 * free opening is spent only when main is really opened. The feedback tests drive the drawer's
 * dialog while the server runs and after it stops. The @After step stops the server even after a
 * failing test.
 */
package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.host.AppHost;
import com.dorremex.multimediaplayer.host.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check at start (job 1) and feedback (job 21) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Stops the server after every test, so none is left running for the next one.
     */
    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void currentVersionOpensMainAndSpendsOneOpening() {
        // Version 1, not required, lets the splash go straight on; that opening is spent, leaving
        // 9 of the 10 that an untouched count shows.
        AppHost.startServer(1, false);
        ActivitySplash splash = AppHost.launchSplash();
        assertNotNull(AppHost.openStarted(splash, ActivityMain.class));
        assertEquals(9, new BillingManager(splash).getFreeOpenings());
    }

    @Test
    public void newerVersionAsksAndCancelGoesOn() {
        // Version 2 without the required flag offers an update whose negative button reads Cancel.
        AppHost.startServer(2, false);
        ActivitySplash splash = AppHost.launchSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.label_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Accepting opens this package's market page while the splash stays alive; a second
        // launch, cancelled, goes on to main.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + splash.getPackageName(), market.getDataString());
        assertFalse(splash.isFinishing());

        splash = AppHost.launchSplash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertNotNull(AppHost.openStarted(splash, ActivityMain.class));
    }

    @Test
    public void requiredVersionExitCloses() {
        // A required newer version labels the negative button Exit. Both Exit and the back key on
        // the dialog finish the splash without opening main.
        AppHost.startServer(2, true);
        ActivitySplash splash = AppHost.launchSplash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.label_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(splash.isFinishing());
        assertNull(AppHost.openStarted(splash, ActivityMain.class));

        splash = AppHost.launchSplash();
        ShadowDialog.getLatestDialog().onBackPressed();
        AppHost.settle();
        assertTrue(splash.isFinishing());
        assertNull(AppHost.openStarted(splash, ActivityMain.class));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        AppHost.startServer(1, false);
        // setup brings the splash to resumed; back and destroy follow at once. The three-second
        // wait gives a pending version check time to act, yet main must not open and no opening is
        // spent.
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        AppHost.waitFor(Duration.ofSeconds(3));
        assertNull(AppHost.openStarted(controller.get(), ActivityMain.class));
        assertEquals(10, new BillingManager(controller.get()).getFreeOpenings());
    }

    @Test
    public void serverDownOpensMain() {
        // The server is stopped before launch, so the version check cannot reach it; the app must
        // still open main.
        AppHost.startServer(2, true);
        AppHost.stopServer();
        assertNotNull(AppHost.start());
    }

    @Test
    public void feedbackIsRefusedEmptyPostedOrKept() throws Exception {
        AppServer server = AppHost.startServer(1, false);
        ActivityMain main = AppHost.start();

        // Sending with an empty field only shows the empty-feedback toast.
        Dialog d = openFeedback(main);
        d.findViewById(R.id.bOK).performClick();
        assertEquals(main.getString(R.string.err_feedback_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) d.findViewById(R.id.editText)).setText("Screens play well");
        // With text, the send posts to the server, closes the dialog and leaves no saved draft.
        // The server's stored file must hold the text as a JSON value.
        d.findViewById(R.id.bOK).performClick();
        AppHost.settle();
        assertEquals(main.getString(R.string.success_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals("", new SettingsManager(main).getSavedFeedback());
        String stored = new String(Files.readAllBytes(server.feedbackFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"value\":\"Screens play well\""));

        // With the server down, sending fails with an error toast and leaves the button enabled
        // for another try.
        AppHost.stopServer();
        d = openFeedback(main);
        ((EditText) d.findViewById(R.id.editText)).setText("Unsent words");
        Button send = d.findViewById(R.id.bOK);
        send.performClick();
        AppHost.settle();
        assertEquals(main.getString(R.string.err_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        // Dismissing keeps the unsent text, and a reopened dialog shows it again.
        d.dismiss();
        AppHost.settle();
        assertEquals("Unsent words", ((EditText) openFeedback(main).findViewById(R.id.editText)).getText().toString());
    }

    /** Taps the drawer's feedback row and returns the dialog it opens. */
    private static Dialog openFeedback(ActivityMain main) {
        // The drawer tap has just opened the feedback dialog, so it is the latest dialog.
        Screen.drawer(main, R.string.label_feedback);
        return ShadowDialog.getLatestDialog();
    }
}
