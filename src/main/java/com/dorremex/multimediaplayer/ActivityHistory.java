/*
 * Shows the playback history as a list, lets the user remove one entry after confirmation or clear
 * it all, and can send an entry back to be played. onCreate reads an optional caller value to
 * decide how end() leaves, then either starts loadHistory() or, when history is turned off in
 * settings, shows a snack offering to turn it on. loadHistory runs an AsyncTaskManager task whose
 * exec fills arraylist from db.getHistory(); its afterExec either builds an AdapterItemDetails
 * with row callbacks or shows the empty-list error. The list, adapter and manager fields are
 * shared by all callbacks, so a removal keeps the database, the list and the adapter in step.
 */
package com.dorremex.multimediaplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorremex.multimediaplayer.adapters.AdapterItemDetails;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectItemDetails;

import java.util.ArrayList;

public class ActivityHistory extends AppCompatActivity {

    private DatabaseHandler db = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    /**
     * Read for the playback-history switch in onCreate and again after the enable snack writes the
     * preference.
     */
    private SettingsManager settingsManager = null;

    private AdapterItemDetails adapter = null;
    private RecyclerView recyclerView;

    private ArrayList<ObjectItemDetails> arraylist;

    private Typeface tfPrimary;
    private TextView tvError;
    private ProgressBar pb;

    // Other vars
    private boolean fromMain = true;

    /**
     * fromMain starts true and is cleared only when the launch extras carry a caller value; end()
     * uses it to choose how to leave.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Call super class first
        super.onCreate(savedInstanceState);

        // Set activity header
        Toolbar toolbar = Res.setActivityHeader(this, R.layout.activity_history, R.string.label_history, FragmentDrawer.ACTION_HISTORY);

        // Apply close event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end();
            }
        });

        // Initialize classes
        db = DatabaseHandler.getInstance(this);
        alertDialogManager = new AlertDialogManager(this);
        simpleAlertersManager = new SimpleAlertersManager(this);
        settingsManager = new SettingsManager(this);

        // Check if we've got a bundle
        Bundle b = getIntent().getExtras();

        // Extras may be absent, e.g. when the activity is started with a plain intent; fromMain
        // then stays true.
        if (b != null) {
            // A value argument means we were not opened from the main screen
            int callerValue = b.getInt(Res.INTENT_ARG_VALUE, -1);

            // getInt returns -1 when the key is missing, so only a value stored under
            // INTENT_ARG_VALUE, e.g. 0 or 5, turns fromMain false; a stored -1 itself cannot be
            // told apart from a missing key.
            if (callerValue != -1)
                fromMain = false;
        }

        // Initialize fonts
        tfPrimary = Res.getFont(this, Res.FONT_PRIMARY_REGULAR);

        // Initialize fields
        tvError = (TextView) findViewById(R.id.tvError);
        tvError.setTypeface(tfPrimary);

        pb = (ProgressBar) findViewById(R.id.pbLoading);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Check if history is enabled
        if (!settingsManager.getPlaybackEnableHistory()) {
            // While history is disabled, no task runs, and the list loads only if the user taps
            // the snack's enable action.
            simpleAlertersManager.showSnackEnable(R.string.info_history_disabled, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enable history if user wants
                    Res.setPrefsBoolean(getApplicationContext(), SettingsManager.SETTINGS_PLAYBACK_ENABLE_HISTORY, true);

                    // Only load history if changes were successful
                    if (settingsManager.getPlaybackEnableHistory()) {
                        // The preference is read back after writing it, so the list loads only
                        // when the switch really reads true.
                        loadHistory();
                    }
                }
            });

            // Don't load our history
            pb.setVisibility(View.GONE);
        } else {
            // Get history in background thread
            loadHistory();
        }
    }

    /**
     * Load the history in another thread
     */
    private void loadHistory() {
        // The progress bar is made visible again because the disabled path hid it before this
        // could be called from the snack.
        pb.setVisibility(View.VISIBLE);

        // Each call starts a new task and a new adapter, replacing whatever arraylist and adapter
        // held before.
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {

            }

            @Override
            public String exec(String... strings) {
                // Retrieve list from database
                arraylist = db.getHistory();
                return null;
            }

            @Override
            public void afterExec(String result) {
                // The progress bar is hidden before the branch, so it goes away whether any
                // history was found or not.
                pb.setVisibility(View.GONE);

                // Check if anything is in our list
                if (arraylist != null && arraylist.size() > 0) {
                    // Initialize recycle view elements and create adapter
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    // The adapter exists only when history is not empty; onDestroy checks it for
                    // null for that reason.
                    adapter = new AdapterItemDetails(ActivityHistory.this.getApplicationContext(), arraylist);

                    // Retrieve click events
                    adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                        @Override
                        public void onClick(final int position) {
                            // Negative positions are ignored; item and name are captured as finals
                            // for the dialog's positive callback.
                            if (position >= 0) {
                                final ObjectItemDetails item = arraylist.get(position);
                                final String name = item.getFile().getName();

                                // Create confirmation dialog
                                alertDialogManager.setTitle(R.string.label_confirm);
                                alertDialogManager.setMessage(Res.replaceArg(getApplicationContext(), R.string.q_history_remove, name));
                                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Example: with 3 entries, confirming position 2 deletes
                                        // that row by path and type, arraylist drops to 2, and the
                                        // adapter is told the row went.
                                        if (db.removeHistory(item.getFile().getPath(), item.getFile().getType())) {
                                            arraylist.remove(position);
                                            adapter.notifyItemRemoved(position);

                                            simpleAlertersManager.showSnack(R.string.success_history_remove);
                                            alertDialogManager.dismiss();

                                            // Check if our list is empty
                                            if (arraylist.size() == 0) {
                                                // Removing the last entry leaves the screen instead
                                                // of showing a count of 0.
                                                end();
                                            } else {
                                                // Reload clear list data
                                                Res.delayExec(new Runnable() {
                                                    // The count snack is refreshed through
                                                    // Res.delayExec, after the success snack.
                                                    @Override
                                                    public void run() {
                                                        showClearListSnack();
                                                    }
                                                });
                                            }
                                        } else {
                                            // On failure the list is untouched; the error snack
                                            // names the file and the dialog is closed.
                                            simpleAlertersManager.showSnack(Res.replaceArg(getApplicationContext(), R.string.err_history_remove, name));
                                            alertDialogManager.dismiss();
                                        }
                                    }
                                });

                                // Show dialog
                                alertDialogManager.show();
                            }
                        }

