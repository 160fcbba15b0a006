/*
 * Runs the app's main screen. Tabs list device video, audio, images and favorites, gathered from
 * the media store, an optional recursive deep search and the database, while a sliding panel holds
 * several playback screens side by side. Choosing a file calls loadMedia, which opens a new screen
 * or, while mediaClickAction has focused one, replaces that screen's file or queues the file
 * there. Controls from each screen and from the fullscreen dialog all meet in mediaClickAction,
 * keyed by screen position, while the mass buttons and notification intents go through
 * massMediaAction. fileList feeds the file adapter and may hold ad rows, arraylistFiles holds
 * files only, and queues are keyed by screen number.
 */
package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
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
import com.dorremex.multimediaplayer.helpers.MediaCacheManager;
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
import android.content.DialogInterface;
import com.dorremex.multimediaplayer.adapters.AdapterFilesMultipleAction;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.NetworkManager;
import com.dorremex.multimediaplayer.objects.ObjectFileProperties;
import com.dorremex.multimediaplayer.objects.ObjectURL;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import android.media.MediaMetadataRetriever;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.objects.ObjectFavorite;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import com.dorremex.multimediaplayer.adapters.AdapterFileProperties;
import com.dorremex.multimediaplayer.objects.ObjectCache;
import com.squareup.picasso.Picasso;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.Manifest;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorremex.multimediaplayer.helpers.SortManager;
import com.dorremex.multimediaplayer.objects.ObjectAudioManager;
import java.util.Collections;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import com.dorremex.multimediaplayer.helpers.WebFunctionsManager;
import com.dorremex.multimediaplayer.objects.ObjectAppInfo;
import java.util.Iterator;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.dorremex.multimediaplayer.adapters.AdapterQueue;
import com.dorremex.multimediaplayer.adapters.AdapterScreenQueue;
import com.dorremex.multimediaplayer.objects.ObjectSettingOptions;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The interfaces let the drawer fragment and the adapters call back into this activity for fonts
 * and drawer actions. SwipeRefreshLayout.OnRefreshListener routes a pull-down to onRefresh.
 * View.OnClickListener serves the five mass-control buttons that setViews registers with this
 * activity.
 */
