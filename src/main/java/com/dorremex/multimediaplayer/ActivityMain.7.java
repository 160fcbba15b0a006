package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorremex.multimediaplayer.adapters.AdapterPlayback;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.helpers.WebFunctionsManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectAppInfo;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.dorremex.multimediaplayer.objects.ObjectQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity implements Interfaces.ViewControls, Interfaces.SwitchViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SettingsManager settingsManager = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private LabelsManager labelsManager = null;

    private RecyclerView recyclerView;
    private List<ObjectPlayback> arraylistPlayback = null;
    private RecyclerView recyclerViewFullscreen;
    private List<ObjectPlayback> arraylistPlaybackFullscreen = null;
    private AdapterPlayback adapterPlaybackFullscreen = null;
    private boolean isFullscreen = false;
    private Dialog dialogFullscreen = null;
    /**
     * -1 means no item has focus.
     */
    private int focusedItemPosition = -1;
    /**
     * Both stay -1 until fullscreen is first opened. The level is kept as a percent, not as the
     * raw system value.
     */
    private int currentBrightnessMode = -1;
    private int currentBrightnessLevel = -1;


    private List<ObjectQueue> arraylistQueue = null;

    /**
     * Type 40 files can't be queued. A file already in the screen's queue is not added again;
     * unless the request came from the snackbar, the screen is offered for selection instead.
     */
    private void addToQueue(ObjectFile objectFile, boolean fromSnack) {
        final int screenNumberFocused = objectFile.getScreenNumber();
        if (objectFile.getType() == 40) {
            simpleAlertersManager.showToast(R.string.info_queue_invalid);
        } else {
            if (inQueue(screenNumberFocused, objectFile)) {
                simpleAlertersManager.showSnack(labelsManager.replaceLabel(R.string.info_queue_duplicate, objectFile.getName()));
                if (!fromSnack) {
                    queueSelect(objectFile);
                }
            } else {
                if (arraylistQueue == null) {
                    arraylistQueue = new ArrayList<>();
                }
                ObjectQueue queue = getQueueOfScreen(screenNumberFocused);
                // The first queued file on a screen starts a new queue seeded with the screen's
                // current file, so the queue always starts at what is playing. Queuing that same
                // file again (ignoring case) is refused.
                if (queue == null) {
                    ObjectFile rootFile = arraylistPlayback.get(screenNumberFocused).getFile();
                    if (rootFile.getPath().equalsIgnoreCase(objectFile.getPath())) {
                        simpleAlertersManager.showToast(R.string.info_queue_same_as_root);
                        return;
                    }
                    queue = new ObjectQueue(screenNumberFocused);
                    queue.addFile(arraylistPlayback.get(screenNumberFocused).getFile());
                    queue.addFile(objectFile);
                    arraylistQueue.add(queue);
                } else {
                    queue.addFile(objectFile);
                }
                simpleAlertersManager.setText(labelsManager.replaceLabel(R.string.success_queue_select, objectFile.getName()));
                simpleAlertersManager.showSnackUndo(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo goes through media action 72 for this screen rather than removing
                        // the file here.
                        mediaClickAction(screenNumberFocused, 72);
                    }
                });
                // The counter starts at item 1 of the new total, which includes the seeded root
                // file.
                getHolder(screenNumberFocused).initQueue(1, getQueueTotal(screenNumberFocused));
                expandSlidingPanel();
            }
        }
    }

    private int getQueueTotal(final int screenNumber) {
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
        simpleAlertersManager.setText(labelsManager.replaceLabel(R.string.label_screen_number, data.getScreenNumberLabel()) + labelsManager.getLabelFromRes(R.string.label_select_queue));
        simpleAlertersManager.showSnackCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFocusedAction();
                expandSlidingPanel();
            }
        });
    }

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
     * Returns null only when no queue exists on any screen. If this screen has no queue, the
     * result is an empty list. Either way it is a new list, so callers can't change the stored
     * queue through it.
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
     * Paths are compared here with case, unlike getQueuePosition and the root check in addToQueue.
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

    /**
     * One-based position for display; a file not in the queue reads as 1.
     */
    private int getQueuePositionLabel(final int screenNumber, final ObjectFile objectFile) {
        return getQueuePosition(screenNumber, objectFile) + 1;
    }

    /**
     * Only a click toggles looping. With click false, and when the screen has no queue, nothing
     * changes.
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
     * Button 77 steps back and 78 steps forward. Any other button type keeps the position and
     * replays the current file. With looping on, stepping past either end wraps around; with
     * looping off, it stops.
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
                case 77:
                    queuePosition--;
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
                case 78:
                    queuePosition++;
                    break;
            }
            // For example, with 3 files at position 2, "next" gives 3. That is at least the size,
            // so playback wraps to index 0 only if the queue loops.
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
        focusedItemPosition = getPlaybackPositionByScreen(objectFile.getScreenNumber());
        if (!isFullscreen) {
            playInCurrentScreen(objectFile);
        } else {
            arraylistPlaybackFullscreen.get(focusedItemPosition).setFile(objectFile);
            getHolderFullscreen(focusedItemPosition).destroyPlayer(arraylistPlaybackFullscreen.get(focusedItemPosition));
            adapterPlaybackFullscreen.notifyItemChanged(focusedItemPosition);
            expandSlidingPanel();
        }
    }

    /**
     * Returns -1 when no playback item shows the given screen number.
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
                    // Removing inside the for-each is only safe because the loop breaks right
                    // after. Continuing to iterate would throw ConcurrentModificationException.
                    arraylistQueue.remove(queue);
                    Res.logger("cleared screen's queue: " + screenNumber);
                    break;
                }
            }
        }
    }

    /**
     * Returns -1 only when there is no queue list at all. If the file is not in this screen's
     * queue, the result is 0, so it is treated as the first entry. Paths are compared ignoring
     * case.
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

    private void dialogSeekbar(final ObjectPlayback objectPlayback, final int screenNumber, final int action) {
        final Dialog d = Res.getDialogSettingsOptions(this);
        d.setContentView(R.layout.dialog_seekbar);
        TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
        final TextView tvDetails = (TextView) d.findViewById(R.id.tvDetails);
        ImageView ivIcon = (ImageView) d.findViewById(R.id.ivIcon);
        SeekBar seekBar = (SeekBar) d.findViewById(R.id.seekBar);

        tvTitle.setTypeface(getFontBold());
        tvDetails.setTypeface(getFontRegular());

        tvTitle.setText(labelsManager.replaceLabel(R.string.label_screen_number, objectPlayback.getFile().getScreenNumberLabel()));
        // Action 201 is volume on a 0 to 20 scale. Action 140 is brightness in percent, converted
        // from the system's 0 to 255 range: 128 shows as 50. A missing setting reads as 1, which
        // shows as 0.
        switch (action) {
            case 201:
                seekBar.setMax(20);
                int getVolume = objectPlayback.getAudioManager().getVolume();
                seekBar.setProgress(getVolume);
                ivIcon.setImageResource(R.drawable.ic_unmute_all);
                tvDetails.setText(String.valueOf(getVolume));
                break;

            case 140:
                seekBar.setMax(100);
                int getBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1) * 100 / 255;
                seekBar.setProgress(getBrightness);
                ivIcon.setImageResource(R.drawable.ic_brightness);
                tvDetails.setText(String.valueOf(getBrightness));
                break;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are applied, so the initial setProgress calls
                // above don't write settings or volume.
                if (fromUser) {
                    tvDetails.setText(String.valueOf(progress));
                    switch (action) {

                        case 140:
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ( (float) progress * 2.55f));
                            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
                            layoutpars.screenBrightness = (float) progress * 2.55f;
                            getWindow().setAttributes(layoutpars);
                            break;

                        case 201:
                            // Action 200 is sent after the volume is stored so the screen's player
                            // picks up the new level.
                            objectPlayback.getAudioManager().setVolume(progress);
                            mediaClickAction(screenNumber, 200);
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
        // The field is cleared after dismissing so a second call does nothing. Dismissing also
        // runs the restore listener set up in dialogFullscreen.
        if (dialogFullscreen != null) {
            dialogFullscreen.dismiss();
            dialogFullscreen = null;
        }
    }

    private void dialogLocalInfo(int title, String file, boolean requireLanguage) {
        WebView webView = new WebView(this);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setAllowFileAccess(true);
        // Localized pages are stored as <name>_<language>.html
        webView.loadUrl("file:///android_res/raw/" + (requireLanguage ? file + "_" + Res.getLanguage() : file) + ".html");
        new AlertDialog.Builder(this).setTitle(title).setView(webView).setPositiveButton(android.R.string.ok, null).show();
    }

    private void dialogFeedback() {
        final Dialog d = Res.getDialogSettingsOptions(this);
        d.setContentView(R.layout.dialog_feedback);
        final EditText editText = (EditText) d.findViewById(R.id.editText);
        String savedFeedback = settingsManager.getSavedFeedback();
        int length = savedFeedback.length();
        // Restores the draft saved on the last dismiss and puts the cursor at its end.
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
                if (Res.isEmpty(text)) {
                    simpleAlertersManager.showToast(R.string.err_feedback_empty);
                } else {
                    AsyncTaskManager task = new AsyncTaskManager();
                    task.setInterface(new Interfaces.AsyncInterface() {
                        @Override
                        public void beforeExec() {
                            // The button stays disabled while sending so one draft can't be posted
                            // twice. It is only enabled again after a failure.
                            bOK.setEnabled(false);
                        }

                        @Override
                        public String exec(String... params) {
                            WebFunctionsManager wf = new WebFunctionsManager();
                            String extra = "";
                            // If the device info can't be built, the feedback is still sent with
                            // an empty extra string.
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
                            if (result.equals("error")) {
                                simpleAlertersManager.showToast(R.string.err_feedback);
                                bOK.setEnabled(true);
                            } else {
                                simpleAlertersManager.showToast(R.string.success_sent);
                                // The text is cleared before dismissing, because the dismiss
                                // listener saves whatever is left as the next draft.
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

    /**
     * Builds a dialog with the app theme and shared dialog parameters around the given layout.
     */
    private Dialog getDialog(int idDialog) {
        Dialog d = new Dialog(this, R.style.MyMaterialTheme);
        Res.setDialogParams(d);
        d.setContentView(idDialog);
        return d;
    }

    private void dialogFullscreen(final ObjectPlayback objectPlayback, final int screenNumber) {
        if (objectPlayback == null) {
            Res.logger("stop here item is null on fullscreen");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // AUTO LANDSCAPE
            if (settingsManager.getPlaybackOnFullscreen()) {
                pauseAllMedia();
            }
            isFullscreen = true;
            dialogFullscreen = getDialog(R.layout.dialog_fullscreen);
            recyclerViewFullscreen = (RecyclerView) dialogFullscreen.findViewById(R.id.recyclerView);

            // The list is reused and cleared, so the fullscreen adapter always holds exactly one
            // item at position 0.
            if (arraylistPlaybackFullscreen == null) {
                arraylistPlaybackFullscreen = new ArrayList<>();
            } else {
                arraylistPlaybackFullscreen.clear();
            }
            // Fullscreen plays through its own ObjectPlayback, copied from the screen's state. The
            // screen's own object is only updated again on dismiss, when the progress is copied
            // back.
            final ObjectPlayback fullscreenPlayback = new ObjectPlayback();

            fullscreenPlayback.setAudioManager(objectPlayback.getAudioManager().isMuted());
            fullscreenPlayback.getAudioManager().setVolume(objectPlayback.getAudioManager().getVolume());
            fullscreenPlayback.getAudioManager().setBalanceMode(objectPlayback.getAudioManager().getBalanceMode());
            fullscreenPlayback.setFile(objectPlayback.getFile());
            fullscreenPlayback.setFullscreen(true);
            fullscreenPlayback.setProgress(objectPlayback.getProgress());
            fullscreenPlayback.setRotation(objectPlayback.getRotation());
            fullscreenPlayback.setScale(objectPlayback.getScale());

            // Mode and level are saved here so the dismiss listener can put both back. The level
            // is stored as a percent of 255, not as the raw system value.
            currentBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            currentBrightnessLevel = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1) * 100 / 255;
            Res.logger("currentBrightness mode " + currentBrightnessMode + " / " +currentBrightnessLevel);
            // Manual mode
            if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            // The stored fullscreen brightness is a percent, so it is scaled to the system range
            // of 0 to 255 (for example, 80 becomes 204).
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ( (float) settingsManager.getPlaybackFullscreenBrightness() * 2.55f));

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
                public void onCacheAvailable(int screenNumber, String url, int percentsAvailable) {
                    cacheControl(screenNumber, url, percentsAvailable);
                }
            });


            recyclerViewFullscreen.setLayoutManager(Res.getLLMVertical(this));
            recyclerViewFullscreen.setAdapter(adapterPlaybackFullscreen);

            // Dismissing the dialog, including through closeFullscreen, is the single place where
            // orientation, brightness, paused media and the screen's progress are restored.
            dialogFullscreen.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isFullscreen = false;
                    objectPlayback.setFullscreen(false);
                    objectPlayback.setProgress(fullscreenPlayback.getProgress());

                    mediaClickAction(screenNumber, 120);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // AUTO ORIENTATION

                    if (settingsManager.getPlaybackOffFullscreen()) {
                        resumeAllMedia();
                    }

                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) ( (float) currentBrightnessLevel * 2.55f));
                    if (currentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    }

                    // The callbacks are detached so the discarded adapter can no longer drive
                    // actions on this activity.
                    if (adapterPlaybackFullscreen != null) {
                        adapterPlaybackFullscreen.setGeneralInterface(null);
                        adapterPlaybackFullscreen.setCacheInterface(null);
                        adapterPlaybackFullscreen = null;
                    }
                }
            });

            dialogFullscreen.show();
        }
    }
}