                        // The row action returns the chosen entry to the caller instead of playing
                        // it here.
                        @Override
                        public void onClickAction(int position, int action) {
                            // Load item on main screen
                            Intent intent = new Intent();
                            // The result carries INTENT_HISTORY_PLAY plus the entry's path and
                            // type, read from arraylist at the tapped position.
                            intent.putExtra(Res.INTENT_ARG_INTENT, Constants.INTENT_HISTORY_PLAY);
                            intent.putExtra(Res.INTENT_ARG_PATH, arraylist.get(position).getFile().getPath());
                            // Unlike end(), this always goes through Res.endActivityAnim with the
                            // intent, whatever fromMain holds.
                            intent.putExtra(Res.INTENT_ARG_TYPE, arraylist.get(position).getFile().getType());

                            // End activity
                            Res.endActivityAnim(ActivityHistory.this, intent, FragmentDrawer.ACTION_HISTORY);
                        }
                    });

                    // Apply fonts and load recycle view
                    adapter.setFonts(tfPrimary);
                    // The fonts are set on the adapter before it is attached.
                    recyclerView.setAdapter(adapter);

                    // Show clear list button
                    showClearListSnack();
                } else {
                    // Show non-existent error
                    tvError.setText(getResources().getString(R.string.err_history_none));
                    tvError.setVisibility(View.VISIBLE);

                    // Hide recycle view
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Generate the snack bar clear list button
     */
    private void showClearListSnack() {
        // Add clear list button and notification
        simpleAlertersManager.showSnackClear(Res.replaceArg(getResources().getString(R.string.label_count_history), arraylist.size()), new View.OnClickListener() {
            // The snack text is label_count_history with arraylist.size() filled in; tapping clear
            // deletes all history at once, without a dialog.
            @Override
            public void onClick(View v) {
                // Clear history
                if (db.clearHistory()) {
                    // Show notification and die
                    SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_history_clear);
                    // The activity leaves only when clearHistory returns true, after a toast;
                    // otherwise it stays.
                    end();
                }
            }
        });
    }

    /**
     * Return to previous activity with transition animation
     */
    private void end() {
        // When the activity was opened with a caller value, it leaves through endActivityAnimRaw
        // without an action; otherwise endActivityAnim gets ACTION_HISTORY.
        if (!fromMain)
            Res.endActivityAnimRaw(this);
        else
            Res.endActivityAnim(this, null, FragmentDrawer.ACTION_HISTORY);
    }

    @Override
    protected void onDestroy() {
        // Each release is null-checked because the adapter, in particular, is null whenever no
        // history was loaded.
        super.onDestroy();

        // Kill database connection, unbind adapter events, and kill dialog leaks
        if (db != null) db.closeDb("history");
        // Dismissing here keeps a confirmation dialog from outliving the activity.
        if (alertDialogManager != null) alertDialogManager.dismiss();
        // Clearing the interface drops the row callbacks that point back at this activity.
        if (adapter != null) adapter.setGeneralInterface(null);
    }

    @Override
    public void onBackPressed() {
        // The back key goes through end(), so it follows the same fromMain rule as the toolbar
        // button.
        end();
    }
}
