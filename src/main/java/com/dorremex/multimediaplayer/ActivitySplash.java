/*
 * Shows a fullscreen splash screen, then after two seconds asks AppServicesManager to check the
 * app version. The answer comes back through the AppServicesInterface that is set before the check
 * is posted. On completion the database tables are set up, a free opening is used up for non-pro
 * users, and ActivityMain replaces the splash. An update request opens the market, and cancelling
 * a required update closes the splash. The delayed check is kept as a Runnable on a Handler so
 * that onDestroy can withdraw it.
 */
package com.dorremex.multimediaplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.dorremex.multimediaplayer.helpers.AppServicesManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;

public class ActivitySplash extends Activity {
    /**
     * Created with the splash; it holds the delayed version check until the check runs or is
     * removed.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.goFullscreen(this);
        setContentView(R.layout.activity_splash);

        final AppServicesManager appServicesManager = new AppServicesManager(this);
        appServicesManager.setAppServicesInterface(new Interfaces.AppServicesInterface() {
            @Override
            public void onCheckCompletion() {
                DatabaseHandler.getInstance(ActivitySplash.this).initTables();

                BillingManager billingManager = new BillingManager(ActivitySplash.this);
                if (!billingManager.isPro()) {
                    billingManager.subtractOpening();
                    Res.logger("getFremiumOpenings after subtracting " + billingManager.getFreeOpenings());
                }

                startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
                // Finishing takes the splash off the back stack, so Back from the main screen does
                // not come back here.
                finish();
            }

            @Override
            public void onUpdate() {
                Res.openMarket(ActivitySplash.this);
            }

            @Override
            public void onCancelRequiredUpdate() {
                finish();
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {
                appServicesManager.checkVersion();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the check starts drops the check, so nothing opens later.
        handler.removeCallbacks(runnable);
    }
}
