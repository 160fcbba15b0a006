package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.dorremex.multimediaplayer.adapters.AdapterQueue;
import com.dorremex.multimediaplayer.adapters.AdapterScreenQueue;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NetworkManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import com.dorremex.multimediaplayer.objects.ObjectSettingOptions;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private FragmentDrawer drawerFragment;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNetworkStatus;
    private static final int[] SWIPE_COLORS = new int[]{R.color.sub_text_red, R.color.sub_text_yellow, R.color.sub_text_blue};

    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private boolean refreshMediaFiles = false;
    private boolean isSelectingMultiple = false;

    private BroadcastReceiver brNetwork = null;
    private boolean wasOffline = false;

    private List<ObjectPlayback> arraylistPlayback = null;
    private List<Object> fileList = null;
    private int currentMediaTypeLoaded = 10;
    private boolean isFullscreen = false;
    private boolean isFolderListing = false;
    private int focusedItemPosition = -1;
    private List<ObjectQueue> arraylistQueue = null;


    /** Single screen queue dialog **/
    private void dialogScreenQueue(final int filePosition) {
        // Nothing is shown when the playback list is absent; no snackbar and no dialog.
        if(!isArraylistPlaybackNull()) {
            // arr is filled in exec and read only in afterExec, so the dialog sees the completed
            // list of candidate screens.
            final ArrayList<ObjectPlayback> arr = new ArrayList<>();
            AsyncTaskManager atm = new AsyncTaskManager(true);

            atm.setInterface(new Interfaces.AsyncInterface() {
                @Override
                public void beforeExec() {

                }

                @Override
                public String exec(String... strings) {
                    ObjectPlayback opb;
                    int size = arraylistPlayback.size();

                    for (int i = 0; i < size; i++) {
                        opb = arraylistPlayback.get(i);
                        // Only playbacks whose file type is 10 or 20 are offered as target
                        // screens.
                        if(opb.getFile().getType() == 10 || opb.getFile().getType() == 20) {
                            arr.add(opb);
                        }
                    }
                    return null;
                }

                @Override
                public void afterExec(String s) {
                    int size = arr.size();
                    // With no candidate the user gets a snackbar, and with exactly one the file is
                    // queued on that screen without asking.
                    if(size == 0) {
                        simpleAlertersManager.showSnack(R.string.err_no_valid_screen);
                    } else if(size == 1) {
                        // fileList holds Objects, so the entry at filePosition must be an
                        // ObjectFile for this cast to work.
                        ObjectFile f = ((ObjectFile) fileList.get(filePosition));
                        // The file takes the screen number of the chosen playback before it is
                        // queued, so addToQueue sees the target screen.
                        f.setScreenNumber(arr.get(0).getFile().getScreenNumber());
                        addToQueue(f, true);
                    } else {
                        final Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
                        d.setContentView(R.layout.dialog_recyclerview);
                        d.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                        RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
                        TextView tvTitlte = (TextView) d.findViewById(R.id.tvTitle);
                        tvTitlte.setTypeface(getFontRegular());
                        tvTitlte.setText(labelsManager.getLabelFromRes(R.string.info_select_screen_queue));

                        AdapterScreenQueue adapter = new AdapterScreenQueue(getApplicationContext(), arr);
                        adapter.setFonts(getFontRegular(), getFontLight());
                        adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                            @Override
                            public void onClick(int position) {
                                // Negative adapter positions are ignored and leave the dialog
                                // open.
                                if(position >= 0) {
                                    if(fileList != null && fileList.get(filePosition) != null) {
                                        ObjectFile f = ((ObjectFile) fileList.get(filePosition));
                                        f.setScreenNumber(arr.get(position).getFile().getScreenNumber());
                                        addToQueue(f, true);
                                    }
                                    d.dismiss();
                                }
                            }

                            @Override
                            public void onClickAction(int position, int action) {

                            }
                        });
                        recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
                        recyclerView.setAdapter(adapter);
                        d.show();
                    }
                }
            });
        }
    }

    /** Dialog that manages the view of the queue. This one is different from the add queue: this
     * dialog lists the files of the queue, while the other lists the current playing files for each
     * screen.
     *
     * @param queueScreenNumber integer representing the screen number (first choice for view).
     */
    private void dialogQueue(final int queueScreenNumber) {
        // Without a queue list the dialog is never built.
        if(arraylistQueue != null) {

            final ArrayList<ObjectFile> arr = new ArrayList<>();
            final Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
            d.setContentView(R.layout.dialog_queue);
            final TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
            final RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
            Button bClear = (Button) d.findViewById(R.id.bRemove);
            bClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogManager.setMessage(R.string.q_queue_clear);
                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The screen to clear comes from the first file in the list. The queue
                            // is cleared before action 76 is sent to that screen.
                            int screenNumber = arr.get(0).getScreenNumber();
                            clearQueue(screenNumber);
                            mediaClickAction(screenNumber, 76);
                            d.dismiss();
                        }
                    });
                    alertDialogManager.show();
                }
            });

            // The dialog is shown at once with its progress bar. afterExec hides the bar when the
            // files are loaded.
            d.show();

            AsyncTaskManager atm = new AsyncTaskManager(true);
            atm.setInterface(new Interfaces.AsyncInterface() {
                @Override
                public void beforeExec() {
                    Res.logger("dialog que " + queueScreenNumber);
                }

                @Override
                public String exec(String... strings) {
                    ArrayList<ObjectFile> list = getQueueFiles(queueScreenNumber);
                    if(list != null) {
                        arr.addAll(list);
                    }

                    return null;
                }

                @Override
                public void afterExec(String s) {
                    d.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                    // Screen numbers start at 0 but are shown from 1, so screen 0 is titled with
                    // 1.
                    String screenTitle = labelsManager.replaceLabelNumber(R.string.label_screen_number, (queueScreenNumber + 1));
                    // A queue of one file is shown with a count of 0, and no adapter is attached,
                    // so its list stays empty.
                    if(arr.size() == 1) {
                        tvTitle.setText(screenTitle + labelsManager.replaceLabelNumber(R.string.label_count_queue, 0));
                    } else {
                        tvTitle.setText(screenTitle + labelsManager.replaceLabelNumber(R.string.label_count_queue, arr.size()));
                        final AdapterQueue adapter = new AdapterQueue(getApplicationContext(), arr);
                        adapter.setFonts(getFontRegular(), getFontLight());
                        adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                            @Override
                            public void onClick(final int position) {
                                if(position >= 0) {
                                    alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_queue_remove, arr.get(position).getName()));
                                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // size and pos are read before f is removed, so the
                                            // branches below compare the pre-removal count and the
                                            // position of the file that was playing.
                                            ObjectFile f = arr.get(position);
                                            int size = arr.size();
                                            // pos is the queue index of the file now playing on
                                            // this screen, found through that screen's playback
                                            // entry.
                                            int pos = getQueuePosition(queueScreenNumber, arraylistPlayback.get(getPlaybackPositionByScreen(queueScreenNumber)).getFile());
                                            Res.logger("pos of current queue playing is " + pos);
                                            arr.remove(f);
                                            adapter.notifyDataSetChanged();
                                            // if one element only remaining -> leave queue mode
                                            if(arr.size() == 1) {
                                                mediaClickAction(f.getScreenNumber(), 76);
                                                clearQueue(f.getScreenNumber());
                                                d.dismiss();
                                            } else {
                                                // pick the next file to play based on the current queue position
                                                if(pos == 0 && pos < size) { // currently playing file was first
                                                    Res.logger("playInQueue 1");
                                                    playQueue(arr.get(1));
                                                } else {
                                                    // When pos equals the old size, the entry before it
                                                    // is played; otherwise the one after it.
                                                    if(pos == size && (size - 1) >= 0) {
                                                        Res.logger("playInQueue " + (pos - 1));
                                                        playQueue(arr.get(pos - 1));
                                                    } else {
                                                        Res.logger("playInQueue " + (pos + 1));
                                                        playQueue(arr.get(pos + 1));
                                                    }
                                                }
                                                // The title is rebuilt from the screen label and the
                                                // new list size.
                                                tvTitle.setText(labelsManager.replaceLabel(R.string.label_count_queue, labelsManager.replaceLabel(R.string.label_screen_number, f.getScreenNumberLabel()) + arr.size()));
                                                mediaClickAction(queueScreenNumber, 71);
                                            }
                                        }
                                    });
                                    alertDialogManager.show();
                                }
                            }

                            @Override
                            public void onClickAction(int position, int action) {
                                if(position >= 0) {
                                    ObjectFile f = arr.get(position);
                                    int screenNumber = f.getScreenNumber();
                                    // The focus follows the screen of the chosen file before it
                                    // starts playing there.
                                    focusedItemPosition = screenNumber;
                                    playInCurrentScreen(f);
                                    mediaClickAction(screenNumber, 71);
                                    d.dismiss();
                                }
                            }
                        });
                        recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
                        recyclerView.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**  Dialog that manages the settings options. **/
    private void dialogFilters() {
        // Sort and filter changes only mark refreshMediaFiles. The files are re-sorted when the
        // dialog is cancelled, and only if something changed.
        Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                refreshMediaFiles();
            }
        });

        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        RadioGroup radioGroup = (RadioGroup) d.findViewById(R.id.radioGroup);
        LinearLayout llParent = (LinearLayout) d.findViewById(R.id.llContent);

        tvTitle.setTypeface(getFontBold());
        tvTitle.setText(getResources().getString(R.string.settings_sort_by));

        int currentSetting = settingsManager.getSettingsSortBy();
        ArrayList<ObjectSettingOptions> sortValues = SettingsManager.getSortBy();
        int size = sortValues.size();
        for(int i = 0; i < size; i ++) {
            // Each radio button uses its sort option's id as its view id. The checked id can then
            // be stored directly as the sort setting.
            int id = sortValues.get(i).getId();
            RadioButton rb = Res.getRadioButton(this, sortValues.get(i).getName(), (currentSetting == id), id, getFontRegular());
            radioGroup.addView(rb);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                refreshMediaFiles = true;
                // The new sort order is stored at once, but the list is only re-sorted on cancel.
                Res.setPrefsInt(getApplicationContext(), "settings_sort_by", id);
            }
        });

        // show small files
        CheckBox cbShowSmallFiles = new CheckBox(this);
        cbShowSmallFiles.setText(getResources().getString(R.string.settings_details_show_small_files));
        cbShowSmallFiles.setTextColor(getResources().getColor(R.color.smoke));
        cbShowSmallFiles.setTypeface(getFontRegular());
        cbShowSmallFiles.setPadding(15, 15, 15, 15);
        cbShowSmallFiles.setChecked(settingsManager.getShowSmallFiles());
        cbShowSmallFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshMediaFiles = true;
                // The small-files choice is stored immediately under "settings_show_small_files".
                Res.setPrefsBoolean(getApplicationContext(), "settings_show_small_files", b);
            }
        });
        llParent.addView(cbShowSmallFiles);

        d.show();
    }


    /** Sorts the files and calls onRefresh if a setting changed. **/
    private void refreshMediaFiles() {
        if(refreshMediaFiles) {
            // The flag is cleared before sorting, so a second call does nothing until a setting
            // changes again.
            refreshMediaFiles = false;
            // sort files
            sortFiles(settingsManager.getSettingsSortBy());
            onRefresh();
        }
    }

    /** Forces the refresh of the files when not listing a folder. **/
    private void triggerRefreshMediaFiles() {
        // While a folder is listed this does nothing, and the flag stays as it was.
        if(!isFolderListing()) {
            refreshMediaFiles = true;
            refreshMediaFiles();
        }
    }


    /**  Handles the selected drawer item **/
    private void displayView(int position) {
        switch (position) {

            case 10:
                Res.startActivityAnim(this, ActivityHistory.class);
                break;

            case 11:
                Res.startActivityAnim(this, ActivityBlacklist.class);
                break;

            case 12:
                Res.startActivityAnim(this, ActivitySettings.class);
                break;
            case 13:
                dialogLocalInfo(R.string.label_faq, "info_faq", true);
                break;
            case 14:
                alertDialogManager.setTitle(R.string.label_rate);
                alertDialogManager.setMessage(R.string.q_rate);
                alertDialogManager.setPositiveLabelId(R.string.label_yes);
                alertDialogManager.setNegativeLabelId(R.string.label_cancel);
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Res.openMarket(ActivityMain.this);
                        alertDialogManager.dismiss();
                    }
                });
                alertDialogManager.show();

                break;
            case 15:
                dialogFeedback();
                break;
            case 16:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        labelsManager.replaceLabel(R.string.label_share_text, Res.marketLink(this)));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case 17:
                dialogLocalInfo(R.string.label_privacy_policy, "info_privacy_policy", false);
                break;
            case 18:
                dialogLocalInfo(R.string.label_open_source, "info_open_source_licenses", false);
                break;

            case 20:
                // A rewarded ad is only offered to users who are not pro, are online and have not
                // reached the maximum number of openings.
                if(billingManager.isPro()) {
                    Res.logger("already pro, no ads needed");
                } else if(!NetworkManager.isConnected(this)) {
                    simpleAlertersManager.showToast(R.string.err_offline);
                } else if(!billingManager.hasMaxOpenings()) {
                    // If no ad is loaded yet, a load is started and the user is told to wait. A
                    // later tap shows the ad once it has loaded.
                    if(rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
                        adsControl();
                        simpleAlertersManager.showToast(R.string.info_loading_ad);
                    } else {
                        rewardedVideoAd.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**  Broadcast receivers  **/
    private void networkListener() {
        brNetwork = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered here only for CONNECTIVITY_CHANGE; WIFI_STATE_CHANGED
                // reaches it only if that action is also in its filter.
                if("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(intent.getAction()) ||
                        "android.net.wifi.WIFI_STATE_CHANGED".equalsIgnoreCase(intent.getAction())) {
                    if(!NetworkManager.isConnected(getApplicationContext())) {
                        // wasOffline makes the back-online branch run only once after an outage.
                        // That branch reloads the ads and updates the status text.
                        wasOffline = true;
                        tvNetworkStatus.setText(R.string.err_offline);
                        // Action 134 is sent to all media while offline.
                        massMediaAction(134);
                    } else if(wasOffline) {
                        wasOffline = false;
                        adsControl();
                        adsPopulate();
                        int connectionStatus = R.string.info_online;

                        NetworkInfo ni = NetworkManager.getNetworkInfo(getApplicationContext());
                        if(ni != null) {
                            Res.logger("networkInfo getType: " + ni.getType());
                            Res.logger("networkInfo getExtraInfo: " + ni.getExtraInfo());
                            Res.logger("networkInfo getReason: " + ni.getReason());
                            Res.logger("networkInfo getSubtypeName: " + ni.getSubtypeName());
                            Res.logger("networkInfo getTypeName: " + ni.getTypeName());
                        }
                        boolean isWifi = NetworkManager.isConnectedWifi(getApplicationContext());
                        boolean isMobileData = NetworkManager.isConnectedMobileData(getApplicationContext());
                        // The label names Wi-Fi or mobile data only when exactly one of them is
                        // connected. Otherwise the generic online label stays.
                        if(isWifi && !isMobileData)
                            connectionStatus = R.string.info_online_wifi;
                        if(isMobileData && !isWifi)
                            connectionStatus = R.string.info_online_mobile_data;

                        tvNetworkStatus.setText(labelsManager.getLabelFromRes(connectionStatus));
                    }
                } else {
                    Res.logger("BR action " + intent.getAction());
                }
            }
        };
        // A new receiver replaces brNetwork. An earlier one must be closed first or it stays
        // registered.
        openBReceiver(brNetwork, "android.net.conn.CONNECTIVITY_CHANGE");
    }

    /** Opens a broadcast receiver
     * @param br : broadcast receiver object
     * @param actions : the actions to pass: intent.action
     */
    private void openBReceiver(BroadcastReceiver br, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for(String action : actions){
            filter.addAction(action);
        }
        registerReceiver(br, filter);
    }

    /** Open broadcast receiver for one action
     * @param br broadcast receiver object
     * @param action intent.action string to pass
     */
    private void openBReceiver(BroadcastReceiver br, String action) {
        registerReceiver(br, new IntentFilter(action));
    }


    /** Broadcast receiver closer **/
    private void closeBReceiver(BroadcastReceiver br) {
        // A receiver that was never created is skipped. Unregistering one that is not registered
        // makes Android throw IllegalArgumentException.
        if(br != null) {
            unregisterReceiver(br);
        }
    }

    /** Closes the drawer if open **/
    private boolean isDrawerOpen() {
        boolean isOpen = false;
        if (drawerFragment.drawerLayout.isDrawerOpen(drawerFragment.containerView)) {
            drawerFragment.drawerLayout.closeDrawer(drawerFragment.containerView);
            isOpen = true;
        }
        return isOpen;
    }


    /**  Swipe refresh  **/
    private void changeSwipeColor() {
        // The index picks one of the entries in SWIPE_COLORS, so the refresh spinner shows one of
        // three colors.
        int random = Res.randomizeInt(SWIPE_COLORS.length);
        swipeRefreshLayout.setColorSchemeResources(SWIPE_COLORS[random]);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Res.logger("onSaveInstanceState called");
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putBoolean("isFullscreen", isFullscreen);
        outState.putInt("mediaType", currentMediaTypeLoaded);
        outState.putBoolean("isSelectingMultiple", isSelectingMultiple);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Res.logger("onRestoreInstanceState called");
        if(savedInstanceState != null) {
            // The fields are restored before super is called. With no saved state they keep their
            // defaults, such as media type 10.
            isFullscreen = savedInstanceState.getBoolean("isFullscreen");
            currentMediaTypeLoaded = savedInstanceState.getInt("mediaType");
            isSelectingMultiple = savedInstanceState.getBoolean("isSelectingMultiple");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
