/*
 * Shows and removes one ongoing notification whose expanded layout holds four mass-control buttons
 * over the active player screens. Each button carries a PendingIntent that reopens ActivityMain
 * with a mass-action code and the notification-controls group as extras, and ActivityMain is
 * expected to act on those extras. showControls and hideControls share the fixed notification id,
 * so each show replaces the previous notification and hide removes it.
 */
package com.dorremex.multimediaplayer.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorremex.multimediaplayer.ActivityMain;
import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;

public class NotificationsManager {

    /**
     * Fixed id shared by show and cancel; a second notification from this class would overwrite
     * the first.
     */
    private static final int NOTIFICATION_ID = 1;
    private Context ctx = null;
    //--------------------------------------------------

    public NotificationsManager(Context _ctx) {
        ctx = _ctx;
    }

    //--------------------------------------------------
    private PendingIntent getPendingIntent(int intentArg) {
        Intent intent = new Intent(ctx, ActivityMain.class);
        intent.putExtra(Res.INTENT_ARG_VALUE, intentArg);
        intent.putExtra(Res.INTENT_ARG_INTENT, Constants.INTENT_GROUP_NOTIFICATION_CONTROLS);
        // A fresh action string on each build keeps this intent from matching one created in an
        // earlier call.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        // Intents that differ only in extras match the same PendingIntent, so each button's code
        // is also its request code; with FLAG_UPDATE_CURRENT they would otherwise share extras.
        return PendingIntent.getActivity(ctx, intentArg, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    //--------------------------------------------------
    public void updateControls(int numOfActiveScreens){

    }

    //--------------------------------------------------
    public void showControls(int numOfActiveScreens) {
        try {
            RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.dialog_notification_controls);
            // The title is the active-screens label with the count substituted, so three screens
            // fill the placeholder with "3".
            remoteViews.setTextViewText(R.id.tvTitle,
                Res.replaceArg(ctx, R.string.label_active_screens, String.valueOf(numOfActiveScreens)));

            remoteViews.setOnClickPendingIntent(R.id.bPlayPauseAll,
                getPendingIntent(Constants.MASS_ACTION_PLAY_PAUSE));
            remoteViews.setOnClickPendingIntent(R.id.bMuteUnmuteAll,
                getPendingIntent(Constants.MASS_ACTION_MUTE_UNMUTE));
            remoteViews.setOnClickPendingIntent(R.id.bLockUnlockAll,
                getPendingIntent(Constants.MASS_ACTION_LOCK_UNLOCK));
            remoteViews.setOnClickPendingIntent(R.id.bRemoveAll,
                getPendingIntent(Constants.MASS_ACTION_REMOVE));

            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setOngoing(true) // set not removable with swipe
                    .setCustomBigContentView(remoteViews);

            NotificationManager mNotifyMgr =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(NOTIFICATION_ID, builder.build());

        } catch (NullPointerException npe) {
            Res.logger("show Notif e" + npe.toString());
        }
    }

    //--------------------------------------------------
    public void hideControls() {
        try {
            NotificationManager mNotifyMgr =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(NOTIFICATION_ID);
        } catch (NullPointerException npe) {
            Res.logger("hide Notif e " + npe.toString());
        }
    }
}
