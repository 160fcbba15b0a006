package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.dorremex.multimediaplayer.adapters.AdapterFileList;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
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
import com.dorremex.multimediaplayer.objects.ObjectCache;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen holding the playback screens and the media file list. Row and screen events arrive
 * as integer action codes handled by mediaFilesClickAction and mediaClickAction.
 */
public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView recyclerViewFiles;
    private TextView tvNoFiles;

    private DatabaseHandler db = null;
    private SettingsManager settingsManager = null;
    private AlertDialogManager alertDialogManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private BillingManager billingManager = null;
    private LabelsManager labelsManager = null;

    private boolean isSelectingMultiple = false;
    private AdapterPlayback adapterPlayback = null;
    private AdapterPlayback adapterPlaybackFullscreen = null;
    private AdapterFileList adapterFiles = null;
    private List<ObjectPlayback> arraylistPlayback = null;
    private List<ObjectPlayback> arraylistPlaybackFullscreen = null;
    private List<Object> fileList = null;
    private List<ObjectFile> arraylistFiles = null;
    /**
     * Folder deletion compares each file's type with this value.
     */
    private int currentMediaTypeLoaded = 10;
    private boolean isFullscreen = false;
    private Dialog dialogFullscreen = null;
    /**
     * -1 means no playback screen is focused or no action is pending.
     */
    private int focusedItemPosition = -1;
    private int focusedItemAction = -1;
    private List<ObjectQueue> arraylistQueue = null;




    /**
     * Dispatches an action code for the file row at position in fileList. A null entry is logged
     * and ignored. Any other entry is cast to ObjectFile.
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
            case -10:
                // No popup is shown while several files are being selected.
                if (!isSelectingMultiple) {
                    AdapterFileList.ViewHolder holder = (AdapterFileList.ViewHolder)
                            recyclerViewFiles.findViewHolderForAdapterPosition(position);
                    holder.popupMenu(ActivityMain.this, position, type, db.inFavorites(path, type),
                            arraylistPlayback != null && arraylistPlayback.size() > 0 && focusedItemAction != 70,
                            file.isFolder());
                }
                break;

            case 20:
                if (file.isFolder()) {
                    alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_blacklist_add, path));
                    alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Folders are blacklisted directly with type 0, without the billing
                            // check and playback reset that blacklistControl applies to single
                            // files.
                            db.addBlacklist(path, 0);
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

            case 40:
                dialogProperties(file);
                break;

            case 41:
                if (file.isFolder()) {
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
                                    // Only files whose type equals currentMediaTypeLoaded are
                                    // deleted. The folder itself is deleted only if listing it
                                    // again afterwards finds it empty, so folders holding other
                                    // files remain.
                                    for (File toDelete: list) {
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
                            // On success the favourite and blacklist rows for this path are also
                            // removed, so the database keeps no entries for a deleted file.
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

            case 42:
                shareFile(file);
                break;

            case 50:
                // Checking first keeps duplicate favourites out. A failed add shows no message.
                if (db.inFavorites(path, type)) {
                    simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_fav_duplicate, name));
                } else {
                    if (db.addFavorite(path, type)) {
                        simpleAlertersManager.showSnack(R.string.success_fav_add);
                    }
                }
                break;

            case 51:
                alertDialogManager.setMessage(labelsManager.replaceLabel(R.string.q_fav_remove, name));
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (db.removeFavorites(path, type)) {
                            // fileList drops the row by index and arraylistFiles drops the same
                            // file by object. The favourites count is taken after the removal.
                            fileList.remove(position);
                            arraylistFiles.remove(file);
                            simpleAlertersManager.showSnack(R.string.success_fav_remove);
                            triggerRefreshMediaFiles();

                            int totalFavs = arraylistFiles.size();
                            countFilesFound(totalFavs);
                        } else {
                            simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.err_fav_remove, name));
                            alertDialogManager.dismiss();
                        }
                    }
                });
                alertDialogManager.show();
                break;

            case 73:
                dialogScreenQueue(position);
                break;
        }
    }

    /**
     * Blacklists a single file, then stops every playback screen showing that path. Does nothing
     * unless the billing minimum is met. A position of -1 means no list row is involved: no row is
     * removed and no success or error snack is shown.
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
                // Matches are collected first and stopped afterwards, because action 12 removes
                // entries from arraylistPlayback, and removing them inside this loop would skip
                // items or overrun the list.
                List<ObjectPlayback> toReset = new ArrayList<>();
                for (int i = 0; i < total; i++) {
                    ObjectPlayback item = arraylistPlayback.get(i);
                    // Paths are compared ignoring case, as in the progress lookup below.
                    if (item.getFile().getPath().equalsIgnoreCase(path)) {
                        toReset.add(item);
                    }
                }
                total = toReset.size();
                for (int i = 0; i < total; i++) {
                    ObjectPlayback item = toReset.get(i);
                    // The position is looked up again by screen number for each match, because
                    // every earlier stop shifts the indices of the remaining playback items.
                    int pos = getPlaybackPositionByScreen(item.getFile().getScreenNumber());
                    mediaClickAction(pos, 12);
                }
                updateFooter();
            }

            // For type 50 the file list is reloaded, and an empty list shows the no-favorites
            // message.
            if (type == 50) {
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

    /**
     * Clears both the favourite and the blacklist row for this path and type.
     */
    private void removeOnNotFound(String path, int type) {
        db.removeFavorites(path, type);
        db.removeBlacklist(path, type);
    }

    /**
     * Sends -10 to the focused screen to toggle its options off, then clears the focus. The
     * pending action is reset even when nothing was focused.
     */
    private void cancelFocusedAction() {
        if (focusedItemPosition != -1) {
            mediaClickAction(focusedItemPosition, -10);
            focusedItemPosition = -1;
        }
        focusedItemAction = -1;
    }