public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Listens for headphone plug events; only unknown states are logged.
     */
    public class HeadphonesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform's headset broadcast reports 0 for unplugged and 1 for plugged, and both
            // are ignored. Any other value is logged, including the -1 default that appears when
            // the extra is missing.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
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

    /**
     * changeSwipeColor picks one of these at random on every refresh, so the spinner shows a
     * single color for each pull.
     */
    private static final int[] SWIPE_COLORS = {R.color.sub_text_red, R.color.sub_text_yellow, R.color.sub_text_blue};
    /**
     * The number of files between inserted ad rows. adsPopulate sets it from settings and
     * adsBannerLoad divides by it, so ads can only be placed after adsPopulate has run at least
     * once.
     */
    private int NATIVE_ADS_FREQUENCY;


    /**
     * Created and registered in networkListener, and unregistered in onDestroy through
     * closeBReceiver.
     */
    private BroadcastReceiver brNetwork = null;

    /**
     * Set when a connectivity broadcast finds no network. The next connected broadcast clears it
     * and reloads ads and the status label, so connected broadcasts that arrive while already
     * online change nothing.
     */
    private boolean wasOffline = false;

    // File listing list
    private List<ObjectFile> arraylistFiles = null;
    /**
     * The unfiltered copy of the last full load, which searchFiles filters from. Under folder
     * view, populateClonedFiles replaces it with file rows when a search starts, so a search
     * matches files rather than folder rows.
     */
    private List<ObjectFile> arraylistFilesClone = null;
    private List<ObjectFile> arraylistFilesFoldersClone = null;

    /**
     * The type of the last loaded tab. Folder listings, deep search matching, folder deletes, the
     * options menu and the saved instance state all read it.
     */
    private int currentMediaTypeLoaded = Constants.FILE_TYPE_VIDEO;

    /**
     * True while the search action view is expanded. It stops onRefresh from reloading over the
     * filtered list and hides the list controls in the menu.
     */
    private boolean isSearchEnabled = false;
    /**
     * Guards loadURL, so a second tap while a check is still running is ignored.
     */
    private boolean isTestingURL = false;
    /**
     * True while the fullscreen dialog is shown. mediaClickAction, cacheControl and playQueue then
     * work on the one-item fullscreen list at index 0 instead of the screen list.
     */
    private boolean isFullscreen = false;
    /**
     * Set in onPause so that onResume knows it is returning from a pause and can reload the folder
     * view.
     */
    private boolean isFromPause = false;
    /**
     * Both flags are read from settings only once, in getSettingsValues during init.
     */
    private boolean isDeepSearch = false;
    private boolean isFolderView = false;
    /**
     * True while one folder's own files are listed by listFolder. Back and refresh then leave or
     * re-list that folder instead of reloading the whole tab.
     */
    private boolean isFolderListing = false;
    /**
     * True once a folder row has been opened from the folder list. Row 0 then acts as the way
     * back, and the menu shows selection and filters again.
     */
    private boolean insideFolder = false;

    /**
     * The table of known extensions with their media types, built once by initDeepSearch when deep
     * search is on.
     */
    private List<ObjectDeepSearch> arraylistDeepSearch = null;
    /**
     * Raw deep search matches for one load; each load with deep search on creates this list again
     * before the scan starts.
     */
    private List<ObjectFile> deepSearchResults = null;
    /**
     * The deep search matches that exist, were not already listed by the cursor and are not
     * blacklisted; they are appended to the file list.
     */
    private List<ObjectFile> deepSearchResultsAppend = null;

    private Dialog dialogFullscreen = null;
    /**
     * The screen position that the next chosen file is aimed at. A value of -1 means a chosen file
     * opens a new screen instead.
     */
    private int focusedItemPosition = -1;
    /**
     * The action that set the focus, either media add or queue select. loadMedia switches on it to
     * replace the screen's file or to queue the chosen one.
     */
    private int focusedItemAction = -1;
    /**
     * The system brightness mode and level, the latter on a 0-100 scale, saved when fullscreen
     * opens and written back when it closes.
     */
    private int currentBrightnessMode = -1;
    private int currentBrightnessLevel = -1;
    /**
     * Decides between grid and list rows. Folder view forces list, favorites and plain lists take
     * the saved setting, and the menu toggle flips it.
     */
    private int currentDisplayType = Constants.DISPLAY_TYPE_GRID;
    /**
     * The row index of the last opened folder. relistFocusedFolder checks it before listing the
     * same folder again on refresh.
     */
    private int focusedFolderPosition = -1;

    /**
     * One queue per screen number that has one. addToQueue creates the list lazily and
     * allMediaRemoved sets it back to null.
     */
    private List<ObjectQueue> arraylistQueue = null;
    /**
     * Subtitle files found by getExplorer for the subtitle picker; the list is reused and cleared
     * before each scan.
     */
    private List<ObjectFileExplorer> arraylistExplorer = null;

    private AdapterPlayback adapterPlayback = null;
    /**
     * The adapter of the fullscreen dialog's one-item list. It is created for each fullscreen
     * session and released on dismiss.
     */
    private AdapterPlayback adapterPlaybackFullscreen = null;
    private AdapterFileList adapterFiles = null;

    /**
     * One entry per open screen, in display order. It is null until the first file opens and again
     * after all screens are removed, and many methods test for that.
     */
    private List<ObjectPlayback> arraylistPlayback = null;
    /**
     * Holds exactly one item while fullscreen is open: the copy built by dialogFullscreen.
     */
    private List<ObjectPlayback> arraylistPlaybackFullscreen = null;

    //Adapter list
    private List<Object> fileList = null;

    /**
     * The adapter of the open subtitle picker; its dismiss listener clears it.
     */
    private AdapterFileExplorer adapterFileExplorer = null;

    /**
     * Mass toggles: 0 means the next press pauses, mutes or locks, and 1 means it resumes, unmutes
     * or unlocks. massMediaAction flips each toggle and its button icon after every press.
     */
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
    /**
     * Filled by getScreenResolution at start and again on every configuration change.
     */
    private ObjectDeviceScreen deviceScreen = null;

    /**
     * The column count of the playback grid; it stays -1 until setLayoutManagerPlayback first
     * runs.
     */
    private int numberOfScreens = -1;
    /**
     * Twice the column count, cut to 4 without the feature unlock. loadMedia checks it when the
     * screens-limit setting is on.
     */
    private int maxScreens = -1;

    /**
     * Banner views placed into fileList; adsClear removes them from fileList by object.
     */
    private List<AdView> arraylistBannerAds = null;
    /**
     * Placeholder rows that invite a rewarded video; adsClear removes them in the same way as the
     * banners.
     */
    private List<ObjectRewardedVideoAdAction> arraylistRewardedVideoAds = null;
    /**
     * Stays null for pro users; otherwise adsInit creates it. The lifecycle methods and drawer
     * case 20 check it before use.
     */
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set at the start of every load and cleared when adsPopulate runs while online.
     */
    private boolean adsStopLoading = false;

    /**
     * Typefaces cached on first request by the three font getters, so each font file is read once.
     */
    private Typeface fontPrimary = null;
    private Typeface fontPrimaryBold = null;
    private Typeface fontPrimaryLight = null;

    /**
     * Set when the filters dialog changes a setting. refreshMediaFiles consumes it and reloads
     * once.
     */
    private boolean refreshMediaFiles = false;
    /**
     * True while rows show checkboxes. A file tap then toggles its check instead of opening it,
     * and refresh and search leave the list alone.
     */
    private boolean isSelectingMultiple = false;
    /**
     * Armed by a back press for 1500 ms; a second back press within that time exits.
     */
    private boolean twiceBackToExit = false;

    private FragmentDrawer drawerFragment;
    private HeadphonesReceiver headphonesReceiver;

    /**
     * The three arrays are indexed by tab position, so their order must match the five tabs that
     * setTabs adds.
     */
    private int[] tabIcons;
    private int[] tabIconsSelected;
    private int[] tabLabels;
    private TabLayout tabLayout;

    //Header views
    private EditText etURL;
    private Button bAppendURL;
    /**
     * Mass-control buttons whose icons massMediaAction swaps to show the next action.
     */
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
        // Keeps the display on while the activity is in front, so screens keep playing without the
        // device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        Res.goFullscreen(this);
        setContentView(R.layout.activity_main);
        Res.hideSoftKeyboard(this);
        // init must run first: it creates the database, settings and manager objects that every
        // later step uses. For example, setDrawer reads billingManager and setViews reads
        // settingsManager.
        init();
        setDrawer();
        setViews();
        // The network receiver is registered after setViews because its callback writes
        // tvNetworkStatus and may run mass actions.
        networkListener();
        // An opening intent is handled only once views and managers exist, since loadMedia builds
        // playback screens and shows alerts.
        listenIntent(getIntent());
        adsInit();
        // Scanning starts after ads are initialised, because the load inserts ad rows into the
        // list.
        startScanning();
        adsEnableFeatures();
    }

    /**
     * populateClonedFiles
     */
    private void populateClonedFiles() {
        // Refills the search source from whatever cursor fileManager currently holds, reading each
        // row as a file of the current type. A null cursor only logs and leaves the previous clone
        // in place.
        Cursor cursor = fileManager.getCursor();
        if (cursor == null)
            Res.logger("cursor is null for " + currentMediaTypeLoaded);
        else {
            arraylistFilesClone = new ArrayList<>();
            while (cursor.moveToNext()) {
                appendFile(cursor, currentMediaTypeLoaded, Constants.APPEND_TO_FILES_CLONE);
            }
        }
    }

    /**
     * searchFiles
     *
     * @param query String
     */
    private void searchFiles(String query) {
        // With nothing to filter, only a toast shows and the displayed list stays as it is.
        if (arraylistFilesClone == null || arraylistFilesClone.size() == 0)
            simpleAlertersManager.showToast(R.string.err_no_files);
        else {
            if (arraylistFiles.size() > 0) arraylistFiles.clear();
            // An empty query restores the whole clone. Otherwise matching is a case-insensitive
            // substring test on the name; for example, the query "cat" keeps "Concatenate.mp4"
            // because its lower-cased name contains "cat".
            if (query.length() == 0 && !isFolderView) arraylistFiles.addAll(arraylistFilesClone);
            else {
                for (ObjectFile fileObject : arraylistFilesClone) {
                    String lowerName = fileObject.getName().toLowerCase();
                    if (lowerName.contains(query.toLowerCase())) arraylistFiles.add(fileObject);
                }
            }
            // fileList is rebuilt from the matches alone, so ad rows placed by adsPopulate do not
            // appear while searching.
            fileList.clear();
            fileList.addAll(arraylistFiles);
            if (adapterFiles != null) adapterFiles.notifyDataSetChanged();
            // The selected tab's badge shows the number of matches.
            countFilesFound(arraylistFiles.size());
        }
    }

    /**
     * listenIntent
     *
     * @param intent Intent
     */
    private void listenIntent(Intent intent) {
        // Three intent kinds are handled. A view request from another app opens its file in a new
        // screen, a search request filters the list, and the app's own intents carry a kind in
        // INTENT_ARG_INTENT with a value beside it.
        String receivedAction = intent.getAction();
        if (Intent.ACTION_VIEW.equals(receivedAction)) {
            Uri uri = intent.getData();
            if (uri == null) Res.logger("uri on openFile is null");
            else try {
                // new File(URI) accepts only an absolute, hierarchical file: URI; another link
                // (e.g. content:) is logged and nothing is opened.
                File file = new File(new URI(uri.toString()));
                String path = file.getAbsolutePath();
                int type = FileManager.getFileType(path);
                Res.logger("openFile with app: " + path);
                loadMedia(new ObjectFile(path, type));
                Res.delayExec(new Runnable() {
                    @Override
                    public void run() {expandSlidingPanel();}
                });
            } catch (URISyntaxException | IllegalArgumentException e) {Res.logger("URISyntaxException e: " + e.toString());}
        } else if (Intent.ACTION_SEARCH.equals(receivedAction)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Res.logger("ACTION_SEARCH query: " + query);
            searchFiles(query);
        } else {
            // Notification controls send a mass action as the value, and history entries send a
            // path and a type to play again.
            int intentAction = intent.getIntExtra(Res.INTENT_ARG_INTENT, -1);
            int action = intent.getIntExtra(Res.INTENT_ARG_VALUE, -1);
            switch (intentAction) {
                case Constants.INTENT_GROUP_NOTIFICATION_CONTROLS:
                    massMediaAction(action);
                    break;
                case Constants.INTENT_HISTORY_PLAY:
                    String path = intent.getStringExtra(Res.INTENT_ARG_PATH);
                    int type = intent.getIntExtra(Res.INTENT_ARG_TYPE, -1);
                    if (path != null || type != -1) {
                        ObjectFile file = new ObjectFile(path, type);
                        // History records web media under type 30, as getHistory reads them.
                        if (type == Constants.FILE_TYPE_WEB_URL) file.setFromWeb();
                        loadMedia(file);
                        Res.delayExec(new Runnable() {
                            @Override
                            public void run() {expandSlidingPanel();}
                        });
                    }
                    break;
                default:
                    if (action != -1)
                        Res.logger("listenIntent flag: " + action);
            }
        }
    }

    /**
     * setTabs
     */
    private void setTabs() {
        // The position of each entry in these arrays is the tab position, so their order must
        // follow the TAB_INDEX constants.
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
                // The keyboard left open by the URL form or search is hidden on every tab change.
                Res.hideSoftKeyboard(ActivityMain.this);
                tabSelectionManager(tab, true);
                svWeb.setVisibility(View.GONE);
                llMedia.setVisibility(View.VISIBLE);
                // Positions not matched below fall back to video.
                int mediaType = Constants.FILE_TYPE_VIDEO;
                switch (tab.getPosition()) {
                    case Constants.TAB_INDEX_AUDIO:
                        mediaType = Constants.FILE_TYPE_AUDIO;
                        break;
                    case Constants.TAB_INDEX_IMAGE:
                        mediaType = Constants.FILE_TYPE_IMAGE;
                        break;
                    case Constants.TAB_INDEX_WEB_URL:
                        mediaType = Constants.FILE_TYPE_WEB_URL;
                        // The web tab empties and detaches the file list, so old media rows do not
                        // remain under the URL form.
                        if (arraylistFiles != null && arraylistFiles.size() > 0) {
                            arraylistFiles.clear();
                            recyclerViewFiles.setAdapter(null);
                        }
                        llMedia.setVisibility(View.GONE);
                        svWeb.setVisibility(View.VISIBLE);
                        break;
                    case Constants.TAB_INDEX_FAV:
                        mediaType = Constants.FILE_TYPE_FAV;
                        break;
                    default:
                        break;
                }
                // The web tab shows the URL form instead of loading device media
                if (mediaType == Constants.FILE_TYPE_WEB_URL) {
                    currentMediaTypeLoaded = Constants.FILE_TYPE_WEB_URL;
                    // Rebuilding the options menu lets onCreateOptionsMenu hide the list controls
                    // that do not apply to the web type.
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
        // A missing tab is ignored, so this is harmless before the tabs exist.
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
        // Swaps a tab's custom view between its selected and unselected icons and shows the
        // counter and title only on the selected tab. A tab whose custom view is not yet in place,
        // before setupTabIcons runs, is left unchanged.
        try {
            int position = tab.getPosition();
            View v = tab.getCustomView();
            if (v == null || v.findViewById(R.id.tvDetails) == null || v.findViewById(R.id.ivIcon) == null) return;
            TextView tvCounter = (TextView) v.findViewById(R.id.tvDetails);
            ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
            int image = tabIconsSelected[position];
            int visibility = View.VISIBLE;
            if (!selected) {
                image = tabIcons[position];
                visibility = View.GONE;
            }
            // The web tab never shows a counter or title, even while selected, since it lists no
            // files.
            if (position == Constants.TAB_INDEX_WEB_URL) visibility = View.GONE;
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
        // A resource integer of 1 picks the large tab layout, which also carries a text label.
        // Resource values can differ by screen configuration, so the tabs can differ between
        // devices.
        if (getResources().getInteger(R.integer.gallery_tab) == 1) {
            layout = R.layout.item_custom_tab_large;
            isLarge = true;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabs; i++) {
            // Each tab receives an inflated custom view with its unselected icon;
            // tabSelectionManager later swaps icons inside that same view.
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
        // The first tab is selected once the custom views exist, so its selected icon and counter
        // can be drawn.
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
        // The minimum and maximum column counts come from resources and can differ by
        // configuration.
        int min = getResources().getInteger(R.integer.player_screens_min);
        int max = getResources().getInteger(R.integer.player_screens_max);
        Res.logger("screens min: " + min + " | max: " + max);
        // Each call steps the column count up by one and wraps to the minimum after the maximum.
        // With a minimum of 1 and a maximum of 3, the counts go 1, 2, 3, 1, and maxScreens follows
        // as 2, 4, 6, 2.
        if (numberOfScreens == -1 || numberOfScreens >= max) numberOfScreens = min;
        else numberOfScreens++;

        maxScreens = (numberOfScreens * 2);

        // Without the feature unlock, having more than four screens cuts maxScreens to 4 whatever
        // the column count.
        if (arraylistPlayback != null && !billingManager.hasMinToEnableFeatures() && arraylistPlayback.size() > 4) {
            maxScreens = 4;
        }

        // Screens beyond maxScreens are removed starting from the last, so the positions still to
        // be removed stay valid as the list shrinks.
        if (arraylistPlayback != null && arraylistPlayback.size() > maxScreens) {
            for (int i = arraylistPlayback.size() - 1; i >= maxScreens; i--) {
                mediaClickAction(i, Constants.ACTION_REMOVE_SCREEN);
            }
        }
        // A new layout manager with the new span count makes the existing rows reflow at once.
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfScreens));
        Res.setRecyclerViewOpts(recyclerView);
    }

    /**
     * setLayoutManagerFiles
     */
    private void setLayoutManagerFiles() {
        // Grid rows use a resource-defined column count; list display swaps in a plain vertical
        // layout.
        LinearLayoutManager llm = new GridLayoutManager(getApplicationContext(), getResources().getInteger(R.integer.gallery_videos));
        if (currentDisplayType == Constants.DISPLAY_TYPE_LIST) llm = Res.getLLMVertical(getApplicationContext());
        recyclerViewFiles.setLayoutManager(llm);
        Res.setRecyclerViewOpts(recyclerViewFiles);
    }

    /**
     * Binds every view of the activity layout and wires the panel, the URL form and the mass
     * buttons, then builds the tabs last. setLayoutManagerPlayback runs early so the playback grid
     * has a layout manager before any screen can be added.
     */
    private void setViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvNetworkStatus = (TextView) findViewById(R.id.tvNetworkStatus);
        llAddNewFile = (LinearLayout) findViewById(R.id.llAddNewFile);
        // Tapping the empty-panel hint collapses the panel to reveal the file list behind it.
        llAddNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSlidingPanel();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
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

        // The five mass buttons share this activity as their listener; onClick(View) routes them
        // by view id.
        bPlayPauseAll.setOnClickListener(this);
        bMuteUnmuteAll.setOnClickListener(this);
        bLockUnlockAll.setOnClickListener(this);
        bRemoveAll.setOnClickListener(this);
        bPlaybackLayout.setOnClickListener(this);

        tvPanelFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The footer text toggles the panel between expanded and collapsed.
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
                // While collapsed the footer shows the screen count; whether the screens pause
                // depends on a gallery setting.
                llFooter.setVisibility(View.VISIBLE);
                updateFooter();

                if (settingsManager.getGalleryPauseAll())
                    massMediaAction(Constants.MASS_ACTION_PAUSE);
            }

            @Override
            public void onPanelExpanded(View panel) {
                // While expanded the footer is hidden; whether the screens resume depends on a
                // gallery setting.
                llFooter.setVisibility(View.GONE);

                if (settingsManager.getGalleryResumeAll())
                    massMediaAction(Constants.MASS_ACTION_RESUME);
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

        // Both buttons run the same check with the same field text, so appending and loading a
        // link behave alike.
        bAppendURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The tabs are built last because their listeners use svWeb, llMedia and
        // recyclerViewFiles, which are bound above.
        setTabs();
    }

    /**
     * Checks a typed link with a HEAD request and, on a 200 answer, loads it as a web file whose
     * media type comes from the response's content type.
     */
    private void loadURL(String url) {
        // Only one check runs at a time. Each early return below resets isTestingURL, and
        // afterExec resets it once a check finishes.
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
                    // With the Wi-Fi only setting on and no Wi-Fi, the check stops without any
                    // message to the user; only a log line records it.
                    if (settingsManager.getNetworkStreamOnlyWiFi() && !NetworkManager.isConnectedWifi(getApplicationContext())) {
                        isTestingURL = false;
                        Res.logger("network type: not wifi");
                    } else {
                        final ObjectURL objectURL = new ObjectURL();
                        // exec does the request and afterExec reads the result; objectURL is the
                        // shared holder that carries the response code and content type between
                        // the two steps.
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
                                HttpURLConnection connection = null;
                                // HEAD request: only the status code and content type are needed
                                try {
                                    URL weburl = new URL(url);
                                    connection = (HttpURLConnection) weburl.openConnection();
                                    connection.setRequestMethod(Constants.HTTP_REQUEST_METHOD_HEAD);
                                    response = connection.getResponseCode();

                                    objectURL.setContentType(connection.getContentType());

                                    Res.logger("get url header: " + connection.getContentType());
                                } catch (MalformedURLException e) {
                                    Res.logger("url: malformed e " + e.toString());
                                    // A malformed address is recorded as 400 and any I/O failure
                                    // as 500, so afterExec treats both as invalid links.
                                    response = HttpURLConnection.HTTP_BAD_REQUEST;
                                } catch (IOException e) {
                                    Res.logger("url: io e " + e.toString());
                                    response = HttpURLConnection.HTTP_INTERNAL_ERROR;
                                } finally {
                                    if (connection != null) connection.disconnect();
                                }

                                objectURL.setResponse(response);

                                return url;
                            }

                            @Override
                            public void afterExec(String url) {
                                isTestingURL = false;
                                Res.logger("url response: " + objectURL.getResponse());

                                // Only a 200 answer loads the link; any other code shows the
                                // invalid-link message.
                                if (objectURL.getResponse() == HttpURLConnection.HTTP_OK) {
                                    ObjectFile file = new ObjectFile(url, Constants.FILE_TYPE_WEB_URL);
                                    file.setFromWeb();

                                    String contentType = objectURL.getContentType();
                                    if (contentType != null) {
                                        // The content type decides the media type; for example,
                                        // "video/mp4" gives video. A link ending in ".mkv" plays
                                        // as video whatever its header says, and a type that
                                        // matches none keeps the web-link type.
                                        if (contentType.contains("video") || url.endsWith(".mkv")) {
                                            file.setType(Constants.FILE_TYPE_VIDEO);
                                        } else if (contentType.contains("audio")) {
                                            file.setType(Constants.FILE_TYPE_AUDIO);
                                        } else if (contentType.contains("image")) {
                                            file.setType(Constants.FILE_TYPE_IMAGE);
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
        // The panel counts as expanded only in the fully expanded state; an anchored or hidden
        // panel reads as neither expanded nor collapsed.
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private boolean isPanelCollapsed() {
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Resets all playback state. It removes every screen, drops the list, adapter and queues,
     * hides the mass actions and notification controls, clears any focus, and leaves the panel
     * collapsed with an up-to-date footer.
     */
    private void allMediaRemoved() {
        llAddNewFile.setVisibility(View.VISIBLE);

        if (arraylistPlayback != null) {
            // Each removal goes through the normal remove action, so cache and progress are saved.
            // Removing the last screen re-enters this method once with an empty list.
            for (int i = arraylistPlayback.size() - 1; i >= 0; i--)
                mediaClickAction(i, Constants.ACTION_REMOVE_SCREEN);

            arraylistPlayback = null;
        }

        adapterPlayback = null;
        arraylistQueue = null;

        recyclerView.setAdapter(null);

        hideMassActions();

        notificationsManager.hideControls();
        focusedItemPosition = -1;
        focusedItemAction = -1;

        // An already collapsed panel fires no collapse callback, so the footer is refreshed
        // directly. Otherwise, collapsing triggers onPanelCollapsed, which refreshes it.
        if (isPanelCollapsed())
            updateFooter();
        else
            collapseSlidingPanel();
    }

    /**
     * Applies a checkbox action to each file row that has a bound holder; rows without one are
     * skipped.
     */
    private void massFilesActions(int action) {
        if (!isArraylistFilesNull()) {
            for (int i = arraylistFiles.size() - 1; i >= 0; i--) {
                AdapterFileList.ViewHolder holder = getHolderFiles(i);

                if (holder != null) {
                    switch (action) {
                        case Constants.MASS_ACTION_CHECK_SHOW:
                            holder.showCheckFile();
                            break;
                        case Constants.MASS_ACTION_CHECK_HIDE:
                            holder.hideCheckFile();
                            break;
                        case Constants.MASS_ACTION_CHECK:
                            holder.checkFile();
                            break;
                        case Constants.MASS_ACTION_UNCHECK:
                            holder.uncheckFile();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies one action to every screen that has a bound holder, from last to first. Remove is
     * handled as a whole by allMediaRemoved. Toggle actions read the mass toggle to choose a
     * direction, then flip it once after the loop.
     */
    private void massMediaAction(int action) {
        if (!isArraylistPlaybackNull()) {
            if (action == Constants.MASS_ACTION_REMOVE) {
                allMediaRemoved();
            } else {
                for (int i = arraylistPlayback.size() - 1; i >= 0; i--) {
                    AdapterPlayback.MediaHolder holder = getHolder(i);
                    if (holder != null) {
                        ObjectPlayback item = arraylistPlayback.get(i);

                        switch (action) {
                            // With maPlayPause at 0 every screen pauses; at 1 every screen starts.
                            case Constants.MASS_ACTION_PLAY_PAUSE:
                                if (maPlayPause == 0)
                                    holder.pausePlayer();
                                else
                                    holder.startPlayer();

                                break;
                            case Constants.MASS_ACTION_PAUSE:
                                holder.pausePlayer();
                                break;
                            case Constants.MASS_ACTION_RESUME:
                                holder.startPlayer();
                                break;
                            case Constants.MASS_ACTION_STOP:
                                holder.destroyPlayer(item);
                                break;
                            // Only screens not already in the target state are changed, so a mixed
                            // set of muted and unmuted screens ends up uniform.
                            case Constants.MASS_ACTION_MUTE_UNMUTE:
                                boolean isMuted = item.getAudioManager().isMuted();

                                if (maMuteUnmute == 0) {
                                    if (!isMuted)
                                        mediaClickAction(i, Constants.ACTION_MEDIA_CONTROL_VOLUME_MUTE);
                                } else {
                                    if (isMuted)
                                        mediaClickAction(i, Constants.ACTION_MEDIA_CONTROL_VOLUME_UNMUTE);
                                }

                                break;
                            // Locking follows the same rule as muting: only screens not already in
                            // the target state change.
                            case Constants.MASS_ACTION_LOCK_UNLOCK:
                                boolean isLocked = item.isLocked();

                                if (maLockUnlock == 0) {
                                    if (!isLocked)
                                        mediaClickAction(i, Constants.ACTION_MEDIA_CONTROL_LOCK);
                                } else {
                                    if (isLocked)
                                        mediaClickAction(i, Constants.ACTION_MEDIA_CONTROL_UNLOCK);
                                }

                                break;
                            // On network loss, web screens stop caching and their cache icon is
                            // turned off.
                            case Constants.ACTION_MEDIA_CACHE_STOP:
                                if (item.getFile().isFromWeb()) {
                                    holder.cacheStop();
                                    holder.setIconCache(false);
                                }

                                break;
                        }
                    }
                }

                // The toggles and their icons flip once per press after the loop, however many
                // holders were found, and each icon shows the next action.
                switch (action) {
                    case Constants.MASS_ACTION_LOCK_UNLOCK:
                        if (maLockUnlock == 0) {
                            maLockUnlock = 1;
                            bLockUnlockAll.setImageResource(R.drawable.ic_lock);
                        } else {
                            maLockUnlock = 0;
                            bLockUnlockAll.setImageResource(R.drawable.ic_lock_all);
                        }

                        break;
                    case Constants.MASS_ACTION_MUTE_UNMUTE:
                        if (maMuteUnmute == 0) {
                            maMuteUnmute = 1;
                            bMuteUnmuteAll.setImageResource(R.drawable.ic_unmute_all);
                        } else {
                            maMuteUnmute = 0;
                            bMuteUnmuteAll.setImageResource(R.drawable.ic_mute_all);
                        }

                        break;
                    case Constants.MASS_ACTION_PLAY_PAUSE:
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
        massMediaAction(Constants.MASS_ACTION_PAUSE);
    }

    private void resumeAllMedia() {
        massMediaAction(Constants.MASS_ACTION_RESUME);
    }

    /**
     * Without confirmation, as used in onDestroy, all screens go at once; otherwise a dialog asks
     * first.
     */
    private void removeAllMedia(boolean withConfirmation) {
        if (!withConfirmation)
            massMediaAction(Constants.MASS_ACTION_REMOVE);
        else {
            alertDialogManager.setMessage(R.string.q_screens_remove_all);
            alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    massMediaAction(Constants.MASS_ACTION_REMOVE);
                    alertDialogManager.dismiss();
                }
            });
            alertDialogManager.show();
        }
    }

    /**
     * Offers five actions for the checked files. The list of actions is built in the task's exec
     * step, and afterExec hides the progress bar and attaches the adapter.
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
                arr.add(new ObjectFileProperties(R.string.action_play, Constants.ACTION_MEDIA_ADD));
                arr.add(new ObjectFileProperties(R.string.action_fav, Constants.ACTION_FILES_FAV_ADD));
                arr.add(new ObjectFileProperties(R.string.action_blacklist, Constants.ACTION_FILES_BLACKLIST_ADD));
                arr.add(new ObjectFileProperties(R.string.action_delete, Constants.ACTION_FILES_DELETE));
                arr.add(new ObjectFileProperties(R.string.action_share_files, Constants.ACTION_FILES_SHARE));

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
                        if (position >= 0) {
                            ObjectFileProperties item = arr.get(position);
                            final ArrayList<ObjectFile> files = new ArrayList<>();

                            // The checked files are read when an action is tapped, not when the
                            // dialog opens.
                            for (ObjectFile file : arraylistFiles) {
                                if (file.isChecked())
                                    files.add(file);
                            }

                            // If nothing is checked, the selection is closed and the dialog stays
                            // open.
                            if (files.size() == 0)
                                cancelMultipleSelect();
                            else {
                                switch (item.getAction()) {
                                    case Constants.ACTION_MEDIA_ADD:
                                        // Each checked file goes through loadMedia, so the screen
                                        // limits, blacklist and existence checks apply to each
                                        // file in turn.
                                        for (ObjectFile file : files) {
                                            loadMedia(file);
                                        }

                                        break;
                                    case Constants.ACTION_FILES_FAV_ADD:
                                        for (ObjectFile file : files) {
                                            // Favorites are added one by one; a file that is
                                            // already a favorite is left to the database's own
                                            // handling.
                                            db.addFavorite(file.getPath(), file.getType());
                                        }

                                        break;
                                    case Constants.ACTION_FILES_BLACKLIST_ADD:
                                        alertDialogManager.setMessage(labelsManager.replaceLabelNumber(R.string.q_blacklist_add_multiple, files.size()));
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                for (ObjectFile file : files) {
                                                    // A position of -1 tells blacklistControl there is
                                                    // no row to remove and no message to show; the
                                                    // refresh below redraws the whole list once.
                                                    blacklistControl(file, -1);
                                                }

                                                triggerRefreshMediaFiles();
                                                alertDialogManager.dismiss();
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case Constants.ACTION_FILES_DELETE:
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
                                    case Constants.ACTION_FILES_SHARE:
                                        shareFiles(files);
                                        break;
                                }

                                // The selection closes after any action. Actions that confirm
                                // first act later on the files captured above.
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

    private boolean isArraylistPlaybackNull() {
        // True for both a null list and an empty one.
        return (arraylistPlayback == null || arraylistPlayback.size() == 0);
    }

    private boolean isArraylistFilesNull() {
        return (arraylistFiles == null || arraylistFiles.size() == 0);
    }

    private void showMultipleSelect() {
        // While a load fills the list in the background there is no adapter yet.
        if (!isArraylistFilesNull() && adapterFiles != null) {
            // The count starts at 0; the checkbox callback in setFilesAdapter updates it as rows
            // are checked.
            countMultipleSelect(0);
            isSelectingMultiple = true;
            cvMultipleSelect.setVisibility(View.VISIBLE);

            // Under folder view the adapter is told it is inside a folder as well, before
            // selection mode is set.
            if (isFolderView) {
                adapterFiles.setInsideFolder(true);
            }

            adapterFiles.setSelectingMultiple(true);
            updateFooter();
            massFilesActions(Constants.MASS_ACTION_CHECK_SHOW);
        }
    }

    private void toggleMultipleSelect() {
        if (!isArraylistFilesNull()) {
            // Any pending replace or queue focus is cancelled first, so a later file tap means
            // selection rather than replace or queue.
            cancelFocusedAction();
            if (isSelectingMultiple) {
                cancelMultipleSelect();
            } else {
                showMultipleSelect();
            }
        }
    }

    /**
     * Ends selection mode: hides the action button and banner, unchecks every file object and
     * hides the row checkboxes. With an empty list it does nothing, so isSelectingMultiple keeps
     * its value.
     */
    private void cancelMultipleSelect() {
        if (!isArraylistFilesNull()) {
            fabMultiple.setVisibility(View.GONE);
            isSelectingMultiple = false;
            cvMultipleSelect.setVisibility((View.GONE));
            updateFooter();

            // The checked state lives on the file objects, so clearing it here also clears any
            // rows not currently bound.
            for (ObjectFile list : arraylistFiles) {
                if (list.isChecked()) {
                    list.setChecked(false);
                }
            }

            if (adapterFiles != null) {
                adapterFiles.setInsideFolder(false);
                adapterFiles.setSelectingMultiple(false);
            }
            massFilesActions(Constants.MASS_ACTION_CHECK_HIDE);
        }
    }

    private void countMultipleSelect(int count) {
        // The label text is built from a resource with the number substituted.
        tvMultipleSelect.setText(labelsManager.replaceLabelNumber(R.string.label_files_selected, count));
    }

    private void resetFiles(int mediaTypeToLoad) {
        // The adapter is detached before the lists are replaced, so the view does not read the old
        // list while a new one is being filled.
        recyclerViewFiles.setAdapter(null);

        currentMediaTypeLoaded = mediaTypeToLoad;
        resetFilesVars();
    }

    private void resetFilesVars() {
        insideFolder = false;
        isFolderListing = false;
        // New list objects are created instead of clearing the old ones, so an old adapter keeps
        // its own list unchanged.
        arraylistFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        fabMultiple.setVisibility(View.GONE);
        isSelectingMultiple = false;
    }

    /**
     * Re-lists the focused folder when a folder listing is shown.
     * Returns whether the folder was listed again.
     */
    private boolean relistFocusedFolder() {
        boolean isRelisted = false;

        Res.logger("focusedFolderPosition in refresh " + focusedFolderPosition);

        // Re-listing needs a folder listing on screen, a folder that was opened and at least one
        // row.
        if (isFolderListing &&
                focusedFolderPosition != -1 &&
                arraylistFiles != null && arraylistFiles.size() > 0) {

            // The path is the folder of the listing's first row (the folder itself, or after a
            // search in it a file found there), read before listFolder runs; focusedFolderPosition
            // indexed the folder list, which the listing has replaced.
            String path = FileManager.getFolderPath(((ObjectFile) fileList.get(0)).getPath());
            isRelisted = true;
            listFolder(path);
            // The back row that listFolder adds is left out of the count; for example, 6 rows give
            // a count of 5.
            countFilesFound(arraylistFiles.size() - 1);
            cancelMultipleSelect();
        }

        return isRelisted;
    }

    /**
     * Reloads a whole tab. It resets the lists, then in a background step reads the cursor,
     * favorites and deep search, filters, sorts and inserts ads; afterExec then shows the adapter
     * or an empty-state label. The list is not filled until afterExec, which is why several
     * methods test for a null adapter.
     */
    private void loadMediaFromDevice(final int type) {
        adsStopLoading = true;
        tvNoFiles.setVisibility(View.GONE);

        resetFiles(type);

        // With image loading off in settings, images are not scanned. The list stays empty after
        // the reset and only a hint toast shows.
        if (type == Constants.FILE_TYPE_IMAGE && !settingsManager.getGalleryLoadImages()) {
            simpleAlertersManager.showToast(labelsManager.getLabelFromRes(R.string.info_unlock_images_scan));
        } else {

            fileManager.setShowSmallFiles(settingsManager.getShowSmallFiles());

            swipeRefreshLayout.setRefreshing(true);

            AsyncTaskManager task = new AsyncTaskManager(true);
            task.setInterface(new Interfaces.AsyncInterface() {
                @Override
                public void beforeExec() {
                    adapterFiles = null;

                    // The deep search lists are created before the scan so deepSearch has
                    // somewhere to put its matches.
                    if (isDeepSearch) {
                        deepSearchResults = new ArrayList<>();
                        deepSearchResultsAppend = new ArrayList<>();
                    }
                }

                @Override
                public String exec(String... param) {

                    // Initialize cursor using the data type
                    fileManager.initCursor(type);
                    Cursor cursor = fileManager.getCursor();

                    if (cursor == null) {
                        Res.logger("cursor is null for " + type);
                    } else {
                        // Folder view applies to every type but favorites. It forces list display
                        // and turns each existing file row into a count on its folder's row.
                        if (type != Constants.FILE_TYPE_FAV && settingsManager.getGalleryEnableFolderView()) {
                            currentDisplayType = Constants.DISPLAY_TYPE_LIST;
                            String fullPath;

                            while (cursor.moveToNext()) {

                                fullPath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
                                String path = FileManager.getFolderPath(fullPath);

                                if (path != null) {
                                    if (!new File(fullPath).exists()) {
                                        continue;
                                    }
                                    appendFolder(fullPath, type);
                                    // Deep search also walks from each folder, but its matches are
                                    // not merged into the folder rows in this branch.
                                    deepSearch(path);
                                }
                            }

                        } else {
                            currentDisplayType = settingsManager.getGeneralDisplayType();

                            if (type == Constants.FILE_TYPE_FAV) {
                                // Favorites come from the database. A missing local file also
                                // loses its favorite and blacklist rows, and a blacklisted one is
                                // hidden. Web favorites are kept without any file checks.
                                List<ObjectFavorite> favorites = db.getFavorites();

                                for (ObjectFavorite favorite : favorites) {

                                    String path = favorite.getFile().getPath();
                                    int mediaType = favorite.getFile().getType();
                                    ObjectFile obj = new ObjectFile(path, mediaType);

                                    if (!favorite.getFile().isFromWeb()) {
                                        File file = new File(path);

                                        if (!file.exists()) {
                                            removeOnNotFound(path, mediaType);
                                            continue;
                                        }

                                        if (inBlacklist(path, mediaType)) {
                                            continue;
                                        }

                                        obj.setModified(file.lastModified());

                                        // Audio favorites get album art looked up by path, since
                                        // there is no cursor row to read it from.
                                        if (mediaType == Constants.FILE_TYPE_AUDIO) {
                                            obj.setAlbumArt(
                                                    DatabaseHandler.getAlbumArt(
                                                            getApplicationContext(), path
                                                    )
                                            );
                                        }

                                        // The duration is loaded separately for favorites, again
                                        // because no cursor row supplies it.
                                        DatabaseHandler.loadDuration(getApplicationContext(), obj);
                                    }

                                    arraylistFiles.add(obj);
                                }
                            } else {
                                while (cursor.moveToNext()) {
                                    appendFile(cursor, type, Constants.APPEND_TO_FILES);
                                }

                                boolean showSmallFiles = settingsManager.getShowSmallFiles();

                                // Deep Search on Root Storages
                                deepSearch(Constants.ROOT_EXTERNAL_DIRECTORY);

                                if (isDeepSearch && deepSearchResults != null && deepSearchResults.size() > 0) {

                                    boolean fileExists;

                                    for (ObjectFile f : deepSearchResults) {
                                        String deepSearchPath = f.getPath();
                                        File deepSearchFile = new File(deepSearchPath);

                                        if (!deepSearchFile.exists()) {
                                            continue;
                                        }

                                        fileExists = false;

                                        // A match already found through the cursor is skipped;
                                        // paths are compared exactly.
                                        for (ObjectFile o : arraylistFiles) {
                                            if (o.getPath().equals(deepSearchPath)) {
                                                fileExists = true;
                                                break;
                                            }
                                        }

                                        if (fileExists != true) {
                                            Res.logger("hidden file " + f.getPath());

                                            // Folders and blacklisted paths found by deep search
                                            // are never added.
                                            if (f.isFolder() || inBlacklist(deepSearchPath, type)) {
                                                continue;
                                            }

                                            ObjectFile obj = new ObjectFile(deepSearchPath, type);

                                            // Duration and album art are read only if the file
                                            // manager loads them for the list. If the retriever
                                            // fails, for example on a missing duration, the file
                                            // keeps its defaults and is still listed.
                                            if (fileManager.getLoadDuration() || fileManager.getLoadAlbumArt()) {
                                                try {
                                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                                    metaRetriever.setDataSource(getApplicationContext(), Uri.fromFile(deepSearchFile));

                                                    if (fileManager.getLoadDuration()) {
                                                        obj.setDuration(Integer.parseInt(
                                                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                                        ));
                                                    }

                                                    if (fileManager.getLoadAlbumArt()) {
                                                        obj.setAlbumArt(
                                                                DatabaseHandler.getAlbumArt(getApplicationContext(), deepSearchPath)
                                                        );
                                                    }

                                                    metaRetriever.release();
                                                } catch (RuntimeException | IOException ex) {
                                                    Res.logger("RuntimeException retriever of data: " + deepSearchPath);
                                                }
                                            }

                                            // The mark lets the properties dialog show that the
                                            // file came from deep search.
                                            obj.setFromDeepSearch();
                                            obj.setModified(deepSearchFile.lastModified());

                                            deepSearchResultsAppend.add(obj);
                                        }
                                    }

                                    if (deepSearchResultsAppend.size() > 0) {
                                        arraylistFiles.addAll(deepSearchResultsAppend);
                                    }
                                }

                                // With deep search on and small files hidden, every file shorter
                                // than SMALL_FILE_DURATION is dropped after the merge, including
                                // files from the cursor. Images are exempt.
                                if (isDeepSearch && !showSmallFiles && type != Constants.FILE_TYPE_IMAGE) {

                                    List<ObjectFile> filesToRemove = new ArrayList<>();

                                    for (ObjectFile f : arraylistFiles) {
                                        if (f.getDuration() < FileManager.SMALL_FILE_DURATION) {
                                            filesToRemove.add(f);
                                        }
                                    }

                                    arraylistFiles.removeAll(filesToRemove);
                                }
                            }

                            // Stored per-file vars, which hold the progress, are attached to audio
                            // and video files when progress is remembered, so loadMedia can resume
                            // without another database read.
                            if (settingsManager.getPlaybackRememberProgress() &&
                                    (type == Constants.FILE_TYPE_AUDIO || type == Constants.FILE_TYPE_VIDEO)) {

                                for (ObjectFile file :
                                        arraylistFiles) {
                                    String fileVar = db.getFileVar(file.getPath(), file.getType());

                                    if (fileVar != null) {
                                        file.setVars(fileVar);
                                    }
                                }

                            }
                        }

                        // The cursor is closed only in this branch; a null cursor leaves the lists
                        // empty.
                        cursor.close();
                        sortFiles(settingsManager.getSettingsSortBy());

                        // Copy the files into the displayed list
                        fileList = new ArrayList<>();
                        fileList.addAll(arraylistFiles);

                        // Favorites never get ad rows.
                        if (type != Constants.FILE_TYPE_FAV) {
                            // Ads
                            adsPopulate();
                        }

                        // The clone is taken after sorting and ad insertion but from
                        // arraylistFiles, so searches keep the sort order and never see ads.
                        arraylistFilesClone = new ArrayList<>();
                        arraylistFilesClone.addAll(arraylistFiles);
                    }

                    return null;
                }

                @Override
                public void afterExec(String result) {
                    // The menu is rebuilt so its display-type icon and visibility match the type
                    // and layout just loaded.
                    invalidateOptionsMenu();
                    swipeRefreshLayout.setRefreshing(false);

                    // Ads
                    adsBannerListener();

                    // Count of results found
                    int totalResults = arraylistFiles.size();

                    // The badge always shows the new count, zero included.
                    countFilesFound(totalResults);

                    if (totalResults > 0) {
                        setFilesAdapter();
                    } else {
                        // Favorites and any other type start from the video label and icon;
                        // favorites switch to their own below.
                        int labelResource = R.string.label_media_video;
                        int drawableIcon = R.drawable.large_video;

                        switch (type) {
                            case Constants.FILE_TYPE_AUDIO:
                                labelResource = R.string.label_media_audio;
                                drawableIcon = R.drawable.large_audio;
                                break;
                            case Constants.FILE_TYPE_IMAGE:
                                labelResource = R.string.label_media_image;
                                drawableIcon = R.drawable.large_image;
                                break;
                        }

                        // Display informative label
                        tvNoFiles.setVisibility(View.VISIBLE);

                        if (type == Constants.FILE_TYPE_FAV) {
                            if (adapterFiles != null) {
                                adapterFiles.notifyDataSetChanged();
                            }

                            setErrorIcon(R.drawable.large_fav);
                            tvNoFiles.setText(labelsManager.getLabelFromRes(R.string.err_no_favorites));
                        } else {
                            setErrorIcon(drawableIcon);
                            tvNoFiles.setText(labelsManager.replaceLabel(
                                    R.string.err_files_found,
                                    labelsManager.getLabelFromRes(labelResource).toUpperCase()
                            ));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a new file adapter over fileList and wires its row taps, row actions and checkboxes
     * to this activity. Each call replaces the previous adapter.
     */
    private void setFilesAdapter() {
        adapterFiles = new AdapterFileList(getApplicationContext(), fileList, currentDisplayType);
        adapterFiles.setFonts(getFontRegular(), getFontLight());
        adapterFiles.setGeneralInterface(new Interfaces.GeneralInterface() {
            @Override
            public void onClick(int i) {
                if (i >= 0) {
                    ObjectFile file = (ObjectFile) fileList.get(i);

                    // Row 0 inside a folder is the back entry; tapping it reloads the type's full
                    // listing.
                    if (i == 0 && insideFolder) {
                        // Clear selection if is selecting
                        if (isSelectingMultiple) {
                            cancelMultipleSelect();
                        }

                        loadMediaFromDevice(file.getType());
                    } else {

                        // In selection mode a tap toggles the row's checkbox instead of opening
                        // the file.
                        if (isSelectingMultiple) {
                            AdapterFileList.ViewHolder holder = getHolderFiles(i);
                            holder.triggerCheck(i, holder.isChecked());
                        } else if (file.isFolder()) {

                            // A folder marked to go back on action is the back row of a listing.
                            if (file.goBackOnAction()) {
                                // Clear selection if is selecting
                                if (isSelectingMultiple) {
                                    cancelMultipleSelect();
                                }

                                loadMediaFromDevice(file.getType());
                            } else {
                                // This position is what relistFocusedFolder uses on refresh to list
                                // the same folder again.
                                focusedFolderPosition = i;
                                Res.logger("focusedFolderPosition in onClick " + focusedFolderPosition);

                                listFolder(file.getPath());
                                // The badge shows the folder's stored total before the listing,
                                // which may differ once blacklisted files are filtered out.
                                countFilesFound(file.getTotalFiles());

                                insideFolder = true;
                                invalidateOptionsMenu();
                            }

                        } else {
                            loadMedia(file);
                        }
                    }
                }
            }

            @Override
            public void onClickAction(int i, int action) {
                // Action 250 is routed to displayView case 20, the rewarded video request; any
                // other action applies to the file in that row.
                if (action == 250) {
                    displayView(20);
                } else {
                    ObjectFile file = (ObjectFile) fileList.get(i);

                    // Log actions on folders
                    if (file.isFolder()) {
                        Res.logger("folder click action " + action);
                    }

                    mediaFilesClickAction(i, action);
                }
            }
        });

        // The incoming isChecked is the state before the tap, so the row is inverted here. The
        // row's resulting state is then copied onto its file object.
        adapterFiles.setCheckboxInterface(new Interfaces.CheckboxInterface() {
            @Override
            public void onChecked(int position, boolean isChecked) {

                if (position >= 0) {
                    AdapterFileList.ViewHolder h = getHolderFiles(position);

                    if (isChecked) {
                        h.uncheckFile();
                    } else {
                        h.checkFile();
                    }

                    ((ObjectFile) fileList.get(position)).setChecked(h.isChecked());

                    // The count covers all files, so visibility follows the total: any checked
                    // file shows the action button and hides the mass controls, and none checked
                    // does the opposite.
                    int countChecked = 0;
                    int vizFab = View.GONE;
                    int vizMass = View.VISIBLE;

                    for (ObjectFile o : arraylistFiles) {
                        if (o.isChecked()) {
                            countChecked++;
                            vizFab = View.VISIBLE;
                            vizMass = View.GONE;
                        }
                    }

                    // The mass controls are shown again only when they are enabled in settings.
                    if (settingsManager.getMassControlsEnable()) {
                        llMassActions.setVisibility(vizMass);
                    }

                    fabMultiple.setVisibility(vizFab);
                    countMultipleSelect(countChecked);
                }
            }
        });

        // The layout manager is set with each new adapter, so a display-type change takes effect.
        setLayoutManagerFiles();
        recyclerViewFiles.setAdapter(adapterFiles);
    }

    /**
     * Builds folder rows for folder view: one row per distinct parent folder, each counting its
     * existing files that are not blacklisted. For example, two files in the same folder give one
     * row with a total of 2. A blacklisted folder gets no row.
     */
    private void appendFolder(String fullPath, int type) {
        String path = FileManager.getFolderPath(fullPath);

        if (path != null && !inBlacklist(path, Constants.FILE_TYPE_FOLDER)) {
            // Check if folder exists
            if (arraylistFiles != null) {
                boolean fileExists = false;

                for (ObjectFile o : arraylistFiles) {
                    if (o.isFolder() && o.getPath().equals(path)) {
                        fileExists = true;
                        break;
                    }
                }

                if (!fileExists) {
                    ObjectFile file = new ObjectFile(path, type);
                    file.setIsFolder();
                    file.setModified(new File(path).lastModified());

                    arraylistFiles.add(file);
                }

                // The count is raised on the matching row whether that row was just made or
                // already existed.
                for (ObjectFile o : arraylistFiles) {
                    if (o.isFolder() && o.getPath().equals(path)) {
                        // Skip count if it's in blacklist
                        if (!inBlacklist(fullPath, type) && new File(fullPath).exists()) {
                            o.setTotalFiles(o.getTotalFiles() + 1);
                        }
                    }
                }
            } else {
                ObjectFile file = new ObjectFile(path, type);
                file.setIsFolder();
                file.setModified(new File(path).lastModified());

                arraylistFiles.add(file);
            }
        }
    }

    /**
     * Blacklist filtering is a paid feature here: without the feature unlock it always reports
     * false, so nothing is hidden.
     */
    private boolean inBlacklist(String path, int type) {
        boolean isBlacklisted = false;

        if (billingManager.hasMinToEnableFeatures()) {
            isBlacklisted = db.inBlacklist(path, type);
        }

        return isBlacklisted;
    }

    /**
     * Appends the file at the cursor position to the files list (0) or to the clone list (1).
     */
    private void appendFile(Cursor cursor, int type, int addTo) {
        // A row whose file no longer exists is not listed, and its favorite and blacklist rows are
        // deleted. Both the file and its parent folder are checked against the blacklist.
        String fullPath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
        File file = new File(fullPath);

        if (!file.exists()) {
            removeOnNotFound(fullPath, type);
        } else {
            String path = FileManager.getFolderPath(fullPath);

            // Skip append if it's in blacklist
            if (!inBlacklist(fullPath, type) && !inBlacklist(path, Constants.FILE_TYPE_FOLDER)) {
                ObjectFile obj = new ObjectFile(fullPath, type);
                obj.setModified(file.lastModified());

                // The duration and album art come straight from the cursor row, and only when the
                // file manager is set to load them.
                if (fileManager.getLoadDuration()) {
                    obj.setDuration(cursor.getInt(cursor.getColumnIndex(fileManager.getColDuration())));
                }

                if (fileManager.getLoadAlbumArt()) {
                    obj.setAlbumArt(DatabaseHandler.getAlbumArt(cursor));
                }

                // Any other addTo value adds nothing.
                switch (addTo) {
                    case Constants.APPEND_TO_FILES:
                        arraylistFiles.add(obj);
                        break;
                    case Constants.APPEND_TO_FILES_CLONE:
                        arraylistFilesClone.add(obj);
                        break;
                }
            }
        }
    }

	/**
	 * Lists one folder's files. It re-initialises the cursor for the current type under that path,
	 * puts a back row first, keeps only rows whose parent is exactly that path, then sorts,
	 * inserts ads and attaches a new adapter. Unlike loadMediaFromDevice, it runs entirely on the
	 * calling thread.
	 */
	private void listFolder (String path) {
		swipeRefreshLayout.setRefreshing(false);
		// resetFiles clears isFolderListing, so it is set again right after.
		resetFiles(currentMediaTypeLoaded);
		isFolderListing = true;
		fileManager.setPath(path);
		fileManager.initCursor(currentMediaTypeLoaded);
		Cursor cursor = fileManager.getCursor();
		if (cursor == null) {
			Res.logger("cursor is null for listFolder " + path);
		} else {
			ObjectFile root = new ObjectFile(path, currentMediaTypeLoaded);
			root.setIsFolder();
			root.setGoBackOnAction();
			arraylistFiles.add(root);
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
				// Only direct children are kept; a file in a subfolder has a different parent path
				// and is skipped.
				if (path.equals(FileManager.getFolderPath(filePath))) {
					appendFile(cursor, currentMediaTypeLoaded, Constants.APPEND_TO_FILES);
				}
			}
			sortFiles(settingsManager.getSettingsSortBy());
			fileList.clear();
			fileList.addAll(arraylistFiles);
			adsPopulate();
			// Banner listeners are attached here only in list display, since no background step
			// will attach them later.
			if (currentDisplayType == Constants.DISPLAY_TYPE_LIST) {
				adsBannerListener();
			}
			setFilesAdapter();
		}
	}

	private void setErrorIcon (int drawable) {
		tvNoFiles.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawable), null, null);
	}

	private void setSlidingPanelState (SlidingUpPanelLayout.PanelState state) {
		slidingUpPanelLayout.setPanelState(state);
	}

	private void expandSlidingPanel () {
		setSlidingPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	private void collapseSlidingPanel () {
		setSlidingPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}

	/**
	 * Writes the count into the selected tab's badge; a tab without the custom view is skipped.
	 */
	private void countFilesFound (int value) {
		try {
			TabLayout.Tab t = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
			if (t != null && t.getCustomView() != null) {
				View v = t.getCustomView();
				if (v.findViewById(R.id.tvDetails) != null) {
					final TextView tv = (TextView) v.findViewById(R.id.tvDetails);
					tv.setText(String.valueOf(value));
				}
			}
		} catch (NullPointerException e) {
			Res.logger("set badge npe " + e.toString());
		}
	}

	/**
	 * Footer text priority: the screen count when any screen is open, else the multiple-selection
	 * hint, else the default. The mass controls follow whether any screen exists, and the
	 * append-link button is hidden when none does.
	 */
	private void updateFooter () {
		String footer = labelsManager.getLabelFromRes(R.string.label_panel_playback);
		if (isSelectingMultiple) {
			footer = labelsManager.getLabelFromRes(R.string.label_panel_playback_multiple);
		}
		if (arraylistPlayback != null && arraylistPlayback.size() > 0) {
			footer = labelsManager.replaceLabelNumber(R.string.label_playback_info, arraylistPlayback.size());
			showMassActions();
		} else {
			hideMassActions();
			bAppendURL.setVisibility(View.GONE);
		}
		tvPanelFooter.setText(footer);
	}

	private void showMassActions () {
		if (settingsManager.getMassControlsEnable()) {
			llMassActions.setVisibility(View.VISIBLE);
		}
	}

	private void hideMassActions () {
		llMassActions.setVisibility(View.GONE);
	}

	/**
	 * The single entry point for playing a file, from the list, history, another app, a link check
	 * or the queue picker. It either adds a new screen or, while a screen is focused, replaces
	 * that screen's file or queues the file on it.
	 */
	private void loadMedia (final ObjectFile objectFile) {
		// without the required purchase, at most 4 screens can be open
		if (focusedItemPosition == -1 && arraylistPlayback != null && !billingManager.hasMinToEnableFeatures() && arraylistPlayback.size() + 1 > 4) {
			simpleAlertersManager.showSnack(R.string.info_screens_limit_reached);
		} else {
			// The user-set limit is checked only when screens already exist, so the first screen
			// always opens even if maxScreens is below 1. Both limits are for a new screen only,
			// not for a replace (55) or a queue (70) on the focused one.
			if (focusedItemPosition == -1 && settingsManager.getPlaybackScreensLimit()) {
				if (arraylistPlayback != null) {
					int size = arraylistPlayback.size();
					if (size > 0) {
						if (size + 1 > maxScreens) {
							simpleAlertersManager.showSnack(R.string.info_screens_limit_reached);
							return;
						}
					}
				}
			}
			Res.hideSoftKeyboard(ActivityMain.this);
			String path = objectFile.getPath();
			int type = objectFile.getType();
			boolean isFromWeb = objectFile.isFromWeb();
			// Local files must be playable: not blacklisted, existing (a missing one also loses
			// its favorite and blacklist rows), not a folder and of a known type. Web files skip
			// all these checks.
			if (!isFromWeb) {
				if (inBlacklist(path, type)) {
					simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_blacklist_in, path));
					return;
				}
				File f = new File(path);
				if (!f.exists()) {
					removeOnNotFound(path, type);
					simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_file_not_exist, path));
					return;
				}
				if (f.isDirectory()) {
					return;
				}
				if (type == -1) {
					simpleAlertersManager.showToast(R.string.err_file_invalid_ext);
					return;
				}
			}
			if (arraylistPlayback == null) {
				llAddNewFile.setVisibility(View.GONE);
				arraylistPlayback = new ArrayList<>();
			}
			// A screen that already holds the list's file keeps it; this one gets its own copy, so
			// the screen number set below does not renumber the other screen.
			for (ObjectPlayback held : arraylistPlayback) {
				if (held.getFile() == objectFile) {
					loadMedia(objectFile.copy());
					return;
				}
			}
			if (focusedItemPosition == -1) {
				final ObjectPlayback p = new ObjectPlayback();
				// A new screen takes the last screen's number plus one, not the list size, so
				// numbers stay unique after removals; for example, screens 0, 1 and 3 lead to 4.
				int screenNumber = 0;
				if (arraylistPlayback != null && arraylistPlayback.size() > 0) {
					screenNumber = arraylistPlayback.get(arraylistPlayback.size() - 1).getFile().getScreenNumber() + 1;
				}
				objectFile.setScreenNumber(screenNumber);
				p.setFile(objectFile);
				// Remembered progress comes from the file's loaded vars, or from the database when
				// the file has none.
				if (settingsManager.getPlaybackRememberProgress()) {
					try {
						JSONObject j = objectFile.getVars();
						if (j != null) {
							if (j.has("progress")) {
								p.setProgress(j.getInt("progress"));
							}
						} else {
							setProgressFromDB(p);
						}
					} catch (JSONException e) {
						Res.logger("decode file vars ex " + e.toString());
					}
				}
				// Each screen starts muted or not, and at the volume, that the playback settings
				// give.
				p.setAudioManager(settingsManager.getPlaybackPlayMuted());
				p.getAudioManager().setVolume(settingsManager.getPlaybackVolume());
				arraylistPlayback.add(p);
				if (isFromWeb) {
					// history type for web media
					type = Constants.FILE_TYPE_WEB_URL;
				}
				addHistory(path, type);
				// After the first screen the adapter already exists and only the new row is
				// inserted. The first screen creates the adapter and its callbacks instead.
				if (adapterPlayback != null) {
					adapterPlayback.notifyItemInserted(arraylistPlayback.size() - 1);
					expandSlidingPanel();
					showMassActions();
					showNotificationControls();
				} else {
					showMassActions();
					adapterPlayback = new AdapterPlayback(getApplicationContext(), arraylistPlayback);
					adapterPlayback.setFonts(getFontBold(), getFontLight());
					adapterPlayback.setSettingsManager(settingsManager);
					adapterPlayback.setSimpleAlertersManager(simpleAlertersManager);
					adapterPlayback.setGeneralInterface(new Interfaces.GeneralInterface() {
						public void onClick (int position) {

						}

						public void onClickAction (int position, int action) {
							mediaClickAction(position, action);
						}
					});
					adapterPlayback.setCacheInterface(new Interfaces.CacheInterface() {
						@Override
						public void onCacheAvailable (int position, String cacheName, int cacheProgress) {
							cacheControl(position, cacheName, cacheProgress);
						}
					});
					recyclerView.setAdapter(adapterPlayback);
					expandSlidingPanel();
					showNotificationControls();
				}
			} else {
				if (arraylistPlayback.get(focusedItemPosition) == null) {
					Res.logger("focusedItemPosition was not found in arraylist " + focusedItemPosition);
					return;
				}
				// Replace and queue give the new file the focused screen's number, which is how
				// its queue and position are found later.
				int screenNumber = arraylistPlayback.get(focusedItemPosition).getFile().getScreenNumber();
				objectFile.setScreenNumber(screenNumber);
				switch (focusedItemAction) {
					case Constants.ACTION_MEDIA_ADD:
						// replace the file playing in the focused screen
						if (path.equalsIgnoreCase(arraylistPlayback.get(focusedItemPosition).getFile().getPath())) {
							simpleAlertersManager.showToast(R.string.err_file_add_same);
						} else {
							// Replacing the file also discards the screen's queue.
							playInCurrentScreen(objectFile);
							clearQueue(screenNumber);
						}
						break;
					case Constants.ACTION_MEDIA_QUEUE_SELECT:
						// add the file to the focused screen's queue
						addToQueue(objectFile, false);
						break;
				}
			}
		}
	}

	/**
	 * Records the cache progress a screen reports on its file. A completed cache is stored and,
	 * with auto-load on, played from disk right away.
	 */
	private void cacheControl (int position, String cacheName, int cacheProgress) {
		ObjectPlayback p;
		// The position belongs to whichever adapter reported it, so in fullscreen it indexes the
		// fullscreen list.
		if (!isFullscreen) {
			p = arraylistPlayback.get(position);
		} else {
			p = arraylistPlaybackFullscreen.get(position);
		}
		p.getFile().setObjectCache(new ObjectCache(p.getFile().getPath(), cacheName, cacheProgress));
		if (cacheProgress == MediaCacheManager.CACHE_PROGRESS_COMPLETE) {
			// The complete copy's row is what action 132 looks up to play from disk.
			db.updateCache(p.getFile().getPath(), cacheName, cacheProgress);
			if (settingsManager.getNetworkCacheAutoload()) {
				mediaClickAction(position, Constants.ACTION_MEDIA_CACHE_GET_FROM_DISK);
			}
		}
	}

	private void showNotificationControls () {
		// Notification controls show the number of screens, and only while the notification
		// setting is on and at least one screen is open.
		if (isArraylistPlaybackNull()) {
			notificationsManager.hideControls();
		} else {
			if (settingsManager.getMassControlsEnableNotification()) {
				notificationsManager.showControls(arraylistPlayback.size());
			} else {
				notificationsManager.hideControls();
			}
		}
	}

	/**
	 * Reads "progress" from the file's stored vars. With no vars, no key or unreadable JSON the
	 * progress is 0, so the screen starts from the beginning.
	 */
	private void setProgressFromDB (ObjectPlayback p) {
		int progress = 0;
		try {
			String vars = db.getFileVar(p.getFile().getPath(), p.getFile().getType());
			if (vars != null) {
				JSONObject j = new JSONObject(vars);
				if (j.has("progress")) {
					progress = j.getInt("progress");
				}
			}
		} catch (JSONException e) {
			Res.logger("json ex setProgressFromDB " + e.toString());
		}
		p.setProgress(progress);
	}

	/**
	 * Swaps the file of the focused screen in place. History comes first, then the new file and
	 * its remembered progress; then the old player is destroyed and the row rebound.
	 * focusedItemPosition must point at a screen with a bound holder.
	 */
	private void playInCurrentScreen (ObjectFile objectFile) {
		addHistory(objectFile.getPath(), objectFile.getType());
		arraylistPlayback.get(focusedItemPosition).setFile(objectFile);
		if (settingsManager.getPlaybackRememberProgress()) {
			setProgressFromDB(arraylistPlayback.get(focusedItemPosition));
		}
		getHolder(focusedItemPosition).destroyPlayer(arraylistPlayback.get(focusedItemPosition));
		adapterPlayback.notifyItemChanged(focusedItemPosition);
		expandSlidingPanel();
	}

	private void addHistory (String path, int type) {
		// History is written only when the history setting is on; a failed insert is only logged.
		if (settingsManager.getPlaybackEnableHistory()) {
			if (!db.addHistory(path, type)) {
				Res.logger("addHistory cannot be added");
			}
		}
	}

	private void fileItemRemoved (int position) {
		// position indexes fileList, the adapter's list, which may also hold ads.
		arraylistFiles.remove(fileList.remove(position));
		if (adapterFiles != null) {
			adapterFiles.notifyItemRemoved(position);
			//noinspection ConstantConditions
			countFilesFound(arraylistFiles.size());
		}
	}

	/**
	 * Returns true only when the file existed and was deleted; a missing file is logged and
	 * reported as not deleted.
	 */
	private boolean deleteMedia (String path) {
		File f = new File(path);
		if (!f.exists()) {
			Res.logger("file " + f.toString() + " doesn't exist");
		}
		return f.exists() && f.delete();
	}

	/**
	 * Without a window manager or display, the metrics stay at zero and the screen size is stored
	 * as 0 by 0.
	 */
	private void getScreenResolution () {
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = null;
			if (wm != null) {
				display = wm.getDefaultDisplay();
			}
			DisplayMetrics metrics = new DisplayMetrics();
			if (display != null) {
				display.getMetrics(metrics);
			}
			if (deviceScreen == null) {
				deviceScreen = new ObjectDeviceScreen();
			}
			deviceScreen.setWidth(metrics.widthPixels);
			deviceScreen.setHeight(metrics.heightPixels);
			deviceScreen.setOrientation(getResources().getConfiguration().orientation);
			Res.logger("screen resolution " + deviceScreen.getWidth() + "x" + deviceScreen.getHeight() + " @ orientation = " + deviceScreen.getOrientation());
		} catch (NullPointerException e) {
			Res.logger("get screen resolution ex " + e.toString());
		}
	}

	/**
	 * Only local files that exist get a properties dialog; a web link or a missing path does
	 * nothing.
	 */
	private void dialogProperties (final ObjectFile file) {
		final File f = new File(file.getPath());
		if (f.exists()) {
			final String path = file.getPath();
			final int type = file.getType();
			final Dialog d = Res.getDialogSettingsOptions(this);
			d.setContentView(R.layout.dialog_file_properties);
			final RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
			ImageView ivIcon = (ImageView) d.findViewById(R.id.ivIcon);
			TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
			FloatingActionButton fab = (FloatingActionButton) d.findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view) {
					// The dialog's play button goes through loadMedia like any other choice, so
					// focus and limits still apply.
					loadMedia(file);
					d.dismiss();
				}
			});
			tvTitle.setTypeface(getFontRegular());
			tvTitle.setText(file.getRawName());
			// The header image depends on the type; other types keep the layout's default icon.
			switch (type) {
				case Constants.FILE_TYPE_AUDIO:
					Picasso.with(getApplicationContext()).load(file.getAlbumArt()).resize(Constants.IMG_SIZE_NORMAL, Constants.IMG_SIZE_NORMAL).error(R.drawable.ic_default_album_art).centerCrop().into(ivIcon);
					break;
				case Constants.FILE_TYPE_IMAGE:
					Picasso.with(getApplicationContext()).load(f).resize(Constants.IMG_SIZE_SMALL, Constants.IMG_SIZE_SMALL).placeholder(R.drawable.ic_media_image_unselected).error(R.drawable.large_image).centerCrop().into(ivIcon);
					break;
				case Constants.FILE_TYPE_VIDEO:
					Res.loadVideoThumb(getApplicationContext(), file.getRawName(), ivIcon);
					break;
			}
			final ArrayList<ObjectFileProperties> arr = new ArrayList<>();
			AsyncTaskManager task = new AsyncTaskManager(true);
			task.setInterface(new Interfaces.AsyncInterface() {
				@Override
				public void beforeExec () {

				}

				@Override
				public String exec (String... param) {
					arr.add(new ObjectFileProperties(R.string.prop_path, file.getFolderPath()));
					arr.add(new ObjectFileProperties(R.string.prop_size, Res.formatSize(getApplicationContext(), f.length())));
					arr.add(new ObjectFileProperties(R.string.prop_format, file.getExtension()));
					// Optional rows such as last played, duration and resolution appear only when
					// a value exists.
					String lastPlayed = db.getLastPlayed(path, type);
					if (lastPlayed != null) {
						arr.add(new ObjectFileProperties(R.string.prop_last_played, lastPlayed));
					}
					String duration = file.getDurationFormatted();
					if (duration != null) {
						arr.add(new ObjectFileProperties(R.string.prop_duration, duration));
					}
					String resolution = file.getResolution();
					if (resolution != null) {
						arr.add(new ObjectFileProperties(R.string.prop_resolution, resolution));
					}
					arr.add(new ObjectFileProperties(R.string.prop_modified, file.getModifiedDate()));
					arr.add(new ObjectFileProperties(R.string.prop_in_fav, db.inFavorites(path, type) ? labelsManager.getLabelFromRes(R.string.label_yes) : labelsManager.getLabelFromRes(R.string.label_no)));
					// Screens whose queue holds this path, compared case-insensitively, are listed
					// by their one-based number, each followed by a comma and a space.
					if (arraylistQueue != null) {
						StringBuilder sb = new StringBuilder();
						for (ObjectQueue q : arraylistQueue) {
							ArrayList<ObjectFile> queueArray = q.getFiles();
							if (queueArray != null) {
								for (ObjectFile queuedFile : queueArray) {
									if (queuedFile.getPath().equalsIgnoreCase(path)) {
										sb.append(q.getScreenNumber()+1);
										sb.append(", ");
										break;
									}
								}
							}
						}
						if (sb.toString().length() > 0) {
							arr.add(new ObjectFileProperties(R.string.prop_in_queue, sb.toString()));
						}
					}
					if (isDeepSearch) {
						if (file.isFromDeepSearch()) {
							arr.add(new ObjectFileProperties(R.string.prop_from_deep_search, labelsManager.getLabelFromRes(R.string.label_yes)));
						}
					}
					// Hidden files are flagged by the file system's own hidden test.
					if (f.isHidden()) {
						arr.add(new ObjectFileProperties(R.string.prop_is_hidden, labelsManager.getLabelFromRes(R.string.label_yes)));
					}
					return null;
				}

				@Override
				public void afterExec (String result) {
					d.findViewById(R.id.pbLoading).setVisibility(View.GONE);
					AdapterFileProperties adapterFileProperties = new AdapterFileProperties(getApplicationContext(), arr);
					adapterFileProperties.setFonts(getFontRegular(), getFontBold());
					recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
					recyclerView.setAdapter(adapterFileProperties);
					recyclerView.setNestedScrollingEnabled(false);
				}
			});
			d.show();
		}
	}

	/**
	 * A web file keeps its link; a local path becomes a content: link of the app's FileProvider,
	 * which the receiving app is let read.
	 */
	private Uri shareUri (String path) {
		Uri uri = Uri.parse(path);
		return uri.getScheme() != null ? uri : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
	}

	private void shareFile (ObjectFile objectFile) {
		// A single file goes as one stream, and many files as a list of streams; both use a
		// chooser titled with the share label.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = shareUri(objectFile.getPath());
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.setType("*/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(sharingIntent, labelsManager.getLabelFromRes(R.string.label_share)));
	}

	private void shareFiles (ArrayList<ObjectFile> arrayList) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		ArrayList<Uri> uris = new ArrayList<>();
		for (ObjectFile f : arrayList) {
			uris.add(shareUri(f.getPath()));
		}
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.setType("*/*");
		sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(sharingIntent, labelsManager.getLabelFromRes(R.string.label_share)));
	}




    /**
     * Handles an action from a file row's menu, keyed by position in fileList. Deletes, blacklist
     * and favorite removal ask for confirmation first, and their results update both lists and the
     * badge.
     */
    private void mediaFilesClickAction(int position, int action) {
        if (fileList.get(position) == null) {
            Res.logger("mediaFilesClickAction item null " + position);
            return;
        }

        final ObjectFile file = (ObjectFile) fileList.get(position);
        final String name = file.getName();
        final String path = file.getPath();
        final int type = file.getType();

        switch (action) {
            // No popup opens while selecting. The popup is told whether the file is a favorite,
            // whether any screen is open while no queue selection is pending, and whether the row
            // is a folder.
            case Constants.ACTION_MORE_OPTIONS:
                if (!isSelectingMultiple) {
                    AdapterFileList.ViewHolder holder = (AdapterFileList.ViewHolder)
                            recyclerViewFiles.findViewHolderForAdapterPosition(position);
                    holder.popupMenu(ActivityMain.this, position, type, db.inFavorites(path, type),
                            arraylistPlayback != null && arraylistPlayback.size() > 0 && focusedItemAction != Constants.ACTION_MEDIA_QUEUE_SELECT,
                            file.isFolder());
                }
                break;

            case Constants.ACTION_FILES_BLACKLIST_ADD:
                // A folder is blacklisted by its path with the folder type. A file goes through
                // blacklistControl instead, which also closes its screens.
                if (file.isFolder()) {
                    alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_blacklist_add, path));
                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            db.addBlacklist(path, Constants.FILE_TYPE_FOLDER);
                            triggerRefreshMediaFiles();
                            alertDialogManager.dismiss();
                        }
                    });
                    alertDialogManager.show();
                } else {
                    alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_blacklist_add, name));
                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            blacklistControl(file, position);
                            alertDialogManager.dismiss();
                        }
                    });
                    alertDialogManager.show();
                }
                break;

            case Constants.ACTION_FILES_PROPERTIES:
                dialogProperties(file);
                break;

            case Constants.ACTION_FILES_DELETE:
                if (file.isFolder()) {
                    // The confirmation for a folder counts its listed files.
                    alertDialogManager.setMessage(labelsManager.replaceLabelNumber(R.string.q_file_delete_multiple,
                            file.getTotalFiles()));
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
                                    File folder = new File(path);
                                    File[] list = folder.listFiles();
                                    for (File toDelete: list) {
                                        // Within the task, only entries of the current media type
                                        // are deleted, and the folder itself only when it is then
                                        // empty.
                                        if (FileManager.getFileType(toDelete.getAbsolutePath()) == currentMediaTypeLoaded) {
                                            Res.logger("toDelete: " + toDelete.getAbsolutePath());
                                            deleteMedia(toDelete.getAbsolutePath());
                                        }
                                    }
                                    if (folder.listFiles().length == 0) {
                                        deleteMedia(path);
                                    }
                                    return null;
                                }

                                @Override
                                public void afterExec(String response) {
                                    alertDialogManager.dismiss();
                                    triggerRefreshMediaFiles();
                                }
                            });
                        }
                    });
                    alertDialogManager.show();
                } else {
                    alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_file_delete, name));
                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On success the favorite and blacklist rows go too, and the row is
                            // removed in place without a reload.
                            if (deleteMedia(path)) {
                                removeOnNotFound(path, type);
                                simpleAlertersManager.showSnack(R.string.success_file_delete);
                                fileItemRemoved(position);
                            } else {
                                simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_delete, name));
                                alertDialogManager.dismiss();
                            }
                        }
                    });
                    alertDialogManager.show();
                }
                break;

            case Constants.ACTION_FILES_SHARE:
                shareFile(file);
                break;

            case Constants.ACTION_FILES_FAV_ADD:
                // Adding a favorite twice only shows a message; the database is not touched.
                if (db.inFavorites(path, type)) {
                    simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_fav_duplicate, name));
                } else {
                    if (db.addFavorite(path, type)) {
                        simpleAlertersManager.showSnack(R.string.success_fav_add);
                    }
                }
                break;

            case Constants.ACTION_FILES_FAV_REMOVE:
                alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_fav_remove, name));
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (db.removeFavorites(path, type)) {
                            // fileList loses the row by position and arraylistFiles loses it by
                            // object, so the two stay in step even when ad rows shift positions.
                            fileList.remove(position);
                            arraylistFiles.remove(file);
                            simpleAlertersManager.showSnack(R.string.success_fav_remove);
                            triggerRefreshMediaFiles();

                            countFilesFound(arraylistFiles.size());
                        } else {
                            simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_fav_remove, name));
                            alertDialogManager.dismiss();
                        }
                    }
                });
                alertDialogManager.show();
                break;

            case Constants.ACTION_MEDIA_QUEUE_SELECT_SCREEN:
                // The position is passed on so the queue dialog reads this same row from fileList
                // once a screen is chosen.
                dialogScreenQueue(position);
                break;

            case Constants.ACTION_MEDIA_QUEUE_PLAY:
                loadMedia(file);
                break;
        }
    }

    /**
     * Adds the file to the blacklist, as a paid feature only. It removes the row if a position is
     * given, and closes every screen playing that path, matched case-insensitively.
     */
    private void blacklistControl(ObjectFile file, int position) {
        if (!billingManager.hasMinToEnableFeatures()) {
            Res.logger("hasMinToEnableFeatures false blacklistControl");
            return;
        }
        final int type = file.getType();
        final String path = file.getPath();
        if (db.addBlacklist(path, type)) {
            // update queue and playback
            if (position != -1) {
                simpleAlertersManager.showSnack(R.string.success_blacklist_add);
                fileItemRemoved(position);
            }

            if (arraylistPlayback != null && arraylistPlayback.size() > 0) {
                int total = arraylistPlayback.size();
                // Matching screens are collected first and removed in a second pass. Each
                // removal's position is looked up again by screen number, because every removal
                // shifts the positions after it.
                List<ObjectPlayback> toReset = new ArrayList<>();
                for (int i = 0; i < total; i++) {
                    ObjectPlayback item = arraylistPlayback.get(i);
                    if (item.getFile().getPath().equalsIgnoreCase(path)) {
                        toReset.add(item);
                    }
                }
                total = toReset.size();
                for (int i = 0; i < total; i++) {
                    ObjectPlayback item = toReset.get(i);
                    int pos = getPlaybackPositionByScreen(item.getFile().getScreenNumber());
                    mediaClickAction(pos, Constants.ACTION_REMOVE_SCREEN);
                }
                updateFooter();
            }

            // Favorites reload after a blacklist change, and an emptied list shows the
            // no-favorites label.
            if (type == Constants.FILE_TYPE_FAV) {
                triggerRefreshMediaFiles();
                if (arraylistFiles.size() == 0) {
                    tvNoFiles.setText(getResources().getString(R.string.err_no_favorites));
                    tvNoFiles.setVisibility(View.VISIBLE);
                }
            }
        } else if (position != -1) {
            simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_blacklist_add, file.getName()));
        }
    }

    private void removeOnNotFound(String path, int type) {
        // A path that is no longer on disk has no use in either table, so both rows are deleted.
        db.removeFavorites(path, type);
        db.removeBlacklist(path, type);
    }

    /**
     * Sending the options action to the focused screen toggles its options panel off.
     * mediaClickAction then clears the focus position but records its own action, so the action is
     * reset to -1 afterwards.
     */
    private void cancelFocusedAction() {
        if (focusedItemPosition != -1) {
            mediaClickAction(focusedItemPosition, Constants.ACTION_MORE_OPTIONS);
            focusedItemPosition = -1;
        }
        focusedItemAction = -1;
    }
