package com.dorremex.multimediaplayer;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.dorremex.multimediaplayer.adapters.AdapterFileExplorer;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.NotificationsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    //views
    private FragmentDrawer drawerFragment;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewFiles;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    //general
    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private NotificationsManager notificationsManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;
    private RewardedVideoAd rewardedVideoAd = null;
    //fonts
    private Typeface fontPrimary = null;
    private Typeface fontPrimaryBold = null;
    private Typeface fontPrimaryLight = null;
    //others
    private boolean isSelectingMultiple = false;
    private boolean twiceBackToExit = false;
    private BroadcastReceiver brNetwork = null;
    private AdapterPlayback adapterPlayback = null;
    private AdapterFileList adapterFiles = null;
    private int currentMediaTypeLoaded = 10;
    private boolean isSearchEnabled = false;
    private boolean isFullscreen = false;
    private boolean isFromPause = false;
    private boolean isFolderView = false;
    private boolean isFolderListing = false;
    private boolean insideFolder = false;
    private int focusedItemAction = -1;
    private int currentDisplayType = 0;
    private AdapterFileExplorer adapterFileExplorer = null;



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenResolution();//obtain screen resolution

        Res.logger("rotated orientation "+newConfig.orientation);
        Res.logger("isFS in rotation changed? "+isFullscreen);

        // While fullscreen, rotation leaves the lists untouched. Otherwise each list is rebuilt
        // only if its adapter already exists, after the screen resolution has been re-read.
        if(isFullscreen){
            Res.logger("isFS stop rotation here");
        }else{
            massMediaAction(13);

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
        // Each typeface is loaded once on first use and cached for the activity's lifetime. The
        // codes 10, 20 and 30 select regular, bold and light.
        if(fontPrimary == null){
            fontPrimary = Res.getFont(getApplicationContext(),10);
        }

        return fontPrimary;
    }

    @Override
    public Typeface getFontBold() {
        if(fontPrimaryBold == null){
            fontPrimaryBold = Res.getFont(getApplicationContext(),20);
        }

        return fontPrimaryBold;
    }

    @Override
    public Typeface getFontLight() {
        if(fontPrimaryLight == null){
            fontPrimaryLight = Res.getFont(getApplicationContext(),30);
        }

        return fontPrimaryLight;
    }

    //callback from drawerFragment
    @Override
    public void onClick(View view, int position) {
        displayView(position);
    }


    /*
     * Menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.menuDisplayType:
                int message = R.string.label_display_type_grid;

                // Toggles between 0 and 1, and any value other than 1 becomes 1. The toast names
                // the new type, and getDisplayTypeIcon maps 0 to the grid icon.
                if(currentDisplayType == 1){
                    currentDisplayType = 0;
                }else{
                    currentDisplayType = 1;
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
                isSearchEnabled = true;
                break;
            default:
                break;
        }

        // Passing to super means these items are not reported as consumed here. The search item
        // also gets isSearchEnabled from its expand listener.
        return super.onOptionsItemSelected(item);
    }

    private void setPlaybackColor(){
        //if app is not enabled yet, limit bg color
        int playbackColor = R.color.colorPrimaryDark;

        //use the chosen playback color
        if(billingManager.hasMinToEnableFeatures()){
            // This is used as a color resource id, since it is passed to getResources().getColor
            // below.
            playbackColor = settingsManager.getGeneralPlaybackColor();
        }

        //change layout color
        recyclerView.setBackgroundColor(
            getResources().getColor(playbackColor)
        );
    }

    private int getDisplayTypeIcon(){
        return currentDisplayType == 0 ? R.drawable.ic_display_grid : R.drawable.ic_display_list;
    }

    private void hideMenuItem(Menu menu,int id){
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
        if(currentMediaTypeLoaded == 30){
            // Type 30 returns before the search view is configured, so no search listeners are
            // attached in that case.
            hideMenuItem(menu,R.id.menuDisplayType);
            hideMenuItem(menu,R.id.menuMulti);
            hideMenuItem(menu,R.id.menuFilters);
            hideMenuItem(menu,R.id.menuSearch);

            return super.onCreateOptionsMenu(menu);
        }

        // Type 50 behaves as if folder view were off, so its display-type, multi and filter items
        // stay available.
        boolean isFav = currentMediaTypeLoaded == 50;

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
            // Runs after the checks above, so inside a folder these settings win even when
            // isSearchEnabled is set.
            hideMenuItem(menu,R.id.menuDisplayType);
            showMenuItem(menu,R.id.menuMulti);
            showMenuItem(menu,R.id.menuFilters);
        }

        //get the search object from the menu
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setBackgroundColor(getResources().getColor(R.color.black_15));
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setSubmitButtonEnabled(true);
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        //hide file controls while searching, restore them afterwards
        menu.findItem(R.id.menuSearch).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                isSearchEnabled = true;
                // Any selection is dropped and the file controls are hidden for as long as the
                // search field stays expanded.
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
                isSearchEnabled = false;
                // isSearchEnabled is cleared first because onRefresh skips reloading while it is
                // true, so the content would not be reloaded otherwise.
                onRefresh();
                invalidateOptionsMenu();

                return true;
            }
        });

        //check for text changes
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, because
                // filtering already happens as the text changes.
                return false;//not implemented
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchFiles(newText);//search onChange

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
        if(isFolderListing()){
            // Inside a folder listing a refresh does not reload content.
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
                massMediaAction(10);
                break;
            case R.id.bMuteUnmuteAll:
                massMediaAction(20);
                break;
            case R.id.bLockUnlockAll:
                massMediaAction(30);
                break;
            case R.id.bRemoveAll:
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
        // setIntent comes first so later getIntent calls return this intent, not the one that
        // started the activity.
        setIntent(intent);
        listenIntent(intent);
    }

    /**
     * Back press is handled in priority order: an open drawer swallows it, an expanded panel is
     * collapsed, then a multi-selection, a focused action (55 or 70) or a folder listing is
     * unwound before exit is considered.
     */
    @Override
    public void onBackPressed() {
        //if the panel is expanded - collapse panel
        boolean panelUpdated = false;

        //if drawer is open - do nothing
        if(isDrawerOpen()){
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
            if(focusedItemAction == 55 || focusedItemAction == 70){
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
                        // Exit needs two presses within 1500 ms, and a press that only collapsed
                        // the panel never counts toward it.
                        if(twiceBackToExit){
                            //super will exit the app
                            super.onBackPressed();

                            return;
                        }

                        twiceBackToExit = true;

                        simpleAlertersManager.showSnack(
                            labelsManager.getLabelFromRes(R.string.info_press_twice_exit)
                        );

                        // Clears the flag after 1500 ms, so a second press later than that shows
                        // the hint again instead of exiting.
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

        // Only the first result is checked, and an empty array, as when the request is
        // interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode){
            // Both request codes lead to the same reload of type 10 and selection of the first
            // tab; a denial does nothing here.
            case 20:
            case 21:
                if(granted){
                    //reload
                    loadMediaFromDevice(10);
                    //load default content-> all
                    selectFirstTab();
                }
                break;
            default:
                break;
        }
    }

    //broadcast receiver -watches action.HEADSET_PLUG
    public class HeadphonesReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(
                intent.getAction() != null
                &&
                intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){

                // -1 marks a missing extra. It and any state other than 0 or 1 are only logged.
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 0:// unplug
                    case 1:// plug
                        break;
                    default:
                        Res.logger("headPhonesListener state: " + state);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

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
            // Cleared before reloading so the reload runs once per pause. The flag starts false,
            // so the first resume after creation does not reload.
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

        if(isFullscreen){
            closeFullscreen();
        }

        // Media keeps playing in the background only when this setting is on.
        if(!settingsManager.getPlaybackPlayInBack()){
            pauseAllMedia();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy(this);
        }

        notificationsManager.hideControls();

        // false skips the confirmation that the remove-all button asks for.
        removeAllMedia(false);

        closeBReceiver(brNetwork);

        billingManager.destroy();

        if(db != null){
            db.closeDb("main onDestroy");
        }

        if(alertDialogManager != null){
            alertDialogManager.dismiss();
        }

        // Callbacks are detached so the adapters no longer call back into this destroyed activity.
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
