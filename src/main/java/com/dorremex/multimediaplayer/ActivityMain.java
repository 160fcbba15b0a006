package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.dorremex.multimediaplayer.adapters.AdapterFileExplorer;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NotificationsManager;
import com.dorremex.multimediaplayer.helpers.PermissionsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectDeepSearch;
import com.dorremex.multimediaplayer.objects.ObjectDeviceScreen;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectFileExplorer;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import com.dorremex.multimediaplayer.objects.ObjectRewardedVideoAdAction;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Listens for headphone plug events; only unknown states are logged.
     */
    public class HeadphonesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HEADSET_PLUG reports 0 for unplugged and 1 for plugged, and both are ignored; a
            // missing extra becomes -1 and is logged like any other unknown state.
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                    case 1:
                        break;
                    default:
                        Res.logger("headPhonesListener state: " + state);
                        break;
                }
            }
        }
    }

    private static final int[] SWIPE_COLORS = {R.color.sub_text_red, R.color.sub_text_yellow, R.color.sub_text_blue};
    private int NATIVE_ADS_FREQUENCY;


    private BroadcastReceiver brNetwork = null;

    private boolean wasOffline = false;

    // File listing list
    private List<ObjectFile> arraylistFiles = null;
    private List<ObjectFile> arraylistFilesClone = null;
    private List<ObjectFile> arraylistFilesFoldersClone = null;

    /**
     * Starts at 10, the code used for tab position 0.
     */
    private int currentMediaTypeLoaded = 10;

    private boolean isSearchEnabled = false;
    private boolean isTestingURL = false;
    private boolean isFullscreen = false;
    private boolean isFromPause = false;
    private boolean isDeepSearch = false;
    private boolean isFolderView = false;
    private boolean isFolderListing = false;
    private boolean insideFolder = false;

    private List<ObjectDeepSearch> arraylistDeepSearch = null;
    private List<ObjectFile> deepSearchResults = null;
    private List<ObjectFile> deepSearchResultsAppend = null;

    private Dialog dialogFullscreen = null;
    /**
     * A value of -1 in these fields means nothing is focused or recorded yet.
     */
    private int focusedItemPosition = -1;
    private int focusedItemAction = -1;
    private int currentBrightnessMode = -1;
    private int currentBrightnessLevel = -1;
    private int currentDisplayType = 0;
    private int focusedFolderPosition = -1;

    private List<ObjectQueue> arraylistQueue = null;
    private List<ObjectFileExplorer> arraylistExplorer = null;

    private AdapterPlayback adapterPlayback = null;
    private AdapterPlayback adapterPlaybackFullscreen = null;
    private AdapterFileList adapterFiles = null;

    private List<ObjectPlayback> arraylistPlayback = null;
    private List<ObjectPlayback> arraylistPlaybackFullscreen = null;

    //Adapter list
    private List<Object> fileList = null;

    private AdapterFileExplorer adapterFileExplorer = null;

    private int maPlayPause = 0;
    private int maMuteUnmute = 0;
    private int maLockUnlock = 0;

    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private PermissionsManager permissionsManager = null;
    private NotificationsManager notificationsManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;
    private FileManager fileManager = null;
    private ObjectDeviceScreen deviceScreen = null;

    private int numberOfScreens = -1;
    private int maxScreens = -1;

    private List<AdView> arraylistBannerAds = null;
    private List<ObjectRewardedVideoAdAction> arraylistRewardedVideoAds = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private boolean adsStopLoading = false;

    private Typeface fontPrimary = null;
    private Typeface fontPrimaryBold = null;
    private Typeface fontPrimaryLight = null;

    private boolean refreshMediaFiles = false;
    private boolean isSelectingMultiple = false;
    private boolean twiceBackToExit = false;

    private FragmentDrawer drawerFragment;
    private HeadphonesReceiver headphonesReceiver;

    private int[] tabIcons;
    private int[] tabIconsSelected;
    private int[] tabLabels;
    private TabLayout tabLayout;

    //Header views
    private EditText etURL;
    private Button bAppendURL;
    private ImageView bPlayPauseAll, bMuteUnmuteAll, bLockUnlockAll;

    //Views
    private RecyclerView recyclerView, recyclerViewFiles, recyclerViewFullscreen;
    private LinearLayout llMassActions, llAddNewFile, llFooter, llMedia;
    private ScrollView svWeb;
    private FloatingActionButton fabMultiple;
    private CardView cvMultipleSelect;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tvNetworkStatus;
    private TextView tvMultipleSelect;
    private TextView tvNoFiles;
    private TextView tvPanelFooter;

    //Sliding Panel
    private SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept on for as long as this activity's window is shown, so the screen does not sleep
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Res.goFullscreen(this);
        setContentView(R.layout.activity_main);
        Res.hideSoftKeyboard(this);
        init();
        setDrawer();
        setViews();
        networkListener();
        // The launch intent is handled only after init, the drawer and the views are set up,
        // because its branches load media or filter lists.
        listenIntent(getIntent());
        adsInit();
        startScanning();
        adsEnableFeatures();
    }

    /**
     * populateClonedFiles
     */
    private void populateClonedFiles() {
        Cursor cursor = fileManager.getCursor();
        if (cursor == null)
            Res.logger("cursor is null for " + currentMediaTypeLoaded);
        else {
            // The clone is rebuilt on every successful call; when the cursor is null, the previous
            // clone is kept unchanged.
            arraylistFilesClone = new ArrayList<>();
            while (cursor.moveToNext()) {
                appendFile(cursor, currentMediaTypeLoaded, 1);
            }
        }
    }

    /**
     * searchFiles
     *
     * @param query String
     */
    private void searchFiles(String query) {
        // With no cloned files to search, the visible list is left as it is and only a toast is
        // shown.
        if (arraylistFilesClone == null || arraylistFilesClone.size() == 0)
            simpleAlertersManager.showToast(R.string.err_no_files);
        else {
            if (arraylistFiles.size() > 0) arraylistFiles.clear();
            // An empty query restores the full clone, except in folder view, where the loop runs
            // instead; an empty string matches every name, so the result is the same.
            if (query.length() == 0 && !isFolderView) arraylistFiles.addAll(arraylistFilesClone);
            else {
                for (ObjectFile fileObject : arraylistFilesClone) {
                    String search = fileObject.getName().toLowerCase();
                    // Matching is a case-insensitive substring test, using the default locale's
                    // lowercasing.
                    if (search.contains(query.toLowerCase())) arraylistFiles.add(fileObject);
                }
            }
            // fileList backs the adapter, so it has to be refilled from arraylistFiles before
            // notifying, or the filter would not show.
            fileList.clear();
            fileList.addAll(arraylistFiles);
            if (adapterFiles != null) adapterFiles.notifyDataSetChanged();
            countFilesFound(arraylistFiles.size());
        }
    }

    /**
     * listenIntent
     *
     * @param intent Intent
     */
    private void listenIntent(Intent intent) {
        String getExtraAction = intent.getAction();
        if (Intent.ACTION_VIEW.equals(getExtraAction)) {
            Uri uri = intent.getData();
            if (uri == null) Res.logger("uri on openFile is null");
            else try {
                // new File(URI) accepts only an absolute, hierarchical file: URI.
                File file = new File(new URI(uri.toString()));
                String path = file.getAbsolutePath();
                int type = FileManager.getFileType(path);
                Res.logger("openFile with app: " + path);
                loadMedia(new ObjectFile(path, type));
                // The panel is expanded in a deferred call rather than right after loadMedia.
                Res.delayExec(new Runnable() {
                    @Override
                    public void run() {expandSlidingPanel();}
                });
            } catch (URISyntaxException e) {Res.logger("URISyntaxException e: " + e.toString());}
        } else if (Intent.ACTION_SEARCH.equals(getExtraAction)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Res.logger("ACTION_SEARCH query: " + query);
            searchFiles(query);
        } else {
            // Custom extras: intent_arg_intent picks the branch (10 runs a mass action with
            // intent_arg_value, 20 opens intent_arg_path as intent_arg_type).
            int intentAction = intent.getIntExtra("intent_arg_intent", -1);
            int action = intent.getIntExtra("intent_arg_value", -1);
            switch (intentAction) {
                case 10:
                    massMediaAction(action);
                    break;
                case 20:
                    String path = intent.getStringExtra("intent_arg_path");
                    int type = intent.getIntExtra("intent_arg_type", -1);
                    // Loads when either extra is present, so path may be null or type may be -1 at
                    // this point.
                    if (path != null || type != -1) {
                        loadMedia(new ObjectFile(path, type));
                        Res.delayExec(new Runnable() {
                            @Override
                            public void run() {expandSlidingPanel();}
                        });
                    }
                    break;
                default:
                    // Logs only when a value was actually passed.
                    if (action != -1)
                        Res.logger("listenIntent flag: " + action);
            }
        }
    }

    /**
     * setViewPager
     */
    private void setViewPager() {
        // The icon, selected-icon and label arrays are indexed by tab position, so they must keep
        // the same order and length as the five tabs added below.
        tabIcons = new int[]{R.drawable.ic_media_video_unselected_light, R.drawable.ic_media_audio_unselected_light,
                R.drawable.ic_media_image_unselected_light, R.drawable.ic_media_web_unselected_light, R.drawable.ic_fav_off_light};

        tabIconsSelected = new int[]{R.drawable.ic_media_video_light, R.drawable.ic_media_audio_light,
                R.drawable.ic_media_image_light, R.drawable.ic_media_web_light, R.drawable.ic_fav_on};

        tabLabels = new int[]{R.string.label_media_video, R.string.label_media_audio, R.string.label_media_image,
                R.string.label_media_web_url, R.string.label_media_fav};

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Res.hideSoftKeyboard(ActivityMain.this);
                tabSelectionManager(tab, true);
                svWeb.setVisibility(View.GONE);
                llMedia.setVisibility(View.VISIBLE);
                int mediaType = 10;
                // Positions map to codes 0→10, 1→20, 2→40, 3→30, 4→50; the codes do not follow tab
                // order.
                switch (tab.getPosition()) {
                    case 1:
                        mediaType = 20;
                        break;
                    case 2:
                        mediaType = 40;
                        break;
                    case 3:
                        mediaType = 30;
                        // Leaving device media for the web tab empties the file list and detaches
                        // its adapter.
                        if (arraylistFiles != null && arraylistFiles.size() > 0) {
                            arraylistFiles.clear();
                            recyclerViewFiles.setAdapter(null);
                        }
                        llMedia.setVisibility(View.GONE);
                        svWeb.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        mediaType = 50;
                        break;
                    default:
                        break;
                }
                // The web tab shows the URL form instead of loading device media
                if (mediaType == 30) {
                    // loadMediaFromDevice is skipped for the web tab, so the current type is set
                    // here, and the options menu is rebuilt to match it.
                    currentMediaTypeLoaded = 30;
                    invalidateOptionsMenu();
                } else loadMediaFromDevice(mediaType);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabSelectionManager(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabSelectionManager(tab, true);
            }
        });
        setupTabIcons();
    }

    /**
     * selectFirstTab
     */
    private void selectFirstTab() {
        TabLayout.Tab t = tabLayout.getTabAt(0);
        if (t != null) t.select();
    }

    /**
     * tabSelectionManager
     *
     * @param tab      TabLayout.Tab
     * @param selected boolean
     */
    private void tabSelectionManager(TabLayout.Tab tab, boolean selected) {
        try {
            int position = tab.getPosition();
            View v = tab.getCustomView();
            // Returns quietly until setupTabIcons has installed the custom views, because the
            // listener is registered before they exist.
            if (v == null || v.findViewById(R.id.tvDetails) == null || v.findViewById(R.id.ivIcon) == null) return;
            TextView tvCounter = (TextView) v.findViewById(R.id.tvDetails);
            ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
            int image = tabIconsSelected[position];
            int visibility = View.VISIBLE;
            if (!selected) {
                image = tabIcons[position];
                visibility = View.GONE;
            }
            // The web tab never shows its counter or title, even when selected.
            if (position == 3) visibility = View.GONE;
            if (v.findViewById(R.id.tvTitle) != null) v.findViewById(R.id.tvTitle).setVisibility(visibility);
            iv.setImageDrawable(getResources().getDrawable(image));
            tvCounter.setVisibility(visibility);
        } catch (NullPointerException e) {
            Res.logger("tab npe e " + e.toString());
        }
    }

    /**
     * setupTabIcons
     */
    private void setupTabIcons() {
        if (tabLayout == null) {
            Res.logger("tabLayout is null");
            return;
        }
        int tabs = tabLayout.getTabCount();
        int layout = R.layout.item_custom_tab;
        boolean isLarge = false;
        // The gallery_tab resource picks the large tab layout, which also carries a text label.
        if (getResources().getInteger(R.integer.gallery_tab) == 1) {
            layout = R.layout.item_custom_tab_large;
            isLarge = true;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabs; i++) {
            if (i < tabs && tabLayout.getTabAt(i) != null) {
                View v = inflater.inflate(layout, tabLayout, false);
                TextView tvCounter = (TextView) v.findViewById(R.id.tvDetails);
                ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
                tvCounter.setTypeface(getFontLight());
                iv.setImageResource(tabIcons[i]);
                if (isLarge) {
                    TextView tvLabel = (TextView) v.findViewById(R.id.tvTitle);
                    tvLabel.setTypeface(getFontRegular());
                    tvLabel.setText(tabLabels[i]);
                }
                setTabItem(i, v);
            }
        }
        // The first tab added is already selected before the listener exists, so this select()
        // reaches onTabReselected, which only restyles the tab and loads no media.
        selectFirstTab();
    }

    /**
     * setTabItem
     *
     * @param position int
     * @param tab      View
     */
    private void setTabItem(int position, View tab) {
        try {
            TabLayout.Tab t = tabLayout.getTabAt(position);
            if (t != null) t.setCustomView(tab);
        } catch (NullPointerException e) {
            Res.logger("tabview e " + e.toString());
        }
    }

    /**
     * setLayoutManagerPlayback
     */
    private void setLayoutManagerPlayback() {
        int min = getResources().getInteger(R.integer.player_screens_min);
        int max = getResources().getInteger(R.integer.player_screens_max);
        Res.logger("screens min: " + min + " | max: " + max);
        // Each call steps the column count through min..max and wraps back to min; with min 1 and
        // max 3, calls give 1, 2, 3, 1.
        if (numberOfScreens == -1 || numberOfScreens >= max) numberOfScreens = min;
        else numberOfScreens++;

        // Two players per column; for example, 3 columns allow 6 players.
        maxScreens = (numberOfScreens * 2);

        // Without the required purchase, the cap drops to 4 once more than 4 players are open.
        if (arraylistPlayback != null && !billingManager.hasMinToEnableFeatures() && arraylistPlayback.size() > 4) {
            maxScreens = 4;
        }

        if (arraylistPlayback != null && arraylistPlayback.size() > maxScreens) {
            // Walks from the last index down to maxScreens, applying action 12 to each player
            // above the cap; with 6 players and a cap of 4, it visits 5, then 4. Going downward
            // keeps the lower indices valid if the action removes entries.
            for (int i = arraylistPlayback.size() - 1; i >= maxScreens; i--) {
                mediaClickAction(i, 12);
            }
        }
        // The grid's span is the column count, not maxScreens.
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfScreens));
        Res.setRecyclerViewOpts(recyclerView);
    }

    /**
     * setLayoutManagerFiles
     */
    private void setLayoutManagerFiles() {
        // GridLayoutManager extends LinearLayoutManager, so either the grid or the vertical list
        // fits this variable; display type 1 selects the vertical list.
        LinearLayoutManager llm = new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.gallery_videos));
        if (currentDisplayType == 1) llm = Res.getLLMVertical(getApplicationContext());
        recyclerViewFiles.setLayoutManager(llm);
        Res.setRecyclerViewOpts(recyclerViewFiles);
    }
}
