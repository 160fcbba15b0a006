package com.dorremex.multimediaplayer;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFavorite;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements
        Interfaces.ViewControls,
        Interfaces.SwitchViewListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    // Helpers
    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;
    private FileManager fileManager = null;

    // Controls
    private boolean adsStopLoading = false;
    private boolean isSelectingMultiple = false;
    private CardView cvMultipleSelect;
    private FloatingActionButton fabMultiple;
    private LinearLayout llMassActions;
    private TextView tvMultipleSelect;

    // Data
    private List<ObjectFile> arraylistFiles = null;
    private List<ObjectFile> arraylistFilesClone = null;
    private List<Object> fileList = null;
    private int currentMediaTypeLoaded = 10;

    // Deep Search
    private boolean isDeepSearch = false;
    private List<ObjectFile> deepSearchResults = null;
    private List<ObjectFile> deepSearchResultsAppend = null;

    // Display options
    private int currentDisplayType = 0;
    private int focusedFolderPosition = -1;
    private boolean insideFolder = false;
    private boolean isFolderView = false;
    private boolean isFolderListing = false;

    // Adapters
    private AdapterFileList adapterFiles = null;

    // Labels
    private TextView tvNoFiles;

    // RecyclerView
    private RecyclerView recyclerViewFiles;

    private SwipeRefreshLayout swipeRefreshLayout;

    private List<ObjectPlayback> arraylistPlayback = null;

    /**
     * Treats null and empty the same.
     */
    private boolean isArraylistPlaybackNull() {
        return (arraylistPlayback == null || arraylistPlayback.size() == 0);
    }

    /**
     * Treats null and empty the same. Every multiple-select entry point relies on this to do
     * nothing when there are no files.
     */
    private boolean isArraylistFilesNull() {
        return (arraylistFiles == null || arraylistFiles.size() == 0);
    }

    /**
     * Does nothing on a null or empty file list. The counter is reset to 0 before the selection UI
     * appears.
     */
    private void showMultipleSelect() {
        if (!isArraylistFilesNull()) {
            countMultipleSelect(0);
            isSelectingMultiple = true;
            cvMultipleSelect.setVisibility(View.VISIBLE);

            if (isFolderView) {
                adapterFiles.setInsideFolder(true);
            }

            adapterFiles.setSelectingMultiple(true);
            updateFooter();
            massFilesActions(50);
        }
    }

    private void toggleMultipleSelect() {
        if (!isArraylistFilesNull()) {
            cancelFocusedAction();
            if (isSelectingMultiple) {
                cancelMultipleSelect();
            } else {
                showMultipleSelect();
            }
        }
    }

    private void cancelMultipleSelect() {
        if (!isArraylistFilesNull()) {
            fabMultiple.setVisibility(View.GONE);
            isSelectingMultiple = false;
            cvMultipleSelect.setVisibility((View.GONE));
            updateFooter();

            // Checked flags are cleared so the next selection starts from zero.
            for (ObjectFile list : arraylistFiles) {
                if (list.isChecked()) {
                    list.setChecked(false);
                }
            }

            // The adapter can still be null here when no files were loaded since the last reset.
            if (adapterFiles != null) {
                adapterFiles.setInsideFolder(false);
                adapterFiles.setSelectingMultiple(false);
            }
            massFilesActions(51);
        }
    }

    private void countMultipleSelect(int i) {
        tvMultipleSelect.setText(labelsManager.replaceLabelNumber(R.string.label_files_selected, i));
    }

    /**
     * The adapter is detached before the lists are replaced with new objects, so the RecyclerView
     * never binds against lists that are being swapped out.
     */
    private void resetFiles(int mediaTypeToLoad) {
        recyclerViewFiles.setAdapter(null);

        currentMediaTypeLoaded = mediaTypeToLoad;
        resetFilesVars();
    }

    private void resetFilesVars() {
        insideFolder = false;
        isFolderListing = false;
        arraylistFiles = new ArrayList<>();
        fileList = new ArrayList<>();
        fabMultiple.setVisibility(View.GONE);
        isSelectingMultiple = false;
    }

    /**
     * Re-lists the focused folder when a folder listing is shown.
     * Returns whether the folder was listed again.
     */
    private boolean isFolderListing() {
        boolean isSelected = false;

        Res.logger("focusedFolderPosition in refresh " + focusedFolderPosition);

        // This only re-lists when a folder listing is active, a folder position was recorded, and
        // files exist. Otherwise it returns false and the caller handles the refresh.
        if (isFolderListing &&
                focusedFolderPosition != -1 &&
                arraylistFiles != null && arraylistFiles.size() > 0) {

            // The path is read from fileList at focusedFolderPosition before listFolder runs. That
            // position was stored when the folder was tapped, so it must still point at the same
            // entry in fileList.
            String path = ((ObjectFile) fileList.get(focusedFolderPosition)).getPath();
            isSelected = true;
            listFolder(path);
            // One entry is left out of the count. Inside a folder, onClick treats position 0 as an
            // entry that reloads the whole media type rather than as a file.
            countFilesFound(arraylistFiles.size() - 1);
            cancelMultipleSelect();
        }

        return isSelected;
    }

    private void loadMediaFromDevice(final int type) {
        adsStopLoading = true;
        tvNoFiles.setVisibility(View.GONE);

        // The reset happens before the type 40 check, so when image scanning is locked the
        // previous list is still cleared and nothing is loaded.
        resetFiles(type);

        if (type == 40 && !settingsManager.getGalleryLoadImages()) {
            simpleAlertersManager.showToast(labelsManager.getLabelFromRes(R.string.info_unlock_images_scan));
        } else {

            fileManager.setShowSmallFiles(settingsManager.getShowSmallFiles());

            swipeRefreshLayout.setRefreshing(true);

            AsyncTaskManager task = new AsyncTaskManager(true);
            task.setInterface(new Interfaces.AsyncInterface() {
                @Override
                public void beforeExec() {
                    adapterFiles = null;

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
                        // Folder view applies to every type except 50 and forces display type 1.
                        // Each existing file adds or counts its parent folder, and files that no
                        // longer exist on disk are skipped.
                        if (type != 50 && settingsManager.getGalleryEnableFolderView()) {
                            currentDisplayType = 1;
                            String fullPath;

                            while (cursor.moveToNext()) {

                                fullPath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
                                String path = FileManager.getFolderPath(fullPath);

                                if (path != null) {
                                    if (!new File(fullPath).exists()) {
                                        continue;
                                    }
                                    appendFolder(fullPath, type);
                                    deepSearch(path);
                                }
                            }

                        } else {
                            currentDisplayType = settingsManager.getGeneralDisplayType();

                            if (type == 50) {
                                List<ObjectFavorite> favorites = db.getFavorites();

                                for (ObjectFavorite favorite : favorites) {

                                    String path = favorite.getFile().getPath();
                                    int mediaType = favorite.getFile().getType();
                                    ObjectFile obj = new ObjectFile(path, mediaType);

                                    // Web favorites are added as they are, with no existence,
                                    // blacklist, modified-time or duration handling. A missing
                                    // local favorite is passed to removeOnNotFound and left out.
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

                                        if (mediaType == 20) {
                                            obj.setAlbumArt(
                                                    DatabaseHandler.getAlbumArt(
                                                            getApplicationContext(), path
                                                    )
                                            );
                                        }

                                        DatabaseHandler.getDuration(getApplicationContext(), obj);
                                    }

                                    arraylistFiles.add(obj);
                                }
                            } else {
                                while (cursor.moveToNext()) {
                                    appendFile(cursor, type, 0);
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

                                        // Matching is by exact path string, so each deep search
                                        // hit is compared against every listed file. Two spellings
                                        // of the same file both get added.
                                        for (ObjectFile o : arraylistFiles) {
                                            String filePath = o.getPath();

                                            if (filePath.equals(deepSearchPath)) {
                                                fileExists = true;
                                                break;
                                            }
                                        }

                                        if (fileExists != true) {
                                            Res.logger("hidden file " + f.getPath());

                                            // Folders and blacklisted paths found by deep search
                                            // never reach the list.
                                            if (f.isFolder() || inBlacklist(deepSearchPath, type)) {
                                                continue;
                                            }

                                            ObjectFile obj = new ObjectFile(deepSearchPath, type);

                                            if (fileManager.getDuration() || fileManager.getAlbumArt()) {
                                                try {
                                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                                    metaRetriever.setDataSource(getApplicationContext(), Uri.fromFile(deepSearchFile));

                                                    if (fileManager.getDuration()) {
                                                        // parseInt throws NumberFormatException when no
                                                        // duration is present. That is a RuntimeException,
                                                        // so the catch below keeps the file in the list
                                                        // without metadata.
                                                        obj.setDuration(Integer.parseInt(
                                                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                                        ));
                                                    }

                                                    if (fileManager.getAlbumArt()) {
                                                        obj.setAlbumArt(
                                                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                                                        );
                                                    }

                                                    metaRetriever.release();
                                                } catch (RuntimeException ex) {
                                                    Res.logger("RuntimeException retriever of data: " + deepSearchPath);
                                                }
                                            }

                                            obj.setFromDeepSearch();
                                            obj.setModified(deepSearchFile.lastModified());

                                            deepSearchResultsAppend.add(obj);
                                        }
                                    }

                                    if (deepSearchResultsAppend.size() > 0) {
                                        arraylistFiles.addAll(deepSearchResultsAppend);
                                    }
                                }

                                // The duration is in milliseconds, so a 19 s clip (19000) is
                                // dropped while a 20 s clip (20000) stays. The filter runs only
                                // with deep search on, small files hidden, and types other than
                                // 40.
                                if (isDeepSearch && !showSmallFiles && type != 40) {

                                    List<ObjectFile> filesToRemove = new ArrayList<>();

                                    for (ObjectFile f : arraylistFiles) {
                                        if (f.getDuration() < 20000) {
                                            filesToRemove.add(f);
                                        }
                                    }

                                    arraylistFiles.removeAll(filesToRemove);
                                }
                            }

                            // Stored per-file vars are looked up only for types 10 and 20. That is
                            // one database query per listed file.
                            if (settingsManager.getPlaybackRememberProgress() &&
                                    (type == 20 || type == 10)) {

                                for (ObjectFile file :
                                        arraylistFiles) {
                                    String fileVar = db.getFileVar(file.getPath(), file.getType());

                                    if (fileVar != null) {
                                        file.setVars(fileVar);
                                    }
                                }

                            }
                        }

                        cursor.close();
                        // Sorting happens before the copy into fileList, so the displayed order
                        // follows the sort setting.
                        sortFiles(settingsManager.getSettingsSortBy());

                        // Copy the files into the displayed list
                        fileList = new ArrayList<>();
                        fileList.addAll(arraylistFiles);

                        if (type != 50) {
                            // Ads
                            adsPopulate();
                        }

                        arraylistFilesClone = new ArrayList<>();
                        arraylistFilesClone.addAll(arraylistFiles);

                        if (isDeepSearch && deepSearchResultsAppend != null
                                && deepSearchResultsAppend.size() > 0) {
                            arraylistFilesClone.addAll(deepSearchResultsAppend);
                        }
                    }

                    return null;
                }

                @Override
                public void afterExec(String result) {
                    invalidateOptionsMenu();
                    swipeRefreshLayout.setRefreshing(false);

                    // Ads
                    adsBannerListener();

                    // Count of results found
                    int totalResults = arraylistFiles.size();

                    countFilesFound(totalResults);

                    // With no results the adapter is not rebuilt. Types 20 and 40 pick the audio
                    // and image label and icon, other types fall back to video, and type 50 shows
                    // the favorites message instead.
                    if (totalResults > 0) {
                        setFilesAdapter();
                    } else {
                        int labelResource = R.string.label_media_video;
                        int drawableIcon = R.drawable.large_video;

                        switch (type) {
                            case 20:
                                labelResource = R.string.label_media_audio;
                                drawableIcon = R.drawable.large_audio;
                                break;
                            case 40:
                                labelResource = R.string.label_media_image;
                                drawableIcon = R.drawable.large_image;
                                break;
                        }

                        // Display informative label
                        tvNoFiles.setVisibility(View.VISIBLE);

                        if (type == 50) {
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

    private void setFilesAdapter() {
        adapterFiles = new AdapterFileList(getApplicationContext(), fileList, currentDisplayType);
        adapterFiles.setFonts(getFontRegular(), getFontLight());
        adapterFiles.setGeneralInterface(new Interfaces.GeneralInterface() {
            @Override
            public void onClick(int i) {
                if (i >= 0) {
                    ObjectFile file = (ObjectFile) fileList.get(i);

                    // Position 0 inside a folder reloads the full media type and leaves the
                    // folder. Any selection in progress is dropped first so checked flags do not
                    // carry over.
                    if (i == 0 && insideFolder) {
                        // Clear selection if is selecting
                        if (isSelectingMultiple) {
                            cancelMultipleSelect();
                        }

                        loadMediaFromDevice(file.getType());
                    } else {

                        // While selecting, a tap toggles the row's check through its holder
                        // instead of opening the file or folder.
                        if (isSelectingMultiple) {
                            AdapterFileList.ViewHolder holder = getHolderFiles(i);
                            holder.triggerCheck(i, holder.isChecked());
                        } else if (file.isFolder()) {

                            if (file.goBackOnAction()) {
                                // Clear selection if is selecting
                                if (isSelectingMultiple) {
                                    cancelMultipleSelect();
                                }

                                loadMediaFromDevice(file.getType());
                            } else {
                                // This position is what isFolderListing uses on refresh to list
                                // the same folder again.
                                focusedFolderPosition = i;
                                Res.logger("focusedFolderPosition in onClick " + focusedFolderPosition);

                                String path = file.getPath();
                                listFolder(path);
                                // The count shown is the per-folder total gathered by
                                // appendFolder, not the size of the listed folder.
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

        adapterFiles.setCheckboxInterface(new Interfaces.CheckboxInterface() {
            @Override
            public void onChecked(int position, boolean isChecked) {

                if (position >= 0) {
                    AdapterFileList.ViewHolder h = getHolderFiles(position);

                    // isChecked is the state before the tap, so the holder is flipped to the
                    // opposite. The model then copies the holder's new state.
                    if (isChecked) {
                        h.uncheckFile();
                    } else {
                        h.checkFile();
                    }

                    arraylistFiles.get(position).setChecked(h.isChecked());

                    int countChecked = 0;
                    int vizFab = View.GONE;
                    int vizMass = View.VISIBLE;

                    // At least one checked file shows the FAB and hides mass actions. With none
                    // checked this reverses, and mass actions change only if the setting enables
                    // them.
                    for (ObjectFile o : arraylistFiles) {
                        if (o.isChecked()) {
                            countChecked++;
                            vizFab = View.VISIBLE;
                            vizMass = View.GONE;
                        }
                    }

                    if (settingsManager.getMassControlsEnable()) {
                        llMassActions.setVisibility(vizMass);
                    }

                    fabMultiple.setVisibility(vizFab);
                    countMultipleSelect(countChecked);
                }
            }
        });

        setLayoutManagerFiles();
        recyclerViewFiles.setAdapter(adapterFiles);
    }

    private void appendFolder(String fullPath, int type) {
        String path = FileManager.getFolderPath(fullPath);

        // Folders are blacklist-checked with type 0, the same type appendFile uses for a file's
        // parent folder.
        if (path != null && !inBlacklist(path, 0)) {
            // Check if folder exists
            if (arraylistFiles != null && arraylistFiles.size() > 0) {
                boolean fileExists = false;

                // A folder entry is added only once per path, no matter how many files point to
                // it.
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

                for (ObjectFile o : arraylistFiles) {
                    if (o.isFolder() && o.getPath().equals(path)) {
                        // Skip count if it's in blacklist
                        if (!inBlacklist(fullPath, type) && new File(fullPath).exists()) {
                            // Each call adds one to the matching folder's total, but only for a
                            // file that exists and is not blacklisted under its media type.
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

    private boolean inBlacklist(String path, int type) {
        boolean isBlacklisted = false;

        // The blacklist is consulted only when billing enables the features. Otherwise nothing
        // counts as blacklisted.
        if (billingManager.hasMinToEnableFeatures()) {
            isBlacklisted = db.inBlacklist(path, type);
        }

        return isBlacklisted;
    }

    /**
     * Appends the file at the cursor position to the files list (0) or to the clone list (1).
     */
    private void appendFile(Cursor cursor, int type, int addTo) {
        String fullPath = cursor.getString(cursor.getColumnIndex(fileManager.getColData()));
        File file = new File(fullPath);

        // Files the cursor reports but that are missing on disk go to removeOnNotFound and are not
        // listed.
        if (!file.exists()) {
            removeOnNotFound(fullPath, type);
        } else {
            String path = FileManager.getFolderPath(fullPath);

            // Skip append if it's in blacklist
            if (!inBlacklist(fullPath, type) && !inBlacklist(path, 0)) {
                ObjectFile obj = new ObjectFile(fullPath, type);
                obj.setModified(file.lastModified());

                if (fileManager.getDuration()) {
                    obj.setDuration(cursor.getInt(cursor.getColumnIndex(fileManager.getColDuration())));
                }

                if (fileManager.getAlbumArt()) {
                    obj.setAlbumArt(DatabaseHandler.getAlbumArt(cursor));
                }

                // Any addTo value other than 0 or 1 drops the built object silently.
                switch (addTo) {
                    case 0:
                        arraylistFiles.add(obj);
                        break;
                    case 1:
                        arraylistFilesClone.add(obj);
                        break;
                }
            }
        }
    }
}
