/*
 * Shows the stored blacklist as a list and lets the user remove one entry or clear them all, each
 * after a confirmation dialog. onCreate builds the header and views, then starts an
 * AsyncTaskManager task: its exec reads db.getBlacklist() into arraylist, and its afterExec either
 * builds an AdapterItemDetails over that list or shows the empty-list error. The click callbacks
 * share the arraylist, adapter and manager fields, so a removal updates the database, the list and
 * the adapter together. A snack with the entry count and a clear action appears after loading and
 * again after each removal. end() leaves once the list is emptied or cleared.
 */
package com.dorremex.multimediaplayer;

import android.content.DialogInterface;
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
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectItemDetails;

import java.util.ArrayList;

public class ActivityBlacklist extends AppCompatActivity {

    /**
     * Comes from DatabaseHandler.getInstance and is closed under the tag "blacklist" in onDestroy.
     */
    private DatabaseHandler db = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;

    private AdapterItemDetails adapter = null;
    private RecyclerView recyclerView;

    /**
     * Assigned only by the background exec; it stays null until then, and afterExec treats null or
     * empty as having no entries.
     */
    private ArrayList<ObjectItemDetails> arraylist;

    private Typeface tfPrimary;
    private TextView tvError;
    private ProgressBar pb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Call super class first
        super.onCreate(savedInstanceState);

        // Set activity header
        Toolbar toolbar = Res.setActivityHeader(this, R.layout.activity_blacklist, R.string.label_blacklist, FragmentDrawer.ACTION_BLACKLIST);

        // Apply close event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation button and the back key both leave through end(), so
                // both use the same transition.
                end();
            }
        });

        // Initialize classes
        db = DatabaseHandler.getInstance(this);
        // One dialog manager serves every confirmation here; each use sets a new title, message
        // and positive action before calling show().
        alertDialogManager = new AlertDialogManager(this);
        simpleAlertersManager = new SimpleAlertersManager(this);

        // Initialize fonts
        tfPrimary = Res.getFont(this, Res.FONT_PRIMARY_REGULAR);

        // Initialize fields
        tvError = (TextView) findViewById(R.id.tvError);
        tvError.setTypeface(tfPrimary);

        pb = (ProgressBar) findViewById(R.id.pbLoading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Get blacklist in background thread
        AsyncTaskManager task = new AsyncTaskManager(true);
        // exec only fills arraylist and returns null, so afterExec ignores its result string and
        // reads the field instead.
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {

            }

            @Override
            public String exec(String... strings) {
                // Retrieve list from database
                arraylist = db.getBlacklist();
                return null;
            }

            @Override
            public void afterExec(String result) {
                // The progress bar is hidden before the branch, so it goes away whether the list
                // loaded or not.
                pb.setVisibility(View.GONE);

                // Check if anything is in our list
                if (arraylist != null && arraylist.size() > 0) {
                    // Initialize recycle view elements and create adapter
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    // The adapter is created only in this branch, so it stays null when the
                    // blacklist is empty; onDestroy checks for that.
                    adapter = new AdapterItemDetails(ActivityBlacklist.this.getApplicationContext(), arraylist);

                    // Retrieve click events
                    adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                        @Override
                        public void onClick(final int position) {
                            // Negative positions are ignored; only indexes from 0 up to size-1
                            // reach arraylist.get.
                            if (position >= 0) {
                                // item and name are final because the dialog's positive callback
                                // reads them after this method has returned.
                                final ObjectItemDetails item = arraylist.get(position);
                                final String name = item.getFile().getName();

                                // Create confirmation dialog
                                alertDialogManager.setTitle(R.string.label_confirm);
                                alertDialogManager.setMessage(Res.replaceArg(getApplicationContext(), R.string.q_blacklist_remove, name));
                                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Example: with 3 entries, confirming position 1 removes
                                        // that row from the database, arraylist drops to 2, and
                                        // the adapter is told which row went. If removeBlacklist
                                        // returns false, the list is left as it was and an error
                                        // snack with the file name appears.
                                        if (db.removeBlacklist(item.getFile().getPath(), item.getFile().getType())) {
                                            arraylist.remove(position);
                                            adapter.notifyItemRemoved(position);

                                            simpleAlertersManager.showSnack(R.string.success_blacklist_remove);
                                            alertDialogManager.dismiss();

                                            // Check if our list is empty
                                            if (arraylist.size() == 0) {
                                                end();
                                            } else {
                                                // Reload clear list data
                                                Res.delayExec(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showClearListSnack();
                                                    }
                                                });
                                            }
                                        } else {
                                            simpleAlertersManager.showSnack(Res.replaceArg(getApplicationContext(), R.string.err_blacklist_remove, name));
                                        }
                                    }
                                });

                                // Show dialog
                                alertDialogManager.show();
                            }
                        }

                        // Blacklist rows have no extra action, so this is left empty.
                        @Override
                        public void onClickAction(int position, int action) {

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
                    tvError.setText(getResources().getString(R.string.err_blacklist_none));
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
        simpleAlertersManager.showSnackClear(Res.replaceArg(getResources().getString(R.string.label_count_blacklist), arraylist.size()), new View.OnClickListener() {
            // The snack text is label_count_blacklist with arraylist.size() filled in, e.g. 4 for
            // four entries; its click opens a confirmation rather than clearing at once.
            @Override
            public void onClick(View v) {
                // Set dialog properties
                alertDialogManager.setTitle(R.string.label_confirm);
                alertDialogManager.setMessage(R.string.q_blacklist_clear);
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity leaves only when clearBlacklist returns true; otherwise it
                        // stays open.
                        if (db.clearBlacklist())
                            end();
                    }
                });
                // Once the dialog is dismissed, the manager is reset and the count snack is shown
                // again with the current list size, so the clear action is offered again.
                alertDialogManager.setDismissInterface(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        alertDialogManager.reset();
                        showClearListSnack();
                    }
                });

                // Create dialog
                alertDialogManager.show();
            }
        });
    }

    /**
     * Return to previous activity with transition animation
     */
    private void end() {
        // A null intent is passed, so no result data goes back; ACTION_BLACKLIST identifies this
        // screen to Res.endActivityAnim.
        Res.endActivityAnim(this, null, FragmentDrawer.ACTION_BLACKLIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Kill database connection, unbind adapter events, and kill dialog leaks
        if (db != null) db.closeDb("blacklist");
        // Dismissing here keeps an open confirmation dialog from outliving the activity.
        if (alertDialogManager != null) alertDialogManager.dismiss();
        // The adapter is null when the list loaded empty, hence the check; clearing its interface
        // drops the callbacks that point back at this activity.
        if (adapter != null) adapter.setGeneralInterface(null);
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through end() so it matches the toolbar button.
        end();
    }
}