/** ==================================== Event methods end ======================================== */




/** =========================================== Playback ============================================== */
    private void mediaClickAction(int position, int action) {
        // Focus is cleared, the action recorded and multi-select cancelled before any validation,
        // so even a call that returns early leaves these reset.
        focusedItemPosition = -1;
        focusedItemAction = action;
        cancelMultipleSelect();
        // && binds tighter than ||, so in fullscreen only the negative-position check applies and
        // the item comes from arraylistPlaybackFullscreen instead.
        if (position < 0 || !isFullscreen && (arraylistPlayback == null || arraylistPlayback.get(position) == null)) {
            return;
        }

        ObjectPlayback item;
        if (!isFullscreen) {
            item = arraylistPlayback.get(position);
        } else {
            item = arraylistPlaybackFullscreen.get(position);
        }
        AdapterPlayback.MediaHolder holder = getHolder(position);

        if (isFullscreen) {
            Res.logger("get holder of fullscreen");
            // In fullscreen the holder is always taken from index 0, while position still selects
            // the item from the fullscreen list.
            holder = getHolderFullscreen(0);
        }
        if (holder == null) {
            Res.logger("holder is null for pos " + position + " && action " + action);
            return;
        }

        final ObjectFile file = item.getFile();
        final boolean isAudio = file.getType() == 20;
        int screenNumber = file.getScreenNumber();

        switch (action) {
            case -10:
                holder.toggleMoreOptions();
                break;
            case -11:
                holder.hideMoreOptions();
                break;

            case 20:
                holder.showControls();
                break;

            case 21:
                holder.hideControls(isAudio);
                break;

            case 30:
                holder.resumePlayer();
                break;

            case 31:
                holder.pausePlayer();
                break;

            case 12:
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
                // Progress is stored only when strictly between 0 and the total duration, so
                // unstarted or finished playback is not remembered. It is merged into the existing
                // JSON vars, keeping their other keys.
                if (settingsManager.getPlaybackRememberProgress() && progress > 0
                        && progress < holder.getTotalDuration()) {
                    try {
                        JSONObject json = new JSONObject();
                        String vars = db.getFileVar(file.getPath(), file.getType());
                        if (vars != null) {
                            json = new JSONObject(vars);
                        }
                        json.put("progress", progress);
                        int toUpdatePosition = -1;
                        int size = arraylistFiles.size();
                        for (int i = 0; i < size; i++) {
                            // Same case-insensitive path match, used to refresh the matching file
                            // row.
                            if (arraylistFiles.get(i).getPath().equalsIgnoreCase(file.getPath())) {
                                toUpdatePosition = i;
                                break;
                            }
                        }
                        file.setVars(json.toString());
                        adapterFiles.notifyItemChanged(toUpdatePosition);
                        db.updateFileVar(file.getPath(), file.getType(), json.toString());
                    } catch (JSONException e) {
                        Res.logger("json file var ex " + e.toString());
                    }
                }
                // The item is removed only after its cache and progress are saved, since those
                // reads need the holder and file. clearQueue then drops this screen's queue.
                arraylistPlayback.remove(position);
                adapterPlayback.notifyItemRemoved(position);
                clearQueue(screenNumber);
                // Undoes the touch listener that action 110 installs for web content.
                if (holder.getWebView() != null) {
                    recyclerView.setOnTouchListener(null);
                }
                // Removing the last screen hands over to allMediaRemoved.
                if (arraylistPlayback.size() == 0) {
                    allMediaRemoved();
                }
                break;

            case 32:
                holder.stopPlayer();
                holder.hideControls(isAudio);
                break;

            case 50:
                if (file.getType() == 40) {
                    holder.scaleImage();
                } else {
                    holder.scaleVideo();
                }
                item.setScale(holder.getScale());
                break;

            case 100:
                if (file.getType() == 40) {
                    holder.restoreScaleImage();
                } else {
                    holder.restoreScaleVideo();
                }
                break;

            case 51:
                holder.rotateVideoAndImage();
                break;

            case 101:
                holder.restoreRotation();
                break;

            case 120:
                holder.setSeekerPosition(item.getProgress());
                break;

            case 40:
                if (isFullscreen) {
                    closeFullscreen();
                    break;
                }
                // Progress is read before pausing and stopping the cache so the fullscreen dialog
                // can start from the same point. When already fullscreen, this action closes it
                // instead.
                item.setProgress(holder.getSeekerCurrentPosition());
                holder.pausePlayer();
                holder.cacheStop();
                dialogFullscreen(item, position);
                break;

            case 41:
                holder.isFullscreen();
                break;

            case 110:
                final WebView webView = holder.getWebView();
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (webView != null) {
                            // Lets the web view's parent intercept touches again. Returning false
                            // keeps normal RecyclerView handling.
                            webView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });
                break;

            case 55:
                // Marks this screen as the target for the next media chosen from the list. Cancel
                // restores the panel and clears the focus.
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

            case 13:
                // In fullscreen this only closes fullscreen. Otherwise removal is confirmed and
                // then performed through action 12.
                if (item.isFullscreen() || isFullscreen) {
                    closeFullscreen();
                    break;
                }
                alertDialogManager.setMessage(labelsManager.replaceLabel(
                        R.string.q_screen_remove, file.getScreenNumberLabel()));
                alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mediaClickAction(position, 12);
                        alertDialogManager.dismiss();
                    }
                });
                alertDialogManager.show();
                break;

            case 60:
                holder.seekerForward();
                break;

            case 61:
                holder.seekerRewind();
                break;

            case 35:
                if (item.isLooping()) {
                    item.setLooping(false);
                    holder.setIconLoop(false);
                } else {
                    item.setLooping(true);
                    holder.setIconLoop(true);
                }
                break;

            case 36:
                if (item.isLocked()) {
                    item.setLocked(false);
                    holder.unlockControls();
                } else {
                    holder.lockControls();
                    item.setLocked(true);
                }
                break;

            case 37:
                item.setLocked(true);
                holder.lockControls();
                break;

            case 38:
                item.setLocked(false);
                holder.unlockControls();
                break;

            // Keeps this screen focused while a file for its queue is chosen from the list.
            case 70:
                focusedItemPosition = position;
                queueSelect(file);
                collapseSlidingPanel();
                break;

            case 39:
                // Without a queue, a fullscreen video or image gets action 41. With a queue,
                // playback moves on through action 78.
                if (!inQueue(screenNumber, file)) {
                    if (!isAudio && item.isFullscreen()) {
                        mediaClickAction(position, 41);
                    }
                } else {
                    queuePlayNextPrev(file, 78);
                }
                break;

            case 71:
                int queueItemPositionByPath = getQueuePositionLabel(screenNumber, file);
                int queueTotalByScreen = getQueueTotal(screenNumber);
                holder.initQueue(queueItemPositionByPath, queueTotalByScreen);
                ObjectQueue queueItem = getQueueOfScreen(screenNumber);
                if (queueItem != null && queueItem.isLooping()) {
                    holder.setIconQueueLoop(true);
                }
                queueLoop(screenNumber, holder, false);
                break;

            case 72:
                if (arraylistQueue != null && arraylistQueue.size() > 0) {
                    for (ObjectQueue queue: arraylistQueue) {
                        if (queue.getScreenNumber() == screenNumber) {
                            // Drops the most recently added file from the queue of this screen,
                            // then action 71 redraws the queue position and total.
                            queue.removeFile(queue.getFiles().size() - 1);
                        }
                    }
                    simpleAlertersManager.showSnack(R.string.success_queue_undo);
                    mediaClickAction(position, 71);
                }
                break;

            case 79:
                queueLoop(screenNumber, holder, true);
                break;

            case 75:
                dialogQueue(screenNumber);
                break;

            case 76:
                holder.hideQueue();
                break;

            case 77:
            case 78:
                queuePlayNextPrev(file, action);
                break;

            // webserver
            case 130:
                holder.cacheToggle(file.getPath());
                break;

            case 134:
                if (file.isFromWeb()) {
                    holder.cacheStop();
                    holder.setIconCache(false);
                }
                break;

            case 131:
                Res.logger("ACTION_MEDIA_CACHE_CHECK_DISK " + file.getPath());
                ObjectCache objectCacheCheck = db.getCache(file.getPath());
                // Only a cache at 100 percent progress leads to the switch to the disk copy.
                if (objectCacheCheck != null && objectCacheCheck.getProgress() == 100) {
                    mediaClickAction(position, 132);
                }
                break;

            case 132:
                ObjectCache objectCache = db.getCache(file.getPath());
                if (objectCache != null) {
                    holder.stopPlayer();
                    // The path is switched to the cached copy only if that file exists on disk.
                    // cancelFromWeb keeps a later stop (action 12) from writing cache progress
                    // back to the database.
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
            case 90:
                dialogSelectSubtitle(item, position);
                break;
            case 91:
                holder.loadSubtitle(file.getSubtitlePath());
                break;
            case 92:
                holder.toggleSubtitle();
                break;

            // Both codes open the same seek dialog, which receives the action to tell them apart.
            case 140:
            case 201:
                dialogSeekbar(item, position, action);
                break;

            // audio
            case 200:
            case 210:
            case 220:
            case 221:
                mediaVolumeManager(item, holder, action);
                break;
        }
    }
}
