package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterFilesMultipleAction;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NetworkManager;
import com.dorremex.multimediaplayer.helpers.NotificationsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectFileProperties;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import com.dorremex.multimediaplayer.objects.ObjectURL;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. It holds a sliding panel of active playback items with mass play, mute, lock and
 * remove controls, a file browser with multiple selection, and a field for loading media from a
 * URL.
 */
public class ActivityMain extends AppCompatActivity
        implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Button bAppendURL;
    private EditText etURL;
    private ScrollView svWeb;
    private LinearLayout llMedia;
    private TabLayout tabLayout;
    private RecyclerView recyclerView, recyclerViewFiles;
    private SlidingUpPanelLayout slidingUpPanelLayout;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llFooter, llMassActions, llAddNewFile;
    private TextView tvPanelFooter;
    private FloatingActionButton fabMultiple;
    private CardView cvMultipleSelect;
    private TextView tvMultipleSelect;
    private ImageView bMuteUnmuteAll, bPlayPauseAll, bLockUnlockAll;
    private TextView tvNetworkStatus, tvNoFiles;
    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private NotificationsManager notificationsManager = null;
    private LabelsManager labelsManager = null;
    private AdapterPlayback adapterPlayback = null;
    private AdapterFileList adapterFiles = null;
    private List<ObjectPlayback> arraylistPlayback = null;
    private List<ObjectFile> arraylistFiles = null;
    private boolean isTestingURL = false;
    /**
     * -1 in either field means no item is focused.
     */
    private int focusedItemPosition = -1, focusedItemAction = -1;
    private List<ObjectQueue> arraylistQueue = null;
    /**
     * Direction flags for the mass toggle buttons; 0 is the starting state, and the icons start on
     * pause, mute and lock.
     */
    private int maPlayPause = 0, maMuteUnmute = 0, maLockUnlock = 0;

    private void setViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvNetworkStatus = (TextView) findViewById(R.id.tvNetworkStatus);
        llAddNewFile = (LinearLayout) findViewById(R.id.llAddNewFile);
        llAddNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSlidingPanel();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The playback list gets its layout manager here, before any adapter is attached.
        setLayoutManagerPlayback();

        fabMultiple = (FloatingActionButton) findViewById(R.id.fab);
        fabMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogActionMultiple();
            }
        });
        cvMultipleSelect = (CardView) findViewById(R.id.cvMultipleSelect);
        tvMultipleSelect = (TextView) findViewById(R.id.tvMultipleSelect);
        ImageView bCancelMultipleSelect = (ImageView) findViewById(R.id.bCancelMultipleSelect);
        bCancelMultipleSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMultipleSelect();
            }
        });

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        tvPanelFooter = (TextView) findViewById(R.id.tvDetails);
        llFooter = (LinearLayout) findViewById(R.id.llFooter);
        llMassActions = (LinearLayout) findViewById(R.id.llMassActions);
        bPlayPauseAll = (ImageView) findViewById(R.id.bPlayPauseAll);
        bMuteUnmuteAll = (ImageView) findViewById(R.id.bMuteUnmuteAll);
        bLockUnlockAll = (ImageView) findViewById(R.id.bLockUnlockAll);
        ImageView bRemoveAll = (ImageView) findViewById(R.id.bRemoveAll);
        ImageView bPlaybackLayout = (ImageView) findViewById(R.id.bPlaybackLayout);

        bPlayPauseAll.setOnClickListener(this);
        bMuteUnmuteAll.setOnClickListener(this);
        bLockUnlockAll.setOnClickListener(this);
        bRemoveAll.setOnClickListener(this);
        bPlaybackLayout.setOnClickListener(this);

        tvPanelFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPanelExpanded())
                    collapseSlidingPanel();
                else
                    expandSlidingPanel();
            }
        });

        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                llFooter.setVisibility(View.VISIBLE);
                updateFooter();

                // Collapsing can pause every item and expanding can resume them, each only when
                // its gallery setting is on. allMediaRemoved also collapses the panel, and by then
                // the playback list is null, so this pause does nothing.
                if (settingsManager.getGalleryPauseAll())
                    massMediaAction(11);
            }

            @Override
            public void onPanelExpanded(View panel) {
                llFooter.setVisibility(View.GONE);

                if (settingsManager.getGalleryResumeAll())
                    massMediaAction(12);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });

        recyclerViewFiles = (RecyclerView) findViewById(R.id.recyclerviewMedia);
        svWeb = (ScrollView) findViewById(R.id.scrollView);
        llMedia = (LinearLayout) findViewById(R.id.llMedia);
        Button bLoadURL = (Button) findViewById(R.id.bOK);
        etURL = (EditText) findViewById(R.id.editText);
        bAppendURL = (Button) findViewById(R.id.bAppendURL);
        tvNoFiles = (TextView) findViewById(R.id.tvError);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        changeSwipeColor();
        swipeRefreshLayout.setOnRefreshListener(this);

        bAppendURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons run the same validation on the text field's current contents.
                loadURL(Res.getTextET(etURL));
            }
        });

        bLoadURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadURL(Res.getTextET(etURL));
            }
        });

        Res.fontSetTv(getFontBold(), tvTitle);
        Res.fontSetTv(getFontRegular(), tvPanelFooter, tvNoFiles, tvMultipleSelect);

        etURL.setTypeface(getFontRegular());

        // Called last, once every view it might use has been looked up.
        setViewPager();
    }

    /**
     * Validates a typed URL with a HEAD request and, on HTTP 200, queues it as a web file.
     * isTestingURL stops a second validation from starting while one is pending, so every exit
     * path, including the early ones below, must clear it or the buttons stay dead.
     */
    private void loadURL(String url) {
        if (!isTestingURL) {
            isTestingURL = true;

            Res.hideSoftKeyboard(ActivityMain.this);

            if (Res.isEmpty(url)) {
                isTestingURL = false;
                simpleAlertersManager.showSnack(R.string.err_url_empty);
            } else {
                if (!NetworkManager.isConnected(getApplicationContext())) {
                    isTestingURL = false;
                    simpleAlertersManager.showSnack(R.string.err_offline);
                } else {
                    if (settingsManager.getNetworkStreamOnlyWiFi() && !NetworkManager.isConnectedWifi(getApplicationContext())) {
                        isTestingURL = false;
                        // On a Wi-Fi-only setting without Wi-Fi the request is dropped with a log
                        // line only; unlike the other early exits, no snack is shown.
                        Res.logger("network type: not wifi");
                    } else {
                        final ObjectURL objectURL = new ObjectURL();
                        AsyncTaskManager task = new AsyncTaskManager();
                        task.setInterface(new Interfaces.AsyncInterface() {
                            @Override
                            public void beforeExec() {
                                simpleAlertersManager.showSnack(R.string.info_validating_url);
                            }

                            @Override
                            public String exec(String... params) {
                                String url = params[0];
                                int response;
                                // HEAD request: only the status code and content type are needed
                                try {
                                    URL weburl = new URL(url);
                                    HttpURLConnection connection = (HttpURLConnection) weburl.openConnection();
                                    connection.setRequestMethod("HEAD");
                                    response = connection.getResponseCode();

                                    objectURL.setContentType(connection.getContentType());

                                    Res.logger("get url header: " + connection.getContentType());
                                } catch (MalformedURLException e) {
                                    Res.logger("url: malformed e " + e.toString());
                                    response = HttpURLConnection.HTTP_BAD_REQUEST;
                                } catch (IOException e) {
                                    Res.logger("url: io e " + e.toString());
                                    response = HttpURLConnection.HTTP_INTERNAL_ERROR;
                                }

                                objectURL.setResponse(response);

                                return url;
                            }

                            @Override
                            public void afterExec(String url) {
                                isTestingURL = false;
                                Res.logger("url response: " + objectURL.getResponse());

                                // Only exactly 200 is accepted; every other code, including the
                                // mapped 400 and 500, ends in the invalid-URL snack.
                                if (objectURL.getResponse() == HttpURLConnection.HTTP_OK) {
                                    ObjectFile file = new ObjectFile(url, 30);
                                    file.setFromWeb();

                                    String contentType = objectURL.getContentType();
                                    // A null content type leaves the file type as the constructor
                                    // set it. The ".mkv" test is only reached when a header
                                    // exists, and then marks the file as type 10 whatever that
                                    // header says.
                                    if (contentType != null) {
                                        if (contentType.contains("video") || url.endsWith(".mkv")) {
                                            file.setType(10);
                                        } else if (contentType.contains("audio")) {
                                            file.setType(20);
                                        } else if (contentType.contains("image")) {
                                            file.setType(40);
                                        }
                                    }

                                    loadMedia(file);
                                } else {
                                    simpleAlertersManager.showSnack(R.string.err_url_invalid);
                                }
                            }
                        });

                        task.run(url);
                    }
                }
            }
        }
    }

    private boolean isPanelExpanded() {
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private boolean isPanelCollapsed() {
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Tears down all playback. Action 12 runs on each item while arraylistPlayback is still set,
     * because mediaClickAction is called by index; only afterwards are the list, queue and adapter
     * dropped. The play, mute and lock toggle flags are left as they were.
     */
    private void allMediaRemoved() {
        llAddNewFile.setVisibility(View.VISIBLE);

        // Walks from the last index down to 0, matching the order used by the mass actions.
        if (arraylistPlayback != null) {
            for (int i = arraylistPlayback.size() - 1; i >= 0; i--)
                mediaClickAction(i, 12);

            arraylistPlayback = null;
        }

        adapterPlayback = null;
        arraylistQueue = null;

        recyclerView.setAdapter(null);

        hideMassActions();

        notificationsManager.hideControls();
        // -1 marks that no item is focused.
        focusedItemPosition = -1;
        focusedItemAction = -1;

        // When the panel is already collapsed, no collapse callback will fire, so the footer is
        // refreshed here. Otherwise onPanelCollapsed shows and updates it.
        if (isPanelCollapsed())
            updateFooter();
        else
            collapseSlidingPanel();
    }

    /**
     * Applies one selection-mode code to every file row that has a holder: 50 shows the check box,
     * 51 hides it, 55 checks and 56 unchecks. Any other code is ignored.
     */
    private void massFilesActions(int type) {
        if (!isArraylistFilesNull()) {
            for (int i = arraylistFiles.size() - 1; i >= 0; i--) {
                AdapterFileList.ViewHolder holder = getHolderFiles(i);

                if (holder != null) {
                    switch (type) {
                        case 50:
                            holder.showCheckFile();
                            break;
                        case 51:
                            holder.hideCheckFile();
                            break;
                        case 55:
                            holder.checkFile();
                            break;
                        case 56:
                            holder.uncheckFile();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies one mass action to every playback item: 10 toggles play or pause, 11 pauses, 12
     * starts, 13 destroys, 20 toggles mute, 30 toggles lock, 134 stops caching for web files, and
     * 40 removes everything. Does nothing when the playback list is null.
     */
    private void massMediaAction(int action) {
        if (!isArraylistPlaybackNull()) {
            if (action == 40) {
                allMediaRemoved();
            } else {
                for (int i = arraylistPlayback.size() - 1; i >= 0; i--) {
                    AdapterPlayback.MediaHolder holder = getHolder(i);
                    // Items with no holder are skipped, so only rows that return one are acted on.
                    if (holder != null) {
                        ObjectPlayback item = arraylistPlayback.get(i);

                        switch (action) {
                            case 10:
                                // The maPlayPause, maMuteUnmute and maLockUnlock flags record
                                // which way the next toggle goes. With 0, the toggle pauses, mutes
                                // or locks; with 1, it reverses that.
                                if (maPlayPause == 0)
                                    holder.pausePlayer();
                                else
                                    holder.startPlayer();

                                break;
                            case 11:
                                holder.pausePlayer();
                                break;
                            case 12:
                                holder.startPlayer();
                                break;
                            case 13:
                                holder.destroyPlayer(item);
                                break;
                            case 20:
                                boolean isMuted = item.getAudioManager().isMuted();

                                // Only items not already in the target state get the click action,
                                // so a mixed set ends up uniform instead of flipping each item.
                                if (maMuteUnmute == 0) {
                                    if (!isMuted)
                                        mediaClickAction(i, 220);
                                } else {
                                    if (isMuted)
                                        mediaClickAction(i, 221);
                                }

                                break;
                            case 30:
                                boolean isLocked = item.isLocked();

                                if (maLockUnlock == 0) {
                                    if (!isLocked)
                                        mediaClickAction(i, 37);
                                } else {
                                    if (isLocked)
                                        mediaClickAction(i, 38);
                                }

                                break;
                            case 134:
                                // Cache stopping only applies to files loaded from the web; local
                                // items are left alone.
                                if (item.getFile().isFromWeb()) {
                                    holder.cacheStop();
                                    holder.setIconCache(false);
                                }

                                break;
                        }
                    }
                }

                // Each toggle flips its flag and the button icon once per call, after the loop,
                // even when no holder was found. Codes 11 and 12 do not touch maPlayPause, so the
                // flag can disagree with the real player state after a panel slide.
                switch (action) {
                    case 30:
                        if (maLockUnlock == 0) {
                            maLockUnlock = 1;
                            bLockUnlockAll.setImageResource(R.drawable.ic_lock);
                        } else {
                            maLockUnlock = 0;
                            bLockUnlockAll.setImageResource(R.drawable.ic_lock_all);
                        }

                        break;
                    case 20:
                        if (maMuteUnmute == 0) {
                            maMuteUnmute = 1;
                            bMuteUnmuteAll.setImageResource(R.drawable.ic_unmute_all);
                        } else {
                            maMuteUnmute = 0;
                            bMuteUnmuteAll.setImageResource(R.drawable.ic_mute_all);
                        }

                        break;
                    case 10:
                        if (maPlayPause == 0) {
                            maPlayPause = 1;
                            bPlayPauseAll.setImageResource(R.drawable.ic_play_all);
                        } else {
                            maPlayPause = 0;
                            bPlayPauseAll.setImageResource(R.drawable.ic_pause_all);
                        }

                        break;
                }
            }
        }
    }

    private void pauseAllMedia() {
        massMediaAction(11);
    }

    private void resumeAllMedia() {
        massMediaAction(12);
    }

    /**
     * With confirmation, removal happens only from the dialog's positive button; cancelling leaves
     * all playback untouched.
     */
    private void removeAllMedia(boolean withConfirmation) {
        if (!withConfirmation)
            massMediaAction(40);
        else {
            alertDialogManager.setMessage(R.string.q_screens_remove_all);
            alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    massMediaAction(40);
                    alertDialogManager.dismiss();
                }
            });
            alertDialogManager.show();
        }
    }

    /**
     * Shows the action picker for the files checked in multiple-select mode. The action codes
     * added in exec are the same values the click switch below dispatches on, so the two lists
     * must change together.
     */
    private void dialogActionMultiple() {
        final Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
        d.setContentView(R.layout.dialog_recyclerview);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(getFontRegular());
        tvTitle.setText(labelsManager.getLabelFromRes(R.string.label_select_action));

        final ArrayList<ObjectFileProperties> arr = new ArrayList<>();
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {

            }

            @Override
            public String exec(String... params) {
                // Filled in exec and read only in afterExec, so the adapter always receives the
                // complete list.
                arr.add(new ObjectFileProperties(R.string.action_play, 55));
                arr.add(new ObjectFileProperties(R.string.action_fav, 50));
                arr.add(new ObjectFileProperties(R.string.action_blacklist, 20));
                arr.add(new ObjectFileProperties(R.string.action_delete, 41));
                arr.add(new ObjectFileProperties(R.string.action_share_files, 42));

                return null;
            }

            @Override
            public void afterExec(String result) {
                d.findViewById(R.id.pbLoading).setVisibility(View.GONE);

                AdapterFilesMultipleAction adapter = new AdapterFilesMultipleAction(getApplicationContext(), arr);
                adapter.setFonts(getFontRegular());
                adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                    @Override
                    public void onClick(int position) {
                        // A negative position is ignored and the dialog stays open.
                        if (position >= 0) {
                            ObjectFileProperties item = arr.get(position);
                            final ArrayList<ObjectFile> files = new ArrayList<>();

                            for (ObjectFile file : arraylistFiles) {
                                if (file.isChecked())
                                    files.add(file);
                            }

                            // With nothing checked, selection mode is cancelled but the picker
                            // dialog stays open.
                            if (files.size() == 0)
                                cancelMultipleSelect();
                            else {
                                // Every branch below clears the selection and closes the picker
                                // straight away. The confirmation dialogs for 20 and 41 keep
                                // working because each holds its own final copy of the chosen
                                // files.
                                switch (item.getAction()) {
                                    case 55:
                                        for (ObjectFile file : files) {
                                            loadMedia(file);
                                        }

                                        break;
                                    case 50:
                                        for (ObjectFile file : files) {
                                            db.addFavorite(file.getPath(), file.getType());
                                        }

                                        break;
                                    case 20:
                                        // The confirmation text includes the number of files that
                                        // were checked when the action was picked.
                                        alertDialogManager.setMessage(labelsManager.replaceLabelNumber(R.string.q_blacklist_add_multiple, files.size()));
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                for (ObjectFile file : files) {
                                                    blacklistControl(file, -1);
                                                }

                                                // The file list is refreshed once after all chosen
                                                // files are blacklisted, not after each one.
                                                triggerRefreshMediaFiles();
                                                alertDialogManager.dismiss();
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case 41:
                                        alertDialogManager.setMessage(labelsManager.replaceLabelNumber(R.string.q_file_delete_multiple, files.size()));
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                AsyncTaskManager task = new AsyncTaskManager(true);
                                                task.setInterface(new Interfaces.AsyncInterface() {
                                                    @Override
                                                    public void beforeExec() {

                                                    }

                                                    @Override
                                                    public String exec(String... params) {
                                                        for (ObjectFile file : files) {
                                                            deleteMedia(file.getPath());
                                                        }

                                                        return null;
                                                    }

                                                    @Override
                                                    public void afterExec(String s) {
                                                        triggerRefreshMediaFiles();
                                                        alertDialogManager.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case 42:
                                        shareFiles(files);
                                        break;
                                }

                                adapterFiles.notifyDataSetChanged();
                                cancelMultipleSelect();
                                d.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onClickAction(int position, int action) {

                    }
                });

                RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
                recyclerView.setAdapter(adapter);
            }
        });

        d.show();
    }
}
