package com.dorremex.multimediaplayer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorremex.multimediaplayer.adapters.AdapterFileExplorer;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NetworkManager;
import com.dorremex.multimediaplayer.helpers.NotificationsManager;
import com.dorremex.multimediaplayer.helpers.PermissionsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.helpers.SortManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectAudioManager;
import com.dorremex.multimediaplayer.objects.ObjectDeepSearch;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectFileExplorer;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import com.dorremex.multimediaplayer.objects.ObjectRewardedVideoAdAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private FragmentDrawer drawerFragment;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewFiles;
    private RecyclerView recyclerViewFullscreen;

    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private PermissionsManager permissionsManager = null;
    private NotificationsManager notificationsManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;
    private FileManager fileManager = null;

    private int NATIVE_ADS_FREQUENCY;/** Number of list items between two ads **/
    private List<AdView> arraylistBannerAds = null;
    private List<ObjectRewardedVideoAdAction> arraylistRewardedVideoAds = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private boolean adsStopLoading = false;

    /*
     * This is called whenever user changes volume or balance of a audio/video media player
     * Applies the balance mode and the mute state to the holder's volume
     */
    private void mediaVolumeManager(ObjectPlayback item, AdapterPlayback.MediaHolder mediaHolder, int action){
        ObjectAudioManager audio_manager = item.getAudioManager();
        int volume = audio_manager.getVolume();
        switch(action){
            case 210:
                /*
                 * Change the volume balance (next state in line (possible states are 0 - stereo, 1 - left, 2 - right))
                 */
                mediaHolder.changeVolumeBalanceMode();
                break;
            case 220:
                /*
                 * Mute/Unmute button
                 */
                if(audio_manager.isMuted()){
                    // When already muted, the 221 branch unmutes and then applies the volumes
                    // itself. The return stops this call from storing the balance and setting the
                    // volumes a second time.
                    mediaVolumeManager(item, mediaHolder, 221);
                    return;
                }else{
                    audio_manager.setMuted(true);
                    mediaHolder.setIconVolumeMute(true);
                }
                break;
            case 221:
                /*
                 * First, change the icon
                 */
                mediaHolder.setIconVolumeMute(false);
                /*
                 * Then unset the mute
                 */
                audio_manager.setMuted(false);
                break;
        }

        /*
         * Store the new/current balance and continue
         */
        audio_manager.setBalanceMode(mediaHolder.getCurrentBalance());

        /*
         * Both channels start at the selected volume, the balance mode silences one of them
         */
        float volumeMute = getIntensityVolume(0);
        // Both channels start equal. Balance mode 1 silences the right channel and mode 2 the
        // left.
        float volumeRightParam = getIntensityVolume(volume);
        float volumeLeftParam = volumeRightParam;

        switch(audio_manager.getBalanceMode()){
            case 1:
                /*
                 * Balance left, the right channel is silenced
                 */
                volumeRightParam = volumeMute;
                break;
            case 2:
                /*
                 * Balance right, the left channel is silenced
                 */
                volumeLeftParam = volumeMute;
                break;
        }

        // Checked after the balance switch so that mute always wins over the balance mode.
        if(audio_manager.isMuted()){
            /*
             * Override logic to mute values
             */
            volumeLeftParam = volumeRightParam = volumeMute;
        }

        mediaHolder.setVolume(volumeLeftParam, volumeRightParam);
    }

    private float getIntensityVolume(int volume){
        // Volume is treated as a 0..20 scale. 0 is silent and 20 is full gain.
        return getLogValue(volume, 20);
    }

    private float getIntensityBrightness(int brightness){
        // Brightness is treated as a 0..100 scale. 50 gives ≈ 0.151.
        return getLogValue(brightness, 100);
    }

    /*
     * Common method to get log based values
     * If value is 0, we return 0 (absolute min)
     * If maxvalue - value is 0, we return 1 (absolute max)
     * Else it will be a real number
     */
    private float getLogValue(int value, int maxValue){
        if(value == 0){
            return 0;
        }else if(maxValue - value == 0){
            return 1;
        }else{
            // Maps a step on a 0..maxValue scale to a 0..1 gain that rises slowly at first and
            // steeply near the top. For example, with maxValue 20, value 1 gives 1 - ln 19 / ln 20
            // ≈ 0.017, value 10 gives ≈ 0.231 and value 19 gives exactly 1. Values above maxValue
            // take the log of a negative number and yield NaN.
            return (float)(1 - (Math.log(maxValue - value) / Math.log(maxValue)));
        }
    }

    /* Mediaplayers holders **/
    private AdapterPlayback.MediaHolder getHolder(int pos){
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // callers must handle null.
        return (AdapterPlayback.MediaHolder)recyclerView.findViewHolderForAdapterPosition(pos);
    }

    /* Mediaplayers holders **/
    private AdapterPlayback.MediaHolder getHolderFullscreen(int pos){
        return (AdapterPlayback.MediaHolder)recyclerViewFullscreen.findViewHolderForAdapterPosition(pos);
    }

    /* Files holders **/
    private AdapterFileList.ViewHolder getHolderFiles(int pos){
        return (AdapterFileList.ViewHolder)recyclerViewFiles.findViewHolderForAdapterPosition(pos);
    }

    // *****************
    // App initializers
    // *****************

    private void init(){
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
        // billingManager must be created before this check.
        if (!billingManager.hasFreeOpenings()) {
            simpleAlertersManager.showSnack(R.string.label_app_openings_none);
        }
        // Runs last because initDeepSearch reads isDeepSearch, which getSettingsValues sets from
        // settingsManager.
        getSettingsValues();
    }

    private void startScanning(){
        if(permissionsManager.canReadWrite()){
            // 10 is the same type code used for video extensions and as the default of
            // currentMediaTypeLoaded.
            loadMediaFromDevice(10);



            selectFirstTab();
        }

        // Both permissions are requested even when already granted. Request codes 20 and 21
        // identify the results.
        permissionsManager.checkPermissionWithRequest(Manifest.permission.READ_EXTERNAL_STORAGE, 20);
        permissionsManager.checkPermissionWithRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, 21);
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
        // NATIVE_ADS_FREQUENCY is only assigned in adsPopulate and must be nonzero, or this
        // division throws. Integer division drops the remainder, so 9 files at frequency 10 get no
        // placeholder.
        int maxBannerAds = arrayListSize / NATIVE_ADS_FREQUENCY;

        // Runs before inserting so that calling this again does not stack a second set of
        // placeholders on top of the first.
        adsClear();

        // Uses both ad lists without null checks. adsPopulate creates them just before calling
        // this.
        if (currentDisplayType == 0) {
            /** Rewarded video actions are only inserted when recyclerview is default */

            int fremiumOpenings = adsGetRewardedVideoBonus() + BillingManager.getFremiumOpeningsIncrementRewardedVideo();
            for (int i = 0; i < maxBannerAds; i++) {
                // Indices count earlier inserted placeholders, since each add shifts later items.
                // With 25 files and frequency 10, the placeholders go to indices 10 and 20,
                // leaving 10 files before the first and 9 between the two. fileList must already
                // be at least as long as each index, or add throws.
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

    private void adsBannerListener(){
        if(arraylistBannerAds == null || arraylistBannerAds.size() == 0){
            return;
        }

        int posAd = 0;
        for(final AdView adView : arraylistBannerAds){
            // A per-iteration final copy, because the listener needs a value fixed at creation
            // while posAd keeps changing.
            final int pos = posAd;
            adView.setAdListener(new AdListener(){

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening a banner counts as an opening credit, then the same threshold check
                    // as a rewarded video runs.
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
        int arrayListSize = arraylistFiles.size();
        int i = 1;
        for(AdView bannerAdView : arraylistBannerAds){
            int bannerAdPosition = (i * NATIVE_ADS_FREQUENCY);
            // Index equal to the file count is still allowed and appends at the end. Any further
            // banners are left out of the list.
            if(bannerAdPosition > arrayListSize){
                break;
            }
            fileList.add(bannerAdPosition, bannerAdView);
            i++;
        }
    }

    private void adsPopulate() {
        if (!billingManager.isPro() && !billingManager.hasMinToEnableFeatures()) {
            if (NetworkManager.isConnected(this)) {
                adsStopLoading = false;

                // This is the only place the frequency is set, so the other ad methods that divide
                // or multiply by it depend on this having run first.
                NATIVE_ADS_FREQUENCY = settingsManager.getAdsFreqReal();
                Res.logger("NATIVE_ADS_FREQUENCY " + NATIVE_ADS_FREQUENCY);

                int arrayListSize = arraylistFiles.size();
                // An empty file list produces no placeholders and leaves the ad lists untouched.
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

        // Once the threshold is reached, ads are removed from the list and the adapter is
        // refreshed, so later rewards show the snack only.
        if(billingManager.hasMinToEnableFeatures()){
            adsEnableFeatures();
            adsClearWithNotify();
        }
    }

    private void adsInit(){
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
                    // Pairs with pauseAllMedia in onRewardedVideoAdOpened.
                    resumeAllMedia();
                    if (!billingManager.isPro()) {
                        billingManager.addFromRewardedVideo(adsGetRewardedVideoBonus());
                        adsAfterReward();
                        // Preloads the next video only while the user is still not pro.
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
        setPlaybackColor();
    }

    /**
     * This should return how many openings he gets per each watched reward
     */
    private int adsGetRewardedVideoBonus() {
        // A setting of 0 gives 3 openings per watched video, 1 gives 2, and 2 gives 1. Larger
        // settings give zero or negative bonuses.
        return 3 - settingsManager.getAdsFreq();
    }

    private void adsClearWithNotify(){
        adsClear();
        if(adapterFiles != null){
            adapterFiles.notifyDataSetChanged();
        }
    }

    private void adsClear(){
        if(arraylistRewardedVideoAds != null && arraylistRewardedVideoAds.size() > 0){
            fileList.removeAll(arraylistRewardedVideoAds);
        }
        if(arraylistBannerAds != null && arraylistBannerAds.size() > 0){
            fileList.removeAll(arraylistBannerAds);
        }
    }

    private void adsControl(){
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
        // rewardedVideoAd is null for pro users (see adsInit), so this must only be reached on the
        // non-pro path, as adsControl and onRewarded ensure. The isLoaded check avoids requesting
        // a new video while one is already waiting.
        if(!rewardedVideoAd.isLoaded()){
            rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID", new AdRequest.Builder().build());
        }
    }

    private void setDrawer(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can be null even after setSupportActionBar, so it is guarded.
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
        Collections.sort(arraylistFiles, new SortManager(sortFlag).getComparatorFiles());
    }

    private void sortQueue(int sortFlag){
        Collections.sort(arraylistQueue, new SortManager(sortFlag).getComparatorQueue());
    }

    private void dialogSelectSubtitle(final ObjectPlayback item, final int positionInScreen){
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface() {
            @Override
            public void beforeExec() {
                // Runs before the background scan, so every dialog shows only the results of its
                // own scan.
                if(arraylistExplorer == null){
                    arraylistExplorer = new ArrayList<>();
                }else{
                    arraylistExplorer.clear();
                }
            }

            @Override
            public String exec(String... params) {
                // Recursively scans the whole external root for ".srt" files off the UI thread.
                getExplorer(Constants.ROOT_EXTERNAL_DIRECTORY, ".srt");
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
                            // Negative positions are ignored and leave the dialog open.
                            if(position >= 0){
                                if(arraylistExplorer != null && arraylistExplorer.size() > 0){
                                    ObjectFileExplorer fileSelected = arraylistExplorer.get(position);
                                    item.getFile().setSubtitlePath(fileSelected.getPath());
                                    // Action 91 is sent only after the subtitle path has been
                                    // stored on the file.
                                    mediaClickAction(positionInScreen, 91);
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
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Drops the adapter's listener and the field on dismiss so that they
                            // no longer hold the item and the dialog.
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

    private int currentDisplayType = 0;

    // *********************
    // Deep search methods
    // *********************
    /*
     * Method to build the list of supported extensions
     */
    private  void initDeepSearch(){
        // Built once. Later calls keep the existing rules even if the extension lists would
        // differ.
        if(isDeepSearch && arraylistDeepSearch == null){
            arraylistDeepSearch = new ArrayList<>();
            for(String extension : FileManager.VIDEO_EXTENSIONS){
                // Types 10, 20 and 40 are the same codes compared with currentMediaTypeLoaded in
                // deepSearch.
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, 10));
            }
            for(String extension : FileManager.AUDIO_EXTENSIONS){
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, 20));
            }
            for(String extension : FileManager.IMAGE_EXTENSIONS){
                arraylistDeepSearch.add(new ObjectDeepSearch(extension, 40));
            }
        }
    }

    private List<ObjectDeepSearch> arraylistDeepSearch = null;
    private void deepSearch(String rootPath){
        if(!isDeepSearch){
            return;
        }
        File file = new File(rootPath);
        File[] files = file.listFiles();
        // listFiles returns null for unreadable paths and non-directories, which ends this branch.
        if(files == null){
            return;
        }
        for(File f : files){
            if(f.canRead()){
                String path = f.getAbsolutePath();
                if(f.isDirectory()){
                    deepSearch(path);
                }else{
                    // This return leaves only the current recursion level. The parent directories
                    // keep iterating.
                    if(arraylistFiles == null){
                        Res.logger("arraylistFiles is null in deepSearch");
                        return;
                    }
                    for(ObjectDeepSearch deepSearch : arraylistDeepSearch){
                        int type = deepSearch.getType();
                        // Every rule is tested, so a path ending in two listed extensions is added
                        // once per match. Only the media type currently loaded is kept, and
                        // matching is case-sensitive. deepSearchResults must be non-null before
                        // this runs.
                        if(path.endsWith(deepSearch.getExtension()) && type == currentMediaTypeLoaded){
                            deepSearchResults.add(new ObjectFile(path, type));
                        }
                    }
                }
            }
        }
    }

    private void getExplorer(String rootPath, String extFilter){
        File file = new File(rootPath);
        File[] files = file.listFiles();
        if(files == null){
            return;
        }
        for(File f : files){
            // Hidden entries are only scanned when deep search is on.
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

    private List<ObjectQueue> arraylistQueue = null;

    private List<ObjectFileExplorer> arraylistExplorer = null;
    private AdapterFileExplorer adapterFileExplorer = null;

    private boolean isDeepSearch  = false;
    private List<ObjectFile> deepSearchResults = null;
    private AdapterFileList adapterFiles = null;
    private List<Object> fileList = null;// it's Object because it holds files and ads
    private int currentMediaTypeLoaded = 10;
    private boolean isFolderView = false;
    private List<ObjectFile> arraylistFiles = null;
}