/** ==================================== Event methods end ======================================== */




/** =========================================== Playback ============================================== */
    private void mediaClickAction(int position, int action) {
        // Every action first clears the focus and any file selection; only ACTION_MEDIA_ADD and
        // ACTION_MEDIA_QUEUE_SELECT set the focus again below.
        focusedItemPosition = -1;
        focusedItemAction = action;
        cancelMultipleSelect();
        // A negative position, such as -1 from a failed screen lookup, ends here. In fullscreen
        // the screen list is not checked, since the fullscreen list is used instead.
        if (position < 0 || !isFullscreen && (arraylistPlayback == null || arraylistPlayback.get(position) == null)) {
            return;
        }

        ObjectPlayback item;
        if (!isFullscreen) {
            item = arraylistPlayback.get(position);
        } else {
            item = arraylistPlaybackFullscreen.get(0);
        }
        AdapterPlayback.MediaHolder holder = getHolder(position);

        if (isFullscreen) {
            Res.logger("get holder of fullscreen");
            // In fullscreen the item and the holder are the fullscreen list's only one, at index
            // 0, whatever screen position the caller gives.
            holder = getHolderFullscreen(0);
        }
        // Screens scrolled off or not yet laid out have no holder, so the action is dropped.
        if (holder == null) {
            Res.logger("holder is null for pos " + position + " && action " + action);
            return;
        }

        final ObjectFile file = item.getFile();
        final boolean isAudio = file.getType() == Constants.FILE_TYPE_AUDIO;
        // Queues are keyed by this screen number, not by position.
        int screenNumber = file.getScreenNumber();

        switch (action) {
            case Constants.ACTION_MORE_OPTIONS:
                holder.toggleMoreOptions();
                break;
            case Constants.ACTION_MORE_OPTIONS_HIDE:
                holder.hideMoreOptions();
                break;

            case Constants.ACTION_MEDIA_CONTROLS_SHOW:
                holder.showControls();
                break;

            case Constants.ACTION_MEDIA_CONTROLS_HIDE:
                holder.hideControls(isAudio);
                break;

            case Constants.ACTION_MEDIA_CONTROL_PLAY_PAUSE:
                holder.togglePlayPause();
                break;

            case Constants.ACTION_MEDIA_CONTROL_PAUSE:
                holder.pausePlayer();
                break;

            // Removing a screen saves, in order, the cache progress of a web file and the playback
            // progress when partway through. It then drops the row and its queue; removing the
            // last screen resets all playback state.
            case Constants.ACTION_REMOVE_SCREEN:
                holder.stopPlayer();
                if (file.isFromWeb()) {
                    ObjectCache fileCache = file.getObjectCache();
                    if (fileCache != null) {
                        Res.logger("update cache to db " + fileCache.getName() + " / "
                                + fileCache.getProgress() + "%");
                        db.updateCache(file.getPath(), fileCache.getName(), fileCache.getProgress());
                    }
                }
                // remember the playback progress of the file being removed
                int progress = holder.getCurrentProgress();
                // Progress is saved only when strictly between 0 and the duration, so unstarted or
                // finished files keep their old vars; for example, 30000 of 120000 is saved.
                if (settingsManager.getPlaybackRememberProgress() && progress > 0
                        && progress < holder.getTotalDuration()) {
                    try {
                        JSONObject json = new JSONObject();
                        // Existing vars are merged, so other keys survive the new progress value.
                        String vars = db.getFileVar(file.getPath(), file.getType());
                        if (vars != null) {
                            json = new JSONObject(vars);
                        }
                        json.put("progress", progress);
                        int toUpdatePosition = -1;
                        int size = arraylistFiles.size();
                        for (int i = 0; i < size; i++) {
                            if (arraylistFiles.get(i).getPath().equalsIgnoreCase(file.getPath())) {
                                toUpdatePosition = i;
                                // A queued file plays as the queue's copy, so the row's own file
                                // gets the vars too.
                                arraylistFiles.get(i).setVars(json.toString());
                                break;
                            }
                        }
                        file.setVars(json.toString());
                        // A web file played with no file list loaded has no row to refresh.
                        if (adapterFiles != null) {
                            adapterFiles.notifyItemChanged(toUpdatePosition);
                        }
                        db.updateFileVar(file.getPath(), file.getType(), json.toString());
                    } catch (JSONException e) {
                        Res.logger("json file var ex " + e.toString());
                    }
                }
                arraylistPlayback.remove(position);
                adapterPlayback.notifyItemRemoved(position);
                clearQueue(screenNumber);
                // A web view screen may have set a touch listener through ACTION_DISABLE_SCROLL;
                // it is removed along with the screen.
                if (holder.getWebView() != null) {
                    recyclerView.setOnTouchListener(null);
                }
                if (arraylistPlayback.size() == 0) {
                    allMediaRemoved();
                }
                break;

            case Constants.ACTION_MEDIA_CONTROL_STOP:
                holder.stopPlayer();
                holder.hideControls(isAudio);
                break;

            case Constants.ACTION_MEDIA_SCALE:
                if (file.getType() == Constants.FILE_TYPE_IMAGE) {
                    holder.scaleImage();
                } else {
                    holder.scaleVideo();
                }
                // The scale is stored on the item so the fullscreen copy can start with it.
                item.setScale(holder.getScale());
                break;

            case Constants.ACTION_RESTORE_SCALE:
                if (file.getType() == Constants.FILE_TYPE_IMAGE) {
                    holder.restoreScaleImage();
                } else {
                    holder.restoreScaleVideo();
                }
                break;

            case Constants.ACTION_MEDIA_ROTATE:
                holder.rotateVideoAndImage();
                break;

            case Constants.ACTION_RESTORE_ROTATE:
                holder.restoreRotation();
                break;

            case Constants.ACTION_MEDIA_SET_PROGRESS:
                // Used after fullscreen closes, to move the screen's seeker to the progress
                // brought back from fullscreen.
                holder.setSeekerPosition(item.getProgress());
                break;

            case Constants.ACTION_MEDIA_CONTROL_FULLSCREEN:
                // Progress is read before pausing and stopping the cache so the fullscreen dialog
                // can start from the same point. When already fullscreen, this action closes it
                // instead, and the fullscreen progress read here is given back to the screen.
                item.setProgress(holder.getSeekerCurrentPosition());
                if (isFullscreen) {
                    closeFullscreen();
                    break;
                }
                holder.pausePlayer();
                holder.cacheStop();
                dialogFullscreen(item, position);
                break;

            case Constants.ACTION_MEDIA_CONTROL_FULLSCREEN_CHECK:
                holder.setFullscreenLayout();
                break;

            case Constants.ACTION_DISABLE_SCROLL:
                final WebView webView = holder.getWebView();
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (webView != null) {
                            webView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });
                break;

            // Focuses this screen for replacement. The panel collapses so a file can be picked,
            // and the snackbar's cancel clears the focus and reopens the panel.
            case Constants.ACTION_MEDIA_ADD:
                focusedItemPosition = position;
                simpleAlertersManager.setText(holder.getScreenNumberLabel() +
                        labelsManager.getLabelFromRes(R.string.label_select_new_media));
                simpleAlertersManager.showSnackCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelFocusedAction();
                        expandSlidingPanel();
                    }
                });
                collapseSlidingPanel();
                break;

            case Constants.ACTION_REMOVE_SCREEN_WITH_ALERT:
                // In fullscreen the remove button only leaves fullscreen; no screen is removed.
                if (item.isFullscreen() || isFullscreen) {
                    closeFullscreen();
                    break;
                }
                alertDialogManager.setMessage(labelsManager.replaceLabel(
                        R.string.q_screen_remove, file.getScreenNumberLabel()));
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mediaClickAction(position, Constants.ACTION_REMOVE_SCREEN);
                        alertDialogManager.dismiss();
                    }
                });
                alertDialogManager.show();
                break;

            case Constants.ACTION_MEDIA_CONTROL_FORWARD:
                holder.seekerForward();
                break;

            case Constants.ACTION_MEDIA_CONTROL_REWIND:
                holder.seekerRewind();
                break;

            case Constants.ACTION_MEDIA_CONTROL_LOOP:
                // The loop flag lives on the item and the icon on the holder, so both are flipped
                // together.
                if (item.isLooping()) {
                    item.setLooping(false);
                    holder.setIconLoop(false);
                } else {
                    item.setLooping(true);
                    holder.setIconLoop(true);
                }
                break;

            case Constants.ACTION_MEDIA_CONTROL_LOCK_TOGGLE:
                // Lock state is kept on the item so massMediaAction can tell which screens still
                // need locking.
                if (item.isLocked()) {
                    item.setLocked(false);
                    holder.unlockControls();
                } else {
                    holder.lockControls();
                    item.setLocked(true);
                }
                break;

            case Constants.ACTION_MEDIA_CONTROL_LOCK:
                item.setLocked(true);
                holder.lockControls();
                break;

            case Constants.ACTION_MEDIA_CONTROL_UNLOCK:
                item.setLocked(false);
                holder.unlockControls();
                break;

            // Focuses this screen for queueing; the next chosen file goes to addToQueue through
            // loadMedia.
            case Constants.ACTION_MEDIA_QUEUE_SELECT:
                focusedItemPosition = position;
                queueSelect(file);
                collapseSlidingPanel();
                break;

            // At the end of a file, a screen with a queue moves to the next entry. Otherwise, a
            // video in fullscreen refreshes its fullscreen layout.
            case Constants.ACTION_MEDIA_CONTROL_ON_COMPLETION:
                if (!inQueue(screenNumber, file)) {
                    if (!isAudio && item.isFullscreen()) {
                        mediaClickAction(position, Constants.ACTION_MEDIA_CONTROL_FULLSCREEN_CHECK);
                    }
                } else {
                    queuePlayNextPrev(file, Constants.ACTION_MEDIA_QUEUE_PLAY_NEXT);
                }
                break;

            case Constants.ACTION_MEDIA_QUEUE_UPDATE_LABELS:
                // The position label is one-based and the total counts every file in the screen's
                // queue.
                holder.initQueue(getQueuePositionLabel(screenNumber, file), getQueueTotal(screenNumber));
                ObjectQueue queueItem = getQueueOfScreen(screenNumber);
                if (queueItem != null && queueItem.isLooping()) {
                    holder.setIconQueueLoop(true);
                }
                // With click false, queueLoop changes nothing.
                queueLoop(screenNumber, holder, false);
                break;

            // Undo of the last queue add drops the last file of this screen's queue.
            case Constants.ACTION_MEDIA_QUEUE_REMOVE:
                if (arraylistQueue != null && arraylistQueue.size() > 0) {
                    for (ObjectQueue queue: arraylistQueue) {
                        if (queue.getScreenNumber() == screenNumber) {
                            queue.removeFile(queue.getFiles().size() - 1);
                        }
                    }
                    simpleAlertersManager.showSnack(R.string.success_queue_undo);
                    mediaClickAction(position, Constants.ACTION_MEDIA_QUEUE_UPDATE_LABELS);
                }
                break;

            case Constants.ACTION_MEDIA_QUEUE_LOOP:
                queueLoop(screenNumber, holder, true);
                break;

            case Constants.ACTION_MEDIA_QUEUE_VIEW:
                dialogQueue(screenNumber);
                break;

            case Constants.ACTION_MEDIA_QUEUE_HIDE:
                holder.hideQueue();
                break;

            case Constants.ACTION_MEDIA_QUEUE_PLAY_PREV:
            case Constants.ACTION_MEDIA_QUEUE_PLAY_NEXT:
                queuePlayNextPrev(file, action);
                break;

            // webserver
            case Constants.ACTION_MEDIA_CACHE_CONTROL:
                holder.cacheToggle(file.getPath());
                break;

            case Constants.ACTION_MEDIA_CACHE_STOP:
                if (file.isFromWeb()) {
                    holder.cacheStop();
                    holder.setIconCache(false);
                }
                break;

            case Constants.ACTION_MEDIA_CACHE_CHECK_DISK:
                Res.logger("ACTION_MEDIA_CACHE_CHECK_DISK " + file.getPath());
                ObjectCache objectCacheCheck = db.getCache(file.getPath());
                // The file plays from disk only if the database holds a completed cache for its
                // path.
                if (objectCacheCheck != null && objectCacheCheck.getProgress() == MediaCacheManager.CACHE_PROGRESS_COMPLETE) {
                    mediaClickAction(position, Constants.ACTION_MEDIA_CACHE_GET_FROM_DISK);
                }
                break;

            // Plays the completed cache copy. The current position is kept on the item, the file's
            // path switches to the cached file, which stops counting as web, and the row is
            // rebound.
            case Constants.ACTION_MEDIA_CACHE_GET_FROM_DISK:
                ObjectCache objectCache = db.getCache(file.getPath());
                if (objectCache != null) {
                    item.setProgress(holder.getSeekerCurrentPosition());
                    holder.stopPlayer();
                    // The cached file is looked for by its name inside the cache directory; if it
                    // is gone, nothing changes.
                    String cachedPath = Constants.URL_CACHE_DIRECTORY + objectCache.getRawName();
                    if (new File(cachedPath).exists()) {
                        file.setPath(cachedPath);
                        file.cancelFromWeb();
                        simpleAlertersManager.showToast(R.string.label_cache_get_from_disk);
                        if (isFullscreen) {
                            adapterPlaybackFullscreen.notifyItemChanged(position);
                        } else {
                            adapterPlayback.notifyItemChanged(position);
                        }
                    }
                }
                break;
            // subtitle
            case Constants.ACTION_MEDIA_SUBTITLE_SELECT:
                dialogSelectSubtitle(item, position);
                break;
            case Constants.ACTION_MEDIA_SUBTITLE_LOAD:
                holder.initSubtitle(file.getSubtitlePath());
                break;
            case Constants.ACTION_MEDIA_SUBTITLE_TOGGLE:
                holder.toggleSubtitle();
                break;

            case Constants.ACTION_MEDIA_SET_BRIGHTNESS:
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_SHOW:
                // Volume and brightness share one slider dialog.
                dialogSeekbar(item, position, action);
                break;

            // audio
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_ADJUST:
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_BALANCE:
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_MUTE:
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_UNMUTE:
                // All four volume actions recompute both channel volumes from the stored state.
                mediaVolumeManager(item, holder, action);
                break;
        }
    }

    /*
     * This is called whenever user changes volume or balance of a audio/video media player
     * Applies the balance mode and the mute state to the holder's volume
     */
    private void mediaVolumeManager(ObjectPlayback item, AdapterPlayback.MediaHolder mediaHolder, int action){
        // Both channels start at the log-scaled volume. Balance left silences the right channel,
        // balance right silences the left, and mute silences both. ADJUST has no case of its own:
        // it simply recomputes with the stored volume. If the maximum were 100, a volume of 90
        // gives 0.5, so balance left yields left 0.5 and right 0.
        ObjectAudioManager audioManager = item.getAudioManager();
        int volume = audioManager.getVolume();
        switch(action){
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_BALANCE:
                /*
                 * Change the volume balance (next state in line (possible states are 0 - stereo, 1 - left, 2 - right))
                 */
                mediaHolder.changeVolumeBalanceMode();
                break;
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_MUTE:
                /*
                 * Mute/Unmute button
                 */
                if(audioManager.isMuted()){
                    // Mute on an already muted screen acts as unmute, so one button toggles.
                    mediaVolumeManager(item, mediaHolder, Constants.ACTION_MEDIA_CONTROL_VOLUME_UNMUTE);
                    return;
                }else{
                    audioManager.setMuted(true);
                    mediaHolder.setIconVolumeMute(true);
                }
                break;
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_UNMUTE:
                /*
                 * First, change the icon
                 */
                mediaHolder.setIconVolumeMute(false);
                /*
                 * Then unset the mute
                 */
                audioManager.setMuted(false);
                break;
        }

        /*
         * Store the new/current balance and continue
         */
        audioManager.setBalanceMode(mediaHolder.getCurrentBalance());

        /*
         * Both channels start at the selected volume, the balance mode silences one of them
         */
        float volumeMute = getIntensityVolume(0);
        float volumeRightParam = getIntensityVolume(volume);
        float volumeLeftParam = volumeRightParam;

        switch(audioManager.getBalanceMode()){
            case Constants.VOLUME_BALANCE_LEFT:
                /*
                 * Balance left, the right channel is silenced
                 */
                volumeRightParam = volumeMute;
                break;
            case Constants.VOLUME_BALANCE_RIGHT:
                /*
                 * Balance right, the left channel is silenced
                 */
                volumeLeftParam = volumeMute;
                break;
        }

        if(audioManager.isMuted()){
            /*
             * Override logic to mute values
             */
            volumeLeftParam = volumeRightParam = volumeMute;
        }

        mediaHolder.setVolume(volumeLeftParam, volumeRightParam);
    }

    private float getIntensityVolume(int volume){
        // Volume is mapped to a 0-1 player gain with the same curve used for brightness.
        return getLogValue(volume, Constants.VOLUME_MAX);
    }

    private float getIntensityBrightness(int brightness){
        return getLogValue(brightness, Constants.BRIGHTNESS_MAX);
    }

    /*
     * Common method to get log based values
     * If value is 0, we return 0 (absolute min)
     * If maxvalue - value is 0, we return 1 (absolute max)
     * Else it will be a real number
     */
    private float getLogValue(int value, int maxValue){
        // The curve rises slowly, then steeply. With a maximum of 100, a value of 50 gives 1 - ln
        // 50 / ln 100, about 0.15; 90 gives 1 - ln 10 / ln 100 = 0.5; and 99 gives 1, since ln 1
        // is 0.
        if(value == 0){
            return 0;
        }else if(maxValue - value == 0){
            return 1;
        }else{
            return (float)(1 - (Math.log(maxValue - value) / Math.log(maxValue)));
        }
    }

    /* Mediaplayers holders **/
    private AdapterPlayback.MediaHolder getHolder(int pos){
        // Returns null when no view holder is bound at that adapter position, for example off
        // screen; most callers check for that.
        return (AdapterPlayback.MediaHolder)recyclerView.findViewHolderForAdapterPosition(pos);
    }

    /* Mediaplayers holders **/
    private AdapterPlayback.MediaHolder getHolderFullscreen(int pos){
        // In fullscreen only position 0 exists.
        return (AdapterPlayback.MediaHolder)recyclerViewFullscreen.findViewHolderForAdapterPosition(pos);
    }

    /* Files holders **/
    private AdapterFileList.ViewHolder getHolderFiles(int pos){
        // Positions are adapter positions in fileList, which can include ad rows.
        return (AdapterFileList.ViewHolder)recyclerViewFiles.findViewHolderForAdapterPosition(pos);
    }

    // *****************
    // App initializers
    // *****************

    private void init(){
        // The screen size is read first, since it needs only the window.
        getScreenResolution();
        db = DatabaseHandler.getInstance(this);
        settingsManager = new SettingsManager(this);

        alertDialogManager = new AlertDialogManager(this);
        simpleAlertersManager = new SimpleAlertersManager(this);
        permissionsManager = new PermissionsManager(this);
        notificationsManager = new NotificationsManager(this);
        billingManager = new BillingManager(this);

        labelsManager = new LabelsManager(this);
        fileManager = new FileManager(this);
        // With no free openings left, a snackbar says so; nothing else is blocked here.
        if (!billingManager.hasFreeOpenings()) {
            simpleAlertersManager.showSnack(R.string.label_app_openings_none);
        }
        // getSettingsValues must follow settingsManager's creation; it also builds the deep search
        // table when deep search is on.
        getSettingsValues();
    }

    private void startScanning(){
        // Videos load at once only if storage access is already granted. The requests below cover
        // the other case: a grant reloads through onRequestPermissionsResult.
        if(permissionsManager.canReadWrite()){
            loadMediaFromDevice(Constants.FILE_TYPE_VIDEO);



            selectFirstTab();
        }

        permissionsManager.checkPermissionWithRequest(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionsManager.PERMISSION_READ_STORAGE);
        permissionsManager.checkPermissionWithRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionsManager.PERMISSION_WRITE_STORAGE);
    }

    private void getSettingsValues() {
        isFolderView = settingsManager.getGalleryEnableFolderView();
        isDeepSearch = settingsManager.getGalleryDeepSearch();
        initDeepSearch();
    }

    /*
     * Inserts an ad placeholder every NATIVE_ADS_FREQUENCY items of the file list
     */
    private void adsBannerLoad(){
        int arrayListSize = arraylistFiles.size();
        // For example, 25 files with a frequency of 10 give 25 / 10 = 2 ads, inserted at list
        // indexes 10 and 20. The first insert shifts the later rows, so the second ad lands after
        // the 19th file.
        int maxBannerAds = arrayListSize / NATIVE_ADS_FREQUENCY;

        // Old ad rows are removed first, so a reload does not stack ads.
        adsClear();

        // Display type 0 gets rewarded-video placeholder rows; any other type gets banner views.
        if (currentDisplayType == 0) {
            /** Rewarded video actions are only inserted when recyclerview is default */

            int fremiumOpenings = adsGetRewardedVideoBonus() + BillingManager.getFremiumOpeningsIncrementRewardedVideo();
            for (int i = 0; i < maxBannerAds; i++) {
                int bannerAdPosition = ((i + 1) * NATIVE_ADS_FREQUENCY);
                ObjectRewardedVideoAdAction rewardedVideoAd = new ObjectRewardedVideoAdAction(fremiumOpenings);
                fileList.add(bannerAdPosition, rewardedVideoAd);
                arraylistRewardedVideoAds.add(rewardedVideoAd);
            }
        } else {
            /** Banner ads are only inserted when recyclerview is not default */

            for (int i = 0; i < maxBannerAds; i++) {
                int bannerAdPosition = ((i + 1) * NATIVE_ADS_FREQUENCY);
                AdView bannerAdView = new AdView(this);
                bannerAdView.setAdSize(AdSize.SMART_BANNER);
                bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                arraylistBannerAds.add(bannerAdView);
                fileList.add(bannerAdPosition, bannerAdView);
            }
        }
    }

    /**
     * Attaches a listener to each banner and requests its ad. Opening a banner adds openings and
     * may unlock features. pos is the banner's index among the banners and is used only in logs.
     */
    private void adsBannerListener(){
        if(arraylistBannerAds == null || arraylistBannerAds.size() == 0){
            return;
        }

        int posAd = 0;
        for(final AdView adView : arraylistBannerAds){
            final int pos = posAd;
            adView.setAdListener(new AdListener(){

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    billingManager.addFromBannerAd();
                    adsAfterReward();
                    Res.logger("banner ad on pos: " + pos + " onAdOpened");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    Res.logger("banner ad on pos: " + pos + " error with code: " + errorCode);
                }
            });
            adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
            posAd++;
        }
    }

    /**
     * This is updating the filelist with the banner ads
     */
    private void adsInsertInListBanner(){
        // Re-inserts existing banners at multiples of the frequency, stopping at the first
        // position past the file count. With 25 files and a frequency of 10, positions 10 and 20
        // are used and 30 would end the loop.
        int arrayListSize = arraylistFiles.size();
        int i = 1;
        for(AdView bannerAdView : arraylistBannerAds){
            int bannerAdPosition = (i * NATIVE_ADS_FREQUENCY);
            if(bannerAdPosition > arrayListSize){
                break;
            }
            fileList.add(bannerAdPosition, bannerAdView);
            i++;
        }
    }

    private void adsPopulate() {
        // Ads are placed only for users who are neither pro nor unlocked, and only while online;
        // an empty list gets none.
        if (!billingManager.isPro() && !billingManager.hasMinToEnableFeatures()) {
            if (NetworkManager.isConnected(this)) {
                adsStopLoading = false;

                // The frequency is read from settings on every placement, so a settings change
                // applies on the next load.
                NATIVE_ADS_FREQUENCY = settingsManager.getAdsFreqReal();
                Res.logger("NATIVE_ADS_FREQUENCY " + NATIVE_ADS_FREQUENCY);

                int arrayListSize = arraylistFiles.size();
                if (arrayListSize != 0) {
                    arraylistRewardedVideoAds = new ArrayList<>();
                    arraylistBannerAds = new ArrayList<>();
                    adsBannerLoad();
                }
            }
        }
    }

    private void adsAfterReward() {
        /*
        * Show the new total of openings and, once enough are collected,
        * enable the features and remove the ads from the list
        */
        simpleAlertersManager.showSnack(labelsManager.replaceLabelNumber(R.string.label_total_app_openings, billingManager.getFreeOpenings()));

        // Once enough openings are collected, the playback color unlocks and the ad rows leave the
        // list right away.
        if(billingManager.hasMinToEnableFeatures()){
            adsEnableFeatures();
            adsClearWithNotify();
        }
    }

    private void adsInit(){
        // Pro users skip the ad library entirely and keep rewardedVideoAd null, which the
        // lifecycle methods and drawer case 20 check.
        if (billingManager.isPro()) {
            Res.logger("already pro, no init ads needed");
            rewardedVideoAd = null;
        } else {
            MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Res.logger("onRewardedVideoAdLoaded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    // Screens pause while a rewarded video plays and resume once the reward is
                    // granted.
                    pauseAllMedia();
                }

                @Override
                public void onRewardedVideoStarted() {
                    Res.logger("onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Res.logger("onRewardedVideoAdClosed");
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    resumeAllMedia();
                    if (!billingManager.isPro()) {
                        // The reward size depends on the ads frequency setting, and a new video is
                        // requested at once for next time.
                        billingManager.addFromRewardedVideo(adsGetRewardedVideoBonus());
                        adsAfterReward();
                        adsRewardedVideoLoad();
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Res.logger("onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Res.logger("onRewardedVideoAdFailedToLoad " + errorCode);
                }
            });
            adsControl();
        }
    }

    private void adsEnableFeatures() {
        // Currently the only feature applied here is the playback background color.
        setPlaybackColor();
    }

    /**
     * This should return how many openings he gets per each watched reward
     */
    private int adsGetRewardedVideoBonus() {
        // The bonus shrinks as the ads frequency setting grows: a setting of 0 gives 3 openings, 1
        // gives 2 and 2 gives 1.
        return 3 - settingsManager.getAdsFreq();
    }

    private void adsClearWithNotify(){
        adsClear();
        // The list is redrawn because ad rows left fileList without per-row notifications.
        if(adapterFiles != null){
            adapterFiles.notifyDataSetChanged();
        }
    }

    private void adsClear(){
        // Ads are removed from fileList by object, so any placed by an earlier adsPopulate still
        // on record go too.
        if(arraylistRewardedVideoAds != null && arraylistRewardedVideoAds.size() > 0){
            fileList.removeAll(arraylistRewardedVideoAds);
        }
        if(arraylistBannerAds != null && arraylistBannerAds.size() > 0){
            fileList.removeAll(arraylistBannerAds);
        }
    }

    private void adsControl(){
        // Offline, no ad is requested; the network receiver calls this again once the connection
        // returns.
        if(billingManager.isPro()){
            Res.logger("already pro, no adsControl ads needed");
        }else{
            if(!NetworkManager.isConnected(this)){
                Res.logger("no net for ads");
            }else{
                adsRewardedVideoLoad();
            }
        }
    }

    private void adsRewardedVideoLoad(){
        // A new ad is requested only when none is loaded, so repeated calls do not stack requests.
        if(!rewardedVideoAd.isLoaded()){
            rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID", new AdRequest.Builder().build());
        }
    }

    /**
     * The toolbar becomes the action bar with an empty title. The drawer fragment gets fonts, pro
     * state and this activity as its listener.
     */
    private void setDrawer(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(isActionBarGood()){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }

        drawerFragment = (FragmentDrawer)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setTypefaces(getFontRegular());
        drawerFragment.setBMPro(billingManager.isPro());
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);
    }

    private boolean isActionBarGood(){
        return (getSupportActionBar() != null);
    }

    // *************
    // Help methods
    // *************
    private void sortFiles(int sortFlag){
        // Sorts arraylistFiles in place. fileList is a separate list and must be refilled to show
        // the new order, which the callers do.
        Collections.sort(arraylistFiles, new SortManager(sortFlag).getComparatorFiles());
    }

    private void sortQueue(int sortFlag){
        Collections.sort(arraylistQueue, new SortManager(sortFlag).getComparatorQueue());
    }

    /**
     * Scans all external storage for subtitle files in the task, then shows them in a list.
     * Choosing one stores its path on the screen's file and loads it into the screen at
     * positionInScreen. With no matches only a toast shows.
     */
    private void dialogSelectSubtitle(final ObjectPlayback item, final int positionInScreen){
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {
                // The list is reused between scans and cleared, so an earlier result never mixes
                // in.
                if(arraylistExplorer == null){
                    arraylistExplorer = new ArrayList<>();
                }else{
                    arraylistExplorer.clear();
                }
            }

            @Override
            public String exec(String... params) {
                getExplorer(Constants.ROOT_EXTERNAL_DIRECTORY, Constants.SUB_EXT);
                return null;
            }

            @Override
            public void afterExec(String returnString) {
                if(arraylistExplorer != null && arraylistExplorer.size() != 0){
                    final Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
                    d.setContentView(R.layout.dialog_recyclerview);

                    d.findViewById(R.id.pbLoading).setVisibility(View.GONE);

                    TextView tvTitle = (TextView)d.findViewById(R.id.tvTitle);
                    tvTitle.setTypeface(getFontRegular());
                    tvTitle.setText(labelsManager.replaceLabel(R.string.label_choose_subtitle, item.getFile().getScreenNumberLabel()));

                    RecyclerView recyclerView = (RecyclerView)d.findViewById(R.id.recyclerView);
                    adapterFileExplorer = new AdapterFileExplorer(getApplicationContext(), arraylistExplorer);
                    adapterFileExplorer.setFonts(getFontRegular());
                    adapterFileExplorer.setGeneralInterface(new Interfaces.GeneralInterface() {
                        @Override
                        public void onClick(int position) {
                            if(position >= 0){
                                if(arraylistExplorer != null && arraylistExplorer.size() > 0){
                                    ObjectFileExplorer fileSelected = arraylistExplorer.get(position);
                                    item.getFile().setSubtitlePath(fileSelected.getPath());
                                    mediaClickAction(positionInScreen, Constants.ACTION_MEDIA_SUBTITLE_LOAD);
                                }
                                d.dismiss();
                            }
                        }

                        @Override
                        public void onClickAction(int position, int action) {

                        }
                    });
                    recyclerView.setLayoutManager(Res.getLLMVertical(getApplicationContext()));
                    recyclerView.setAdapter(adapterFileExplorer);
                    // On dismiss the adapter's callback is dropped, so the closed dialog no longer
                    // calls into this activity.
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(adapterFileExplorer != null){
                                adapterFileExplorer.setGeneralInterface(null);
                                adapterFileExplorer = null;
                            }
                        }
                    });
                    d.show();
                }else{
                    simpleAlertersManager.showToast(R.string.err_no_subtitles_found);
                }
            }
        });
    }

    // *********************
    // Deep search methods
    // *********************
    /*
     * Method to build the list of supported extensions
     */
    private  void initDeepSearch(){
        // Built once: getSettingsValues runs only from init, so a later change of the deep search
        // setting does not rebuild the table.
        if(isDeepSearch && arraylistDeepSearch == null){
            arraylistDeepSearch = new ArrayList<>();
            for(String extension : FileManager.VIDEO_EXTENSIONS){
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, Constants.FILE_TYPE_VIDEO));
            }
            for(String extension : FileManager.AUDIO_EXTENSIONS){
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, Constants.FILE_TYPE_AUDIO));
            }
            for(String extension : FileManager.IMAGE_EXTENSIONS){
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, Constants.FILE_TYPE_IMAGE));
            }
        }
    }
    /**
     * Walks the tree depth-first from rootPath, collecting files whose name ends with a known
     * extension of the loaded type. Unreadable entries are skipped, and a directory that cannot be
     * listed ends that branch. Matches go to deepSearchResults, which the load must have created
     * first.
     */
    private void deepSearch(String rootPath){
        if(!isDeepSearch){
            return;
        }
        File file = new File(rootPath);
        File[] files = file.listFiles();
        if(files == null){
            return;
        }
        for(File f : files){
            if(f.canRead()){
                String path = f.getAbsolutePath();
                if(f.isDirectory()){
                    deepSearch(path);
                }else{
                    if(arraylistFiles == null){
                        Res.logger("arraylistFiles is null in deepSearch");
                        return;
                    }
                    for(ObjectDeepSearch deepSearch : arraylistDeepSearch){
                        int type = deepSearch.getType();
                        // endsWith is case-sensitive, so a file matches only when its extension's
                        // case agrees with the table's entry.
                        if(path.endsWith(deepSearch.getExtension()) && type == currentMediaTypeLoaded){
                            deepSearchResults.add(new ObjectFile(path, type));
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive subtitle search: hidden entries are skipped unless deep search is on, and matches
     * are by name suffix.
     */
    private void getExplorer(String rootPath, String extFilter){
        File file = new File(rootPath);
        File[] files = file.listFiles();
        if(files == null){
            return;
        }
        for(File f : files){
            if(f.canRead() && (!f.isHidden() || isDeepSearch)){
                String path = f.getAbsolutePath();
                if(f.isDirectory()){
                    getExplorer(path, extFilter);
                }else{
                    if(path.endsWith(extFilter)){
                        arraylistExplorer.add(new ObjectFileExplorer(FileManager.getFileDisplayName(path), path));
                    }
                }
            }
        }
    }

    /**
     * Adds a file to a screen's queue, keyed by the screen number stored on the file. The first
     * add builds the queue from the screen's current file plus the new one, so a new queue holds
     * at least two files. Images cannot be queued, and a path already in that queue is refused.
     */
    private void addToQueue(ObjectFile objectFile, boolean fromSnack) {
        final int screenNumberFocused = objectFile.getScreenNumber();
        // Screen numbers keep their gaps after removals; the lists are indexed by position.
        final int positionFocused = getPlaybackPositionByScreen(screenNumberFocused);
        if (objectFile.getType() == Constants.FILE_TYPE_IMAGE) {
            simpleAlertersManager.showToast(R.string.info_queue_invalid);
        } else {
            if (inQueue(screenNumberFocused, objectFile)) {
                simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.info_queue_duplicate, objectFile.getName()));
                // When the duplicate came from the list rather than the screen picker, the queue
                // prompt is shown again.
                if (!fromSnack) {
                    queueSelect(objectFile);
                }
            } else {
                if (arraylistQueue == null) {
                    arraylistQueue = new ArrayList<>();
                }
                ObjectQueue queue = getQueueOfScreen(screenNumberFocused);
                if (queue == null) {
                    ObjectFile rootFile = arraylistPlayback.get(positionFocused).getFile();
                    // A file cannot start a queue on the screen already playing it.
                    if (rootFile.getPath().equalsIgnoreCase(objectFile.getPath())) {
                        simpleAlertersManager.showToast(R.string.info_queue_same_as_root);
                        return;
                    }
                    queue = new ObjectQueue(screenNumberFocused);
                    queue.addFile(arraylistPlayback.get(positionFocused).getFile());
                    // The screen plays on from the queue's marked copy of its file.
                    arraylistPlayback.get(positionFocused).setFile(queue.getFiles().get(0));
                    queue.addFile(objectFile);
                    arraylistQueue.add(queue);
                } else {
                    queue.addFile(objectFile);
                }
                simpleAlertersManager.setText(labelsManager.replaceLabel(R.string.success_queue_select, objectFile.getName()));
                simpleAlertersManager.showSnackUndo(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaClickAction(positionFocused, Constants.ACTION_MEDIA_QUEUE_REMOVE);
                    }
                });
                // The label starts at 1 because the screen keeps playing the queue's first file.
                getHolder(positionFocused).initQueue(1, getQueueTotal(screenNumberFocused));
                expandSlidingPanel();
            }
        }
    }

    private int getQueueTotal(final int screenNumber) {
        // A screen with no queue has a total of 0.
        int total = 0;
        if (arraylistQueue != null) {
            ArrayList<ObjectFile> files = getQueueFiles(screenNumber);
            if (files != null) {
                total = files.size();
            }
        }
        return total;
    }

    private void queueSelect(ObjectFile data) {
        // The prompt names the screen that will receive the queued file and offers a cancel that
        // clears the focus.
        simpleAlertersManager.setText(labelsManager.replaceLabel(R.string.label_screen_number, data.getScreenNumberLabel()) + labelsManager.getLabelFromRes(R.string.label_select_queue));
        simpleAlertersManager.showSnackCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFocusedAction();
                expandSlidingPanel();
            }
        });
    }

    /**
     * Returns the first queue with that screen number, or null.
     */
    private ObjectQueue getQueueOfScreen(final int screenNumber) {
        if (arraylistQueue != null) {
            for (ObjectQueue queue : arraylistQueue) {
                if (queue.getScreenNumber() == screenNumber) {
                    return queue;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the screen's queue files: an empty list when that screen has none, and
     * null only when no queue list exists at all. Editing the result does not change the stored
     * queue.
     */
    private ArrayList<ObjectFile> getQueueFiles(final int screenNumber) {
        if (arraylistQueue != null) {
            ArrayList<ObjectFile> files = new ArrayList<>();
            for (ObjectQueue queue : arraylistQueue) {
                if (queue.getScreenNumber() == screenNumber) {
                    files.addAll(queue.getFiles());
                    return files;
                }
            }
            return files;
        }
        return null;
    }

    /**
     * Paths are compared exactly, while getQueuePosition ignores case.
     */
    private boolean inQueue(final int screenNumber, final ObjectFile objectFile) {
        boolean inQueue = false;
        if (arraylistQueue != null) {
            ArrayList<ObjectFile> files = getQueueFiles(screenNumber);
            if (files != null) {
                for (ObjectFile queueFile : files) {
                    if (queueFile.getPath().equals(objectFile.getPath())) {
                        inQueue = true;
                        break;
                    }
                }
            }
        }
        return inQueue;
    }

    private int getQueuePositionLabel(final int screenNumber, final ObjectFile objectFile) {
        // One-based label, so the first file shows as 1.
        return getQueuePosition(screenNumber, objectFile) + 1;
    }

    /**
     * With click false nothing changes; with click true the queue's loop flag and its icon flip.
     */
    private void queueLoop(final int screenNumber, final AdapterPlayback.MediaHolder holder, final boolean click) {
        final ObjectQueue queue = getQueueOfScreen(screenNumber);
        if (queue != null) {
            if (queue.isLooping() && click) {
                holder.setIconQueueLoop(false);
                queue.setLooping(false);
            } else {
                if (click) {
                    holder.setIconQueueLoop(true);
                    queue.setLooping(true);
                }
            }
        }
    }

    /**
     * Steps through the screen's queue. For example, with [A, B, C] and C playing, NEXT gives
     * index 3, past the end, so A plays only if the queue loops. PREV on A gives -1, so C plays
     * only if it loops. A screen without a queue does nothing.
     */
    private void queuePlayNextPrev(final ObjectFile objectFile, final int buttonType) {
        final int screenNumber = objectFile.getScreenNumber();
        ArrayList<ObjectFile> files = getQueueFiles(screenNumber);
        if (files == null) {
            Res.logger("playQueueNextPrev is empty");
        } else {
            final int sizeOfQueue = files.size();
            Res.logger("queue size " + sizeOfQueue);
            int queuePosition = getQueuePosition(screenNumber, objectFile);
            switch (buttonType) {
                case Constants.ACTION_MEDIA_QUEUE_PLAY_PREV:
                    queuePosition--;
                    // Before the start, a looping queue wraps to its last file; otherwise nothing
                    // plays.
                    if (queuePosition < 0) {
                        ObjectQueue queue = getQueueOfScreen(screenNumber);
                        if (queue != null && queue.isLooping()) {
                            playQueue(files.get(sizeOfQueue - 1));
                            Res.logger("play from last because is looping");
                            return;
                        }
                        Res.logger("queue pos < 0");
                        return;
                    }
                    break;
                case Constants.ACTION_MEDIA_QUEUE_PLAY_NEXT:
                    queuePosition++;
                    break;
            }
            // Past the end, a looping queue wraps to its first file; otherwise the screen stays on
            // its current file.
            if (queuePosition >= sizeOfQueue) {
                ObjectQueue queue = getQueueOfScreen(screenNumber);
                if (queue != null && queue.isLooping()) {
                    playQueue(files.get(0));
                    Res.logger("play from start because is looping");
                } else {
                    Res.logger("end of queue");
                }
            } else {
                playQueue(files.get(queuePosition));
            }
        }
    }

    private void playQueue(final ObjectFile objectFile) {
        // The screen's position is set as the focus so playInCurrentScreen acts on that screen.
        focusedItemPosition = getPlaybackPositionByScreen(objectFile.getScreenNumber());
        if (!isFullscreen) {
            playInCurrentScreen(objectFile);
        } else {
            // The fullscreen list holds the one fullscreen screen, at position 0.
            arraylistPlaybackFullscreen.get(0).setFile(objectFile);
            if (settingsManager.getPlaybackRememberProgress()) {
                setProgressFromDB(arraylistPlaybackFullscreen.get(0));
            }
            getHolderFullscreen(0).destroyPlayer(arraylistPlaybackFullscreen.get(0));
            adapterPlaybackFullscreen.notifyItemChanged(0);
            expandSlidingPanel();
        }
    }

    /**
     * Maps a screen number to its current list position, or -1 when no screen has it. Numbers and
     * positions differ once a middle screen is removed: removing screen 1 from 0, 1, 2 leaves
     * screen 2 at position 1.
     */
    private int getPlaybackPositionByScreen(final int screenNumber) {
        for (int i = 0, length = arraylistPlayback.size(); i < length; i++) {
            if (arraylistPlayback.get(i).getFile().getScreenNumber() == screenNumber) {
                return i;
            }
        }
        return -1;
    }

    private void clearQueue(final int screenNumber) {
        if (arraylistQueue != null) {
            for (ObjectQueue queue : arraylistQueue) {
                if (queue.getScreenNumber() == screenNumber) {
                    // The loop stops right after removing, because continuing a for-each over a
                    // list changed during the loop could throw ConcurrentModificationException.
                    arraylistQueue.remove(queue);
                    Res.logger("cleared screen's queue: " + screenNumber);
                    break;
                }
            }
        }
    }

    /**
     * Returns the zero-based index of the path in the screen's queue, ignoring case. It returns 0
     * when a queue list exists but the path is not found, and -1 only when there is no queue list.
     */
    private int getQueuePosition(final int screenNumber, final ObjectFile objectFile) {
        int position = -1;
        if (arraylistQueue != null) {
            ArrayList<ObjectFile> files = getQueueFiles(screenNumber);
            if (files != null) {
                position = 0;
                String path = objectFile.getPath();
                for (int i = 0, length = files.size(); i < length; i++) {
                    if (files.get(i).getPath().equalsIgnoreCase(path)) {
                        return i;
                    }
                }
            }
        }
        return position;
    }

    /**
     * One dialog for two sliders: volume on a single screen, or the system brightness. Both apply
     * live while the slider is dragged by the user.
     */
    private void dialogSeekbar(final ObjectPlayback objectPlayback, final int position, final int action) {
        final Dialog d = Res.getDialogSettingsOptions(this);
        d.setContentView(R.layout.dialog_seekbar);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        final TextView tvDetails = (TextView) d.findViewById(R.id.tvDetails);
        ImageView ivIcon = (ImageView) d.findViewById(R.id.ivIcon);
        SeekBar seekBar = (SeekBar) d.findViewById(R.id.seekBar);

        tvTitle.setTypeface(getFontBold());
        tvDetails.setTypeface(getFontRegular());

        tvTitle.setText(labelsManager.replaceLabel(R.string.label_screen_number, objectPlayback.getFile().getScreenNumberLabel()));
        switch (action) {
            case Constants.ACTION_MEDIA_CONTROL_VOLUME_SHOW:
                seekBar.setMax(Constants.VOLUME_MAX);
                int volume = objectPlayback.getAudioManager().getVolume();
                seekBar.setProgress(volume);
                ivIcon.setImageResource(R.drawable.ic_unmute_all);
                tvDetails.setText(String.valueOf(volume));
                break;

            case Constants.ACTION_MEDIA_SET_BRIGHTNESS:
                seekBar.setMax(Constants.BRIGHTNESS_MAX);
                // The system level runs 0-255 and is shown as 0-100 with integer division; for
                // example, 128 gives 12800 / 255 = 50.
                int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1) * 100 / 255;
                seekBar.setProgress(brightness);
                ivIcon.setImageResource(R.drawable.ic_brightness);
                tvDetails.setText(String.valueOf(brightness));
                break;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvDetails.setText(String.valueOf(progress));
                    switch (action) {

                        case Constants.ACTION_MEDIA_SET_BRIGHTNESS:
                            // The slider value goes back to the 0-255 scale, so 50 gives 127 after
                            // truncation. The window's own brightness is set too, so the change
                            // shows at once.
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (progress * 2.55f));
                            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                            layoutParams.screenBrightness = progress / 100f;
                            getWindow().setAttributes(layoutParams);
                            break;

                        case Constants.ACTION_MEDIA_CONTROL_VOLUME_SHOW:
                            // The new volume is stored on the item first, and then the adjust
                            // action recomputes the channel volumes from it.
                            objectPlayback.getAudioManager().setVolume(progress);
                            mediaClickAction(position, Constants.ACTION_MEDIA_CONTROL_VOLUME_ADJUST);
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        d.show();
    }

    private void closeFullscreen() {
        if (dialogFullscreen != null) {
            // The position fullscreen reached is read while its player still runs, however it closes.
            arraylistPlaybackFullscreen.get(0).setProgress(getHolderFullscreen(0).getSeekerCurrentPosition());
            dialogFullscreen.dismiss();
            dialogFullscreen = null;
        }
    }

    /**
     * Pages are read from the app's raw resources through the android_res file address and shown
     * in a plain alert.
     */
    private void dialogLocalInfo(int title, String file, boolean requireLanguage) {
        WebView webView = new WebView(this);
        webView.getSettings().setDefaultTextEncodingName(Res.ENCODING_UTF_8);
        webView.getSettings().setAllowFileAccess(true);
        // Localized pages are stored as <name>_<language>.html
        webView.loadUrl("file:///android_res/raw/" + (requireLanguage ? file + "_" + Res.getLanguage() : file) + ".html");
        new AlertDialog.Builder(this).setTitle(title).setView(webView).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * The feedback text is saved by the dismiss listener, so a closed dialog keeps it; it is
     * cleared only after a successful send.
     */
    private void dialogFeedback() {
        final Dialog d = Res.getDialogSettingsOptions(this);
        d.setContentView(R.layout.dialog_feedback);
        final EditText editText = (EditText) d.findViewById(R.id.editText);
        String savedFeedback = settingsManager.getSavedFeedback();
        int length = savedFeedback.length();
        if (length > 0) {
            editText.setText(savedFeedback);
            editText.setSelection(length);
        }
        final Button bOK = (Button) d.findViewById(R.id.bOK);
        editText.setTypeface(getFontRegular());
        bOK.setTypeface(getFontRegular());
        bOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = Res.getTextET(editText);
                // Empty text is refused before any network work starts.
                if (Res.isEmpty(text)) {
                    simpleAlertersManager.showToast(R.string.err_feedback_empty);
                } else {
                    AsyncTaskManager task = new AsyncTaskManager();
                    task.setInterface(new Interfaces.AsyncInterface() {
                        @Override
                        public void beforeExec() {
                            bOK.setEnabled(false);
                        }

                        @Override
                        public String exec(String... params) {
                            WebFunctionsManager wf = new WebFunctionsManager();
                            // Device details travel as a JSON string; if building them fails, the
                            // message is sent without them.
                            String extra = "";
                            try {
                                ObjectAppInfo appInfo = Res.getAppInfo(getApplicationContext());
                                JSONObject deviceInfo = new JSONObject();
                                deviceInfo.put("App version code", appInfo.getVersionCode());
                                deviceInfo.put("App version name", appInfo.getVersionName());
                                deviceInfo.put("Model", Build.MODEL);
                                deviceInfo.put("Manufacturer", Build.MANUFACTURER);
                                deviceInfo.put("SDK", Build.VERSION.SDK_INT);
                                deviceInfo.put("Android version", Build.VERSION.RELEASE);
                                extra = deviceInfo.toString();
                            } catch (JSONException e) {
                                Res.logger("feedback getDeviceInfo e " + e.toString());
                            }
                            JSONObject json = wf.jsonPostFeedback(params[0], extra, Res.getDeviceEmailAccount(getApplicationContext()));
                            return WebFunctionsManager.isAjaxSuccess(json) ? "success" : "error";
                        }

                        @Override
                        public void afterExec(String result) {
                            // The send button is re-enabled only on failure, so a sent message
                            // cannot be sent twice from the same dialog.
                            if (result.equals("error")) {
                                simpleAlertersManager.showToast(R.string.err_feedback);
                                bOK.setEnabled(true);
                            } else {
                                simpleAlertersManager.showToast(R.string.success_sent);
                                editText.setText("");
                                Res.hideSoftKeyboard(ActivityMain.this);
                                d.dismiss();
                            }
                        }
                    });
                    task.execute(new String[]{text});
                }
            }
        });
        // Keep the unsent text for the next time the dialog is opened
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                settingsManager.setSavedFeedback(Res.getTextET(editText));
            }
        });
        d.show();
    }

    private Dialog getDialog(int idDialog) {
        // A full-theme dialog used only for fullscreen playback.
        Dialog d = new Dialog(this, R.style.MyMaterialTheme);
        Res.setDialogParams(d);
        d.setContentView(idDialog);
        return d;
    }

    /**
     * Shows one screen's file in a landscape fullscreen dialog with its own adapter and one-item
     * list. Controls inside it go through mediaClickAction with isFullscreen set, and on dismiss
     * the state is handed back to the screen at position.
     */
    private void dialogFullscreen(final ObjectPlayback objectPlayback, final int position) {
        if (objectPlayback == null) {
            Res.logger("stop here item is null on fullscreen");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // AUTO LANDSCAPE
            // With the fullscreen pause setting on, all other screens pause too.
            if (settingsManager.getPlaybackOnFullscreen()) {
                pauseAllMedia();
            }
            isFullscreen = true;
            dialogFullscreen = getDialog(R.layout.dialog_fullscreen);
            recyclerViewFullscreen = (RecyclerView) dialogFullscreen.findViewById(R.id.recyclerView);

            if (arraylistPlaybackFullscreen == null) {
                arraylistPlaybackFullscreen = new ArrayList<>();
            } else {
                arraylistPlaybackFullscreen.clear();
            }
            // The dialog's playback item copies the screen's audio, progress, rotation and scale
            // but shares the same file object, so a queue change made in fullscreen shows as a
            // different file on dismiss.
            final ObjectPlayback fullscreenPlayback = new ObjectPlayback();

            fullscreenPlayback.setAudioManager(objectPlayback.getAudioManager().isMuted());
            fullscreenPlayback.getAudioManager().setVolume(objectPlayback.getAudioManager().getVolume());
            fullscreenPlayback.getAudioManager().setBalanceMode(objectPlayback.getAudioManager().getBalanceMode());
            fullscreenPlayback.setFile(objectPlayback.getFile());
            fullscreenPlayback.setFullscreen(true);
            fullscreenPlayback.setProgress(objectPlayback.getProgress());
            fullscreenPlayback.setRotation(objectPlayback.getRotation());
            fullscreenPlayback.setScale(objectPlayback.getScale());

            // The current brightness mode and level are saved. Automatic mode switches to manual
            // so a fixed level holds, and the fullscreen brightness setting, on a 0-100 scale, is
            // applied on the system's 0-255 scale.
            currentBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            currentBrightnessLevel = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1) * 100 / 255;
            Res.logger("currentBrightness mode " + currentBrightnessMode + " / " +currentBrightnessLevel);
            // Manual mode
            if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (settingsManager.getPlaybackFullscreenBrightness() * 2.55f));

            arraylistPlaybackFullscreen.add(fullscreenPlayback);
            adapterPlaybackFullscreen = new AdapterPlayback(this.getApplicationContext(), arraylistPlaybackFullscreen);
            adapterPlaybackFullscreen.setFonts(getFontBold(), getFontLight());
            adapterPlaybackFullscreen.setSettingsManager(settingsManager);
            adapterPlaybackFullscreen.setSimpleAlertersManager(simpleAlertersManager);

            adapterPlaybackFullscreen.setGeneralInterface(new Interfaces.GeneralInterface() {
                @Override
                public void onClick(int position) {

                }

                @Override
                public void onClickAction(int position, int action) {
                    Res.logger("fullscreen action " + action);
                    mediaClickAction(position, action);
                }
            });
            adapterPlaybackFullscreen.setCacheInterface(new Interfaces.CacheInterface() {
                @Override
                public void onCacheAvailable(int position, String cacheName, int cacheProgress) {
                    cacheControl(position, cacheName, cacheProgress);
                }
            });


            recyclerViewFullscreen.setLayoutManager(Res.getLLMVertical(this));
            recyclerViewFullscreen.setAdapter(adapterPlaybackFullscreen);

            dialogFullscreen.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // isFullscreen is cleared first, so the progress action below reaches the
                    // screen's own holder instead of the fullscreen one.
                    isFullscreen = false;
                    objectPlayback.setFullscreen(false);
                    objectPlayback.setProgress(fullscreenPlayback.getProgress());
                    // A queue that moved on in fullscreen hands its file back to the screen.
                    if (objectPlayback.getFile() != fullscreenPlayback.getFile()) {
                        objectPlayback.setFile(fullscreenPlayback.getFile());
                        getHolder(position).destroyPlayer(objectPlayback);
                        adapterPlayback.notifyItemChanged(position);
                    }

                    mediaClickAction(position, Constants.ACTION_MEDIA_SET_PROGRESS);
                    // The orientation lock set on opening is released.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // AUTO ORIENTATION

                    if (settingsManager.getPlaybackOffFullscreen()) {
                        resumeAllMedia();
                    }

                    // The saved level returns on the 0-255 scale, and automatic mode is restored
                    // only if it was on before.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) (currentBrightnessLevel * 2.55f));
                    if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    }

                    if (adapterPlaybackFullscreen != null) {
                        adapterPlaybackFullscreen.setGeneralInterface(null);
                        adapterPlaybackFullscreen.setCacheInterface(null);
                        adapterPlaybackFullscreen = null;
                    }
                }
            });

            // Back closes fullscreen as its button does, rather than cancelling the dialog.
            dialogFullscreen.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-up event acts, so one back press closes fullscreen once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        closeFullscreen();
                        return true;
                    }
                    return false;
                }
            });
            dialogFullscreen.show();
        }
    }


    /** Single screen queue dialog **/
    private void dialogScreenQueue(final int filePosition) {
        // Only video and audio screens can take a queue. With one such screen the file goes
        // straight to its queue; with more, a picker lists them. The chosen screen's number is
        // written onto the file object, which is how addToQueue finds the screen.
        if(!isArraylistPlaybackNull()) {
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
                        if(opb.getFile().getType() == Constants.FILE_TYPE_VIDEO || opb.getFile().getType() == Constants.FILE_TYPE_AUDIO) {
                            arr.add(opb);
                        }
                    }
                    return null;
                }

                @Override
                public void afterExec(String s) {
                    int size = arr.size();
                    if(size == 0) {
                        simpleAlertersManager.showSnack(R.string.err_no_valid_screen);
                    } else if(size == 1) {
                        ObjectFile f = ((ObjectFile) fileList.get(filePosition));
                        f.setScreenNumber(arr.get(0).getFile().getScreenNumber());
                        addToQueue(f, true);
                    } else {
                        final Dialog d = Res.getDialogSettingsOptions(ActivityMain.this);
                        d.setContentView(R.layout.dialog_recyclerview);
                        d.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                        RecyclerView recyclerView = (RecyclerView) d.findViewById(R.id.recyclerView);
                        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
                        tvTitle.setTypeface(getFontRegular());
                        tvTitle.setText(labelsManager.getLabelFromRes(R.string.info_select_screen_queue));

                        AdapterScreenQueue adapter = new AdapterScreenQueue(getApplicationContext(), arr);
                        adapter.setFonts(getFontRegular(), getFontLight());
                        adapter.setGeneralInterface(new Interfaces.GeneralInterface() {
                            @Override
                            public void onClick(int position) {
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
        // Shows one screen's queue. Each entry can be played or removed, and the clear button
        // drops the whole queue and hides that screen's queue controls.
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
                            // The screen to clear is the dialog's screen, also while its list is
                            // still loading. The queue is cleared before action 76 is sent to it.
                            int screenNumber = queueScreenNumber;
                            clearQueue(screenNumber);
                            mediaClickAction(getPlaybackPositionByScreen(screenNumber), Constants.ACTION_MEDIA_QUEUE_HIDE);
                            d.dismiss();
                        }
                    });
                    alertDialogManager.show();
                }
            });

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
                    String screenTitle = labelsManager.replaceLabelNumber(R.string.label_screen_number, (queueScreenNumber + 1));
                    // A queue of one file counts as no queue: 0 is shown and no list is built.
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
                                            ObjectFile f = arr.get(position);
                                            // pos is where the screen's playing file sits in the
                                            // stored queue, read before the removal.
                                            int pos = getQueuePosition(queueScreenNumber, arraylistPlayback.get(getPlaybackPositionByScreen(queueScreenNumber)).getFile());
                                            Res.logger("pos of current queue playing is " + pos);
                                            arr.remove(f);
                                            // arr is a copy; the screen's stored queue loses the file too.
                                            getQueueOfScreen(queueScreenNumber).removeFile(position);
                                            adapter.notifyDataSetChanged();
                                            // if one element only remaining -> leave queue mode
                                            if(arr.size() == 1) {
                                                mediaClickAction(getPlaybackPositionByScreen(f.getScreenNumber()), Constants.ACTION_MEDIA_QUEUE_HIDE);
                                                clearQueue(f.getScreenNumber());
                                                d.dismiss();
                                            } else {
                                                // pick the next file to play based on the current queue position:
                                                // in the list without f, the file after the playing one, or the one
                                                // taking its place when it was removed; the last one past the end.
                                                int next = position <= pos ? pos : pos + 1;
                                                // For example, with [A, B, C, D] and C playing (pos
                                                // 2), removing B leaves [A, C, D], and next = 2
                                                // plays D.
                                                Res.logger("playInQueue " + next);
                                                playQueue(arr.get(Math.min(next, arr.size() - 1)));
                                                tvTitle.setText(labelsManager.replaceLabel(R.string.label_count_queue, labelsManager.replaceLabel(R.string.label_screen_number, f.getScreenNumberLabel()) + arr.size()));
                                                mediaClickAction(getPlaybackPositionByScreen(queueScreenNumber), Constants.ACTION_MEDIA_QUEUE_UPDATE_LABELS);
                                            }
                                        }
                                    });
                                    alertDialogManager.show();
                                }
                            }

                            @Override
                            public void onClickAction(int position, int action) {
                                // Playing an entry focuses its screen, plays the entry there and
                                // refreshes the screen's queue labels.
                                if(position >= 0) {
                                    ObjectFile f = arr.get(position);
                                    int screenNumber = f.getScreenNumber();
                                    focusedItemPosition = getPlaybackPositionByScreen(screenNumber);
                                    playQueue(f);
                                    mediaClickAction(getPlaybackPositionByScreen(screenNumber), Constants.ACTION_MEDIA_QUEUE_UPDATE_LABELS);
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
        // Sort and small-file changes only mark refreshMediaFiles; the reload runs once, when the
        // dialog is cancelled, not on each change.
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
            int id = sortValues.get(i).getId();
            RadioButton rb = Res.getRadioButton(this, sortValues.get(i).getName(), (currentSetting == id), id, getFontRegular());
            radioGroup.addView(rb);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                refreshMediaFiles = true;
                // The radio button ids are the sort ids, so the checked id is stored as it is.
                Res.setPrefsInt(getApplicationContext(), SettingsManager.SETTINGS_SORT_BY, id);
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
                Res.setPrefsBoolean(getApplicationContext(), SettingsManager.SETTINGS_SHOW_SMALL_FILES, b);
            }
        });
        llParent.addView(cbShowSmallFiles);

        d.show();
    }


    /** Sorts the files and calls onRefresh if a setting changed. **/
    private void refreshMediaFiles() {
        // Runs only when a change was marked and clears the mark, so a cancel without changes does
        // nothing.
        if(refreshMediaFiles) {
            refreshMediaFiles = false;
            // sort files
            sortFiles(settingsManager.getSettingsSortBy());
            onRefresh();
        }
    }

    /** Forces the refresh of the files when not listing a folder. **/
    private void triggerRefreshMediaFiles() {
        // Inside a folder listing, that folder is listed again; otherwise a full reload is forced
        // through onRefresh.
        if(!relistFocusedFolder()) {
            refreshMediaFiles = true;
            refreshMediaFiles();
        }
    }


    /**  Handles the selected drawer item **/
    private void displayView(int action) {
        // Handles drawer items and the in-list rewarded row: opening the history, blacklist and
        // settings screens, local info pages, rating, feedback, sharing the app, and case 20 for
        // rewarded videos.
        switch (action) {

            case FragmentDrawer.ACTION_HISTORY:
                Res.startActivityAnim(this, ActivityHistory.class);
                break;

            case FragmentDrawer.ACTION_BLACKLIST:
                Res.startActivityAnim(this, ActivityBlacklist.class);
                break;

            case FragmentDrawer.ACTION_SETTINGS:
                Res.startActivityAnim(this, ActivitySettings.class);
                break;
            case FragmentDrawer.ACTION_FAQ:
                dialogLocalInfo(R.string.label_faq, "info_faq", true);
                break;
            case FragmentDrawer.ACTION_RATE:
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
            case FragmentDrawer.ACTION_FEEDBACK:
                dialogFeedback();
                break;
            case FragmentDrawer.ACTION_SHARE:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        labelsManager.replaceLabel(R.string.label_share_text, Res.marketLink(this)));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case FragmentDrawer.ACTION_PRIVACY_POLICY:
                dialogLocalInfo(R.string.label_privacy_policy, "info_privacy_policy", false);
                break;
            case FragmentDrawer.ACTION_OPEN_SOURCE:
                dialogLocalInfo(R.string.label_open_source, "info_open_source_licenses", false);
                break;

            // Case 20 shows a rewarded video to earn openings, but not for pro users, not offline
            // and not once the maximum openings are reached. An ad not yet loaded starts loading
            // and a toast asks the user to wait.
            case 20:
                if(billingManager.isPro()) {
                    Res.logger("already pro, no ads needed");
                } else if(!NetworkManager.isConnected(this)) {
                    simpleAlertersManager.showToast(R.string.err_offline);
                } else if(!billingManager.hasMaxOpenings()) {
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
                // The action check accepts connectivity and Wi-Fi state broadcasts alike.
                if(ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction()) ||
                        WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
                    // Going offline stops the caching of web screens. Coming back online after
                    // that reloads ads and shows the connection kind.
                    if(!NetworkManager.isConnected(getApplicationContext())) {
                        wasOffline = true;
                        tvNetworkStatus.setText(R.string.err_offline);
                        massMediaAction(Constants.ACTION_MEDIA_CACHE_STOP);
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
                        // Wi-Fi or mobile data is named only when exactly one of them is reported;
                        // otherwise the plain online label stays.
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
        openBReceiver(brNetwork, ConnectivityManager.CONNECTIVITY_ACTION);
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
        // A null receiver is ignored; unregistering a receiver that was never registered throws an
        // IllegalArgumentException.
        if(br != null) {
            unregisterReceiver(br);
        }
    }

    /** Closes the drawer if open **/
    private boolean closeDrawerIfOpen() {
        // Reports whether the drawer was open, so a back press closes the drawer before doing
        // anything else.
        boolean isOpen = false;
        if (drawerFragment.drawerLayout.isDrawerOpen(drawerFragment.containerView)) {
            drawerFragment.drawerLayout.closeDrawer(drawerFragment.containerView);
            isOpen = true;
        }
        return isOpen;
    }


    /**  Swipe refresh  **/
    private void changeSwipeColor() {
        swipeRefreshLayout.setColorSchemeResources(SWIPE_COLORS[Res.randomizeInt(SWIPE_COLORS.length)]);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Res.logger("onSaveInstanceState called");
        // Only these three values are kept across recreation; the screens and lists are not saved
        // here.
        outState.putBoolean("isFullscreen", isFullscreen);
        outState.putInt("mediaType", currentMediaTypeLoaded);
        outState.putBoolean("isSelectingMultiple", isSelectingMultiple);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Res.logger("onRestoreInstanceState called");
        // Restored values overwrite the defaults that onCreate has already used.
        if(savedInstanceState != null) {
            isFullscreen = savedInstanceState.getBoolean("isFullscreen");
            currentMediaTypeLoaded = savedInstanceState.getInt("mediaType");
            isSelectingMultiple = savedInstanceState.getBoolean("isSelectingMultiple");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When this runs, the activity is kept rather than recreated, so the screen size is read
        // again here.
        super.onConfigurationChanged(newConfig);
        getScreenResolution();//obtain screen resolution

        Res.logger("rotated orientation "+newConfig.orientation);
        Res.logger("isFS in rotation changed? "+isFullscreen);

        // In fullscreen nothing is rebuilt, because the fullscreen dialog asks for landscape
        // itself.
        if(isFullscreen){
            Res.logger("isFS stop rotation here");
        }else{
            // Outside fullscreen, all players are destroyed and the files reload. The playback
            // grid also steps to its next column count, as if the layout button had been pressed,
            // before the adapters are attached again so their rows rebind.
            massMediaAction(Constants.MASS_ACTION_STOP);

            if(adapterFiles != null){
                loadMediaFromDevice(currentMediaTypeLoaded);
                recyclerViewFiles.setAdapter(adapterFiles);
            }

            if(adapterPlayback != null){
                setLayoutManagerPlayback();
                recyclerView.setAdapter(adapterPlayback);
            }
        }
    }

    @Override
    public void onViewChanged(int position) {
        displayView(position);
    }

    @Override
    public Typeface getFontRegular() {
        // Each font is loaded on first use and cached.
        if(fontPrimary == null){
            fontPrimary = Res.getFont(getApplicationContext(),Res.FONT_PRIMARY_REGULAR);
        }

        return fontPrimary;
    }

    @Override
    public Typeface getFontBold() {
        if(fontPrimaryBold == null){
            fontPrimaryBold = Res.getFont(getApplicationContext(),Res.FONT_PRIMARY_BOLD);
        }

        return fontPrimaryBold;
    }

    @Override
    public Typeface getFontLight() {
        if(fontPrimaryLight == null){
            fontPrimaryLight = Res.getFont(getApplicationContext(),Res.FONT_PRIMARY_LIGHT);
        }

        return fontPrimaryLight;
    }

    //callback from drawerFragment
    @Override
    public void onClick(View view, int action) {
        displayView(action);
    }


    /*
     * Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Toggles between list and grid, saves the choice and reloads, so the new row layout
            // and ad type apply.
            case R.id.menuDisplayType:
                int message = R.string.label_display_type_grid;

                if(currentDisplayType == Constants.DISPLAY_TYPE_LIST){
                    currentDisplayType = Constants.DISPLAY_TYPE_GRID;
                }else{
                    currentDisplayType = Constants.DISPLAY_TYPE_LIST;
                    message = R.string.label_display_type_list;
                }

                simpleAlertersManager.showToast( labelsManager.getLabelFromRes(message) );
                settingsManager.setGeneralDisplayType(currentDisplayType);
                cancelMultipleSelect();//cancel any selection
                loadMediaFromDevice(currentMediaTypeLoaded);//re-display content in current view- list or grid at the moment
                invalidateOptionsMenu();//icon needs to change
                break;
            case R.id.menuFilters:
                dialogFilters();
                break;
            case R.id.menuMulti:
                toggleMultipleSelect();
                break;
            case R.id.menuSearch:
                // The search flag is set on tap; the expand listener sets it as well.
                isSearchEnabled = true;
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without the feature unlock the playback background keeps the default dark color; otherwise
     * it uses the color from settings.
     */
    private void setPlaybackColor(){
        //if app is not enabled yet, limit bg color
        int playbackColor = R.color.colorPrimaryDark;

        //use the chosen playback color
        if(billingManager.hasMinToEnableFeatures()){
            playbackColor = settingsManager.getGeneralPlaybackColor();
        }

        //change layout color
        recyclerView.setBackgroundColor(
            getResources().getColor(playbackColor)
        );
    }

    private int getDisplayTypeIcon(){
        return currentDisplayType == Constants.DISPLAY_TYPE_GRID ? R.drawable.ic_display_grid : R.drawable.ic_display_list;
    }

    private void hideMenuItem(Menu menu,int id){
        // findItem must return an item, so only ids from the inflated menu may be passed.
        menu.findItem(id).setVisible(false);
    }

    private void showMenuItem(Menu menu,int id){
        menu.findItem(id).setVisible(true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //inflate menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //this media type has no file controls - hide them all
        if(currentMediaTypeLoaded == Constants.FILE_TYPE_WEB_URL){
            hideMenuItem(menu,R.id.menuDisplayType);
            hideMenuItem(menu,R.id.menuMulti);
            hideMenuItem(menu,R.id.menuFilters);
            hideMenuItem(menu,R.id.menuSearch);

            return super.onCreateOptionsMenu(menu);
        }

        boolean isFav = currentMediaTypeLoaded == Constants.FILE_TYPE_FAV;

        // Outside favorites, folder view hides the display toggle, since folder view always uses
        // list display.
        if(isFav || !isFolderView){
            //set icon according to current display type
            int icon = getDisplayTypeIcon();

            if(icon != -1){
                menu.findItem(R.id.menuDisplayType).setIcon(icon).setVisible(true);
            }
        }else{
            //under folder view - hide displayType
            hideMenuItem(menu,R.id.menuDisplayType);
        }

        //hide multi, filters, displayType when searching or under folder view
        if(!isSearchEnabled && (isFav || !isFolderView)){
            showMenuItem(menu,R.id.menuDisplayType);
            showMenuItem(menu,R.id.menuMulti);
            showMenuItem(menu,R.id.menuFilters);
        }else{
            hideMenuItem(menu,R.id.menuDisplayType);
            hideMenuItem(menu,R.id.menuMulti);
            hideMenuItem(menu,R.id.menuFilters);
        }

        //inside a folder: no displayType, but multi and filters
        if(insideFolder){
            hideMenuItem(menu,R.id.menuDisplayType);
            showMenuItem(menu,R.id.menuMulti);
            showMenuItem(menu,R.id.menuFilters);
        }

        //get the search object from the menu
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setBackgroundColor(getResources().getColor(R.color.black_15));
        // The search view is tied to this activity's searchable configuration only when the system
        // search service exists.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setSubmitButtonEnabled(true);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //hide file controls while searching, restore them afterwards
        menu.findItem(R.id.menuSearch).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding search cancels any selection and hides the list controls. Under folder
                // view it switches the search source to the cursor's files.
                isSearchEnabled = true;
                cancelMultipleSelect();
                hideMenuItem(menu,R.id.menuDisplayType);
                hideMenuItem(menu,R.id.menuMulti);
                hideMenuItem(menu,R.id.menuFilters);

                if(isFolderView){
                    populateClonedFiles();
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing reloads the list, since the search replaced its contents.
                isSearchEnabled = false;
                onRefresh();
                invalidateOptionsMenu();

                return true;
            }
        });

        //check for text changes
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;//not implemented
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Closing clears the text after onMenuItemActionCollapse has started the reload,
                // which alone fills the list again.
                if (isSearchEnabled) searchFiles(newText);//search onChange

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /*
     * CallBack
     */
    @Override
    public void onRefresh() {
        //load content again --> check for any new media
        changeSwipeColor();

        //if folder listing - return without searching --> we are already inside a folder
        if(relistFocusedFolder()){
            return;
        }

        //if we are selecting items or searching files - do not reset adapters
        //reload files only if there no on going operation
        if(!isSearchEnabled && !isSelectingMultiple){
            //reload content
            loadMediaFromDevice(currentMediaTypeLoaded);
        }else{
            //simply hide the swipe refresh- nothing is going to be done
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {

        //route clicks of the playback control buttons
        switch (v.getId()){
            case R.id.bPlayPauseAll:
                massMediaAction(Constants.MASS_ACTION_PLAY_PAUSE);
                break;
            case R.id.bMuteUnmuteAll:
                massMediaAction(Constants.MASS_ACTION_MUTE_UNMUTE);
                break;
            case R.id.bLockUnlockAll:
                massMediaAction(Constants.MASS_ACTION_LOCK_UNLOCK);
                break;
            case R.id.bRemoveAll:
                // Removing all screens from the button always asks for confirmation first.
                removeAllMedia(true);//with confirmation
                break;
            case R.id.bPlaybackLayout:
                setLayoutManagerPlayback();//change layout
                break;
            default:
                break;
        }
    }


    /*
     * Lifecycle
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current for any later reads.
        setIntent(intent);
        listenIntent(intent);
    }

    @Override
    public void onBackPressed() {
        //if the panel is expanded - collapse panel
        boolean panelUpdated = false;

        //if drawer is open - do nothing
        if(closeDrawerIfOpen()){
            return;
        }

        if(isPanelExpanded()){
            collapseSlidingPanel();
            panelUpdated = true;
        }

        //we got a list of selected items- clear on back press instead of leaving
        if(isSelectingMultiple){
            cancelMultipleSelect();
        }else{
            // A pending replace or queue focus is cancelled with a message instead of leaving the
            // screen.
            if(focusedItemAction == Constants.ACTION_MEDIA_ADD || focusedItemAction == Constants.ACTION_MEDIA_QUEUE_SELECT){
                //a focused action is in progress - cancel it
                cancelFocusedAction();
                simpleAlertersManager.showSnack(R.string.info_action_canceled);
            }else{
                //user may be back in a folder listing- should check that case
                if(isFolderListing){
                    //back up
                    loadMediaFromDevice(currentMediaTypeLoaded);
                }else{
                    //if we just collapsed the panel - ignore exiting
                    if(!panelUpdated){
                        if(twiceBackToExit){
                            //super will exit the app
                            super.onBackPressed();

                            return;
                        }

                        // The second press must come within 1500 ms, after which the delayed task
                        // disarms the exit.
                        twiceBackToExit = true;

                        simpleAlertersManager.showSnack(
                            labelsManager.getLabelFromRes(R.string.info_press_twice_exit)
                        );

                        Res.delayExec(new Runnable() {
                            @Override
                            public void run() {
                                twiceBackToExit = false;
                            }
                        },1500L);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Res.logger("onRequestPermissionsResult "+requestCode);

        for(String perm : permissions){
            Res.logger("req perm "+perm);
        }
        for(int res : grantResults){
            Res.logger("grant res "+res);
        }

        // Only the first result is checked; either storage request, once granted, loads videos and
        // selects the first tab.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode){
            case PermissionsManager.PERMISSION_READ_STORAGE:
            case PermissionsManager.PERMISSION_WRITE_STORAGE:
                if(granted){
                    //reload
                    loadMediaFromDevice(Constants.FILE_TYPE_VIDEO);
                    //load default content-> all
                    selectFirstTab();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rewarded ad is resumed with the activity only when one exists.
        if(rewardedVideoAd != null){
            rewardedVideoAd.resume(this);
        }

        Res.hideSoftKeyboard(this);

        //collapse
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            collapseSlidingPanel();
        }

        //reload media
        if(isFromPause){
            isFromPause = false;

            //if folder view is enabled - reload files
            if(
                settingsManager != null
                &&
                settingsManager.getGalleryEnableFolderView()
            ){
                //reload
                loadMediaFromDevice(currentMediaTypeLoaded);

                Res.logger("reload from folderView");
            }
        }

        //update the plusOne button
        if(Res.isGooglePlusInstalled(this)){
            drawerFragment.refreshPlusOneButton();
        }

        // The playback color is read again, since settings may have changed in another screen.
        if(settingsManager != null){
            //update playbackColor - just re-load color
            setPlaybackColor();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(rewardedVideoAd != null){
            rewardedVideoAd.pause(this);
        }

        isFromPause = true;//flag save the state

        // Fullscreen is closed so its progress goes back to the screen before the pause.
        if(isFullscreen){
            closeFullscreen();
        }

        // Screens keep playing in the background only when the play-in-background setting is on.
        if(!settingsManager.getPlaybackPlayInBack()){
            pauseAllMedia();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: ads, notification controls, then all screens removed without
        // confirmation, the receiver, billing, database and dialogs. Last, the adapter callbacks
        // are cleared so they no longer reach this activity.
        super.onDestroy();

        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy(this);
        }

        notificationsManager.hideControls();

        removeAllMedia(false);

        closeBReceiver(brNetwork);

        billingManager.destroy();

        if(db != null){
            db.closeDb("main onDestroy");
        }

        if(alertDialogManager != null){
            alertDialogManager.dismiss();
        }

        if(adapterPlayback != null){
            adapterPlayback.setGeneralInterface(null);
            adapterPlayback.setCacheInterface(null);
        }

        if(adapterFiles != null){
            adapterFiles.setGeneralInterface(null);
            adapterFiles.setCheckboxInterface(null);
        }

        if(adapterFileExplorer != null){
            adapterFileExplorer.setGeneralInterface(null);
        }

        //force close any fullScreen activity
        closeFullscreen();
    }
}
