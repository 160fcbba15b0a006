/*
 * Shows the app's settings screen as a list of rows and saves each change to preferences as soon
 * as it is made. onCreate sets up the toolbar and helper managers, then an AsyncTaskManager
 * callback fills arraylistSettings through the add helpers (headers, checkboxes, seekbars, option
 * buttons, action rows and one text block). Its afterExec binds that list to an AdapterSettings
 * whose callbacks write a boolean or int preference under the row's key. Option-button rows open
 * showDialog, which builds a radio list for the key and stores the chosen option id. Action rows
 * confirm and clear a cache, reset all settings, or open the history screen. Every callback
 * indexes arraylistSettings by adapter position, so the list must be complete before the adapter
 * is created.
 */
package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorremex.multimediaplayer.adapters.AdapterSettings;
import com.dorremex.multimediaplayer.fragments.FragmentDrawer;
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.MediaCacheManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectSettingOptions;
import com.dorremex.multimediaplayer.objects.ObjectSettings;

import java.util.ArrayList;

/**
 * Holds per-screen managers and the row list, and frees its adapter listeners and billing manager
 * in onDestroy.
 */
public class ActivitySettings extends AppCompatActivity
{
    /**
     * Instance reader of current values. showDialog uses it for the selected option, and the ads
     * text uses it for the saved frequency.
     */
    private SettingsManager settingsManager = null;
    /**
     * Regular primary font, applied to every radio button that showDialog creates.
     */
    private Typeface tfPrimary = null;
    /**
     * Row model shared by the list build and all adapter callbacks. A click position is used
     * directly as an index here, so rows must keep the order in which they were added.
     */
    private ArrayList<ObjectSettings> arraylistSettings = null;
    /**
     * Null until afterExec finds a non-empty list, which is why onDestroy checks it before
     * clearing listeners.
     */
    private AdapterSettings adapterSettings = null;
    /**
     * One dialog instance serves all three confirmations. Each action sets its message and
     * positive handler again just before show, so the handler that runs is the one for the row
     * last tapped.
     */
    private AlertDialogManager alertDialogManager = null;
    private BillingManager billingManager = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Res.setActivityHeader inflates activity_settings, titles it and returns the toolbar. The
        // navigation icon calls end() so that it leaves the same way as the back key.
        Toolbar toolbar = Res.setActivityHeader(this, R.layout.activity_settings, R.string.label_settings, FragmentDrawer.ACTION_SETTINGS);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                end();
            }
        });

        tfPrimary = Res.getFont(this, Res.FONT_PRIMARY_REGULAR);
        settingsManager = new SettingsManager(this);
        alertDialogManager = new AlertDialogManager(this);
        // The billing manager decides in exec whether the ads rows are added, and it is destroyed
        // in onDestroy.
        billingManager = new BillingManager(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical layout manager from Res. It must be set before the adapter arrives in
        // afterExec.
        recyclerView.setLayoutManager(Res.getLLMVertical(this));

        // The row list is built through this task's three callbacks instead of inline in onCreate.
        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface()
        {
            @Override
            public void beforeExec()
            {
                // A fresh list is created here because every add helper calls
                // arraylistSettings.add. If the helpers ran before this step, they would throw a
                // NullPointerException.
                arraylistSettings = new ArrayList<>();
            }

            @Override
            public String exec(String... params)
            {
                // General settings
                addSettingsHeader(R.string.settings_title_general);
                // Button rows carry no stored value of their own. The current choice is read only
                // when the row is tapped and showDialog runs.
                addSettingsButton(R.string.settings_content_general_playback_color, R.string.settings_details_general_playback_color, SettingsManager.SETTINGS_GENERAL_PLAYBACK_COLOR);
                // The reset action sits in the General section, but its handler in onClickAction
                // resets every key through SettingsManager.resetToDefault.
                addSettingsSimpleAction(R.string.btn_reset_settings, Constants.SIMPLE_ACTION_RESET_SETTINGS);

                // Gallery settings
                addSettingsHeader(R.string.settings_title_gallery);
                // Each checkbox row stores its preference key and the default shown before any
                // value is saved. Ticking it later calls onChecked, which writes a boolean under
                // that key.
                addSettingsCheckbox(R.string.settings_content_gallery_enable_folder_view, R.string.settings_details_gallery_enable_folder_view, SettingsManager.SETTINGS_GALLERY_ENABLE_FOLDER_VIEW, SettingsManager.DEFAULT_GALLERY_ENABLE_FOLDER_VIEW);
                addSettingsCheckbox(R.string.settings_content_gallery_load_images, R.string.settings_details_gallery_load_images, SettingsManager.SETTINGS_GALLERY_LOAD_IMAGES, SettingsManager.DEFAULT_GALLERY_LOAD_IMAGES);
                addSettingsCheckbox(R.string.settings_content_gallery_deep_search, R.string.settings_details_gallery_deep_search, SettingsManager.SETTINGS_GALLERY_DEEP_SEARCH, SettingsManager.DEFAULT_GALLERY_DEEP_SEARCH);
                addSettingsCheckbox(R.string.settings_content_gallery_pause_all, R.string.settings_details_gallery_pause_all, SettingsManager.SETTINGS_GALLERY_PAUSE_ALL, SettingsManager.DEFAULT_GALLERY_PAUSE_ALL);
                addSettingsCheckbox(R.string.settings_content_gallery_resume_all, R.string.settings_details_gallery_resume_all, SettingsManager.SETTINGS_GALLERY_RESUME_ALL, SettingsManager.DEFAULT_GALLERY_RESUME_ALL);
                // The cache size is measured once, while the list is built. It changes only when
                // the clear action below rebuilds this label.
                String sizeCache = Res.replaceArg(getResources().getString(R.string.btn_clear_thumbs_cache), MediaCacheManager.getThumbsCacheSizeFormatted(getApplicationContext()));
                addSettingsSimpleAction(sizeCache, Constants.SIMPLE_ACTION_CLEAR_THUMBS_CACHE);

                // Playback settings
                addSettingsHeader(R.string.settings_title_playback);
                addSettingsCheckbox(R.string.settings_content_playback_autoplay, R.string.settings_details_playback_autoplay, SettingsManager.SETTINGS_PLAYBACK_AUTOPLAY, SettingsManager.DEFAULT_PLAYBACK_AUTOPLAY);
                addSettingsCheckbox(R.string.settings_content_playback_play_muted, R.string.settings_details_playback_play_muted, SettingsManager.SETTINGS_PLAYBACK_PLAY_MUTED, SettingsManager.DEFAULT_PLAYBACK_PLAY_MUTED);
                addSettingsCheckbox(R.string.settings_content_playback_screens_limit, R.string.settings_details_playback_screens_limit, SettingsManager.SETTINGS_PLAYBACK_SCREENS_LIMIT, SettingsManager.DEFAULT_PLAYBACK_SCREENS_LIMIT);
                addSettingsCheckbox(R.string.settings_content_playback_remember_progress, R.string.settings_details_playback_remember_progress, SettingsManager.SETTINGS_PLAYBACK_REMEMBER_PROGRESS, SettingsManager.DEFAULT_PLAYBACK_REMEMBER_PROGRESS);
                // A seekbar row takes a maximum and an initial progress. Moving it calls
                // onSeekBarChanged, which writes the raw progress as an int under the key.
                addSettingsSeekbar(R.string.settings_content_playback_volume, R.string.settings_details_playback_volume, SettingsManager.SETTINGS_PLAYBACK_VOLUME,
                        Constants.VOLUME_MAX, SettingsManager.DEFAULT_PLAYBACK_VOLUME);
                addSettingsCheckbox(R.string.settings_content_playback_play_in_back, R.string.settings_details_playback_play_in_back, SettingsManager.SETTINGS_PLAYBACK_PLAY_IN_BACK, SettingsManager.DEFAULT_PLAYBACK_PLAY_IN_BACK);
                addSettingsCheckbox(R.string.settings_content_playback_play_locked, R.string.settings_details_playback_play_locked, SettingsManager.SETTINGS_PLAYBACK_PLAY_LOCKED, SettingsManager.DEFAULT_PLAYBACK_PLAY_LOCKED);
                addSettingsCheckbox(R.string.settings_content_playback_on_fullscreen, R.string.settings_details_playback_on_fullscreen, SettingsManager.SETTINGS_PLAYBACK_ON_FULLSCREEN, SettingsManager.DEFAULT_PLAYBACK_ON_FULLSCREEN);
                addSettingsCheckbox(R.string.settings_content_playback_off_fullscreen, R.string.settings_details_playback_off_fullscreen, SettingsManager.SETTINGS_PLAYBACK_OFF_FULLSCREEN, SettingsManager.DEFAULT_PLAYBACK_OFF_FULLSCREEN);
                addSettingsSeekbar(R.string.settings_content_playback_fullscreen_brightness, R.string.settings_details_playback_fullscreen_brightness, SettingsManager.SETTINGS_PLAYBACK_FULLSCREEN_BRIGHTNESS, Constants.BRIGHTNESS_MAX, SettingsManager.DEFAULT_PLAYBACK_FULLSCREEN_BRIGHTNESS);
                // Seekbar with a maximum of 14 and a starting value of 6, saved as the bar shows it.
                addSettingsSeekbar(R.string.settings_content_playback_fw_rw, R.string.settings_details_playback_fw_rw, SettingsManager.SETTINGS_PLAYBACK_FW_RW, 14, SettingsManager.DEFAULT_PLAYBACK_FW_RW);
                addSettingsCheckbox(R.string.settings_content_playback_enable_history,R.string.settings_details_playback_enable_history, SettingsManager.SETTINGS_PLAYBACK_ENABLE_HISTORY, SettingsManager.DEFAULT_PLAYBACK_ENABLE_HISTORY);
                addSettingsSimpleAction(R.string.btn_go_history, Constants.SIMPLE_ACTION_VIEW_HISTORY);

                // Subtitle settings
                addSettingsHeader(R.string.settings_title_subtitle);
                addSettingsCheckbox(R.string.settings_content_subtitle_autoload, R.string.settings_details_subtitle_autoload, SettingsManager.SETTINGS_SUBTITLE_AUTOLOAD, SettingsManager.DEFAULT_SUBTITLE_AUTOLOAD);
                addSettingsButton(R.string.settings_content_subtitle_size, R.string.settings_details_subtitle_size, SettingsManager.SETTINGS_SUBTITLE_SIZE);
                addSettingsButton(R.string.settings_content_subtitle_text_color, R.string.settings_details_subtitle_text_color, SettingsManager.SETTINGS_SUBTITLE_TEXT_COLOR);
                addSettingsButton(R.string.settings_content_subtitle_font_style, R.string.settings_details_subtitle_font_style, SettingsManager.SETTINGS_SUBTITLE_FONT_STYLE);
                addSettingsButton(R.string.settings_content_subtitle_bg_color, R.string.settings_details_subtitle_bg_color, SettingsManager.SETTINGS_SUBTITLE_BACKGROUND_COLOR);
                // The line-spacing bar has a fixed maximum of 6, unlike the volume and brightness
                // bars, which take their limits from Constants.
                addSettingsSeekbar(R.string.settings_content_subtitle_line_spacing, R.string.settings_details_subtitle_line_spacing, SettingsManager.SETTINGS_SUBTITLE_LINE_SPACING, 6, SettingsManager.DEFAULT_SUBTITLE_LINE_SPACING);

                // Mass Controls settings
                addSettingsHeader(R.string.settings_title_mass_controls);
                addSettingsCheckbox(R.string.settings_content_mass_controls_enable, R.string.settings_details_mass_controls_enable, SettingsManager.SETTINGS_MASS_CONTROLS_ENABLE, SettingsManager.DEFAULT_MASS_CONTROLS_ENABLE);
                addSettingsCheckbox(R.string.settings_content_mass_controls_enable_notification, R.string.settings_details_mass_controls_enable_notification, SettingsManager.SETTINGS_MASS_CONTROLS_ENABLE_NOTIFICATION, SettingsManager.DEFAULT_MASS_CONTROLS_ENABLE_NOTIFICATION);

                // Network settings
                addSettingsHeader(R.string.settings_title_network);
                addSettingsCheckbox(R.string.settings_content_network_stream_connectivity_type, R.string.settings_details_network_stream_connectivity_type, SettingsManager.SETTINGS_NETWORK_STREAM_CONNECTIVITY_TYPE, SettingsManager.DEFAULT_NETWORK_STREAM_CONNECTIVITY_TYPE);
                addSettingsCheckbox(R.string.settings_content_network_enable_cache, R.string.settings_details_network_enable_cache, SettingsManager.SETTINGS_NETWORK_ENABLE_CACHE, SettingsManager.DEFAULT_NETWORK_ENABLE_CACHE);
                addSettingsCheckbox(R.string.settings_content_network_cache_connectivity_type, R.string.settings_details_network_cache_connectivity_type, SettingsManager.SETTINGS_NETWORK_CACHE_CONNECTIVITY_TYPE, SettingsManager.DEFAULT_NETWORK_CACHE_CONNECTIVITY_TYPE);
                addSettingsCheckbox(R.string.settings_content_network_cache_autostart, R.string.settings_details_network_cache_autostart, SettingsManager.SETTINGS_NETWORK_CACHE_AUTOSTART, SettingsManager.DEFAULT_NETWORK_CACHE_AUTOSTART);
                addSettingsCheckbox(R.string.settings_content_network_cache_autoload, R.string.settings_details_network_cache_autoload, SettingsManager.SETTINGS_NETWORK_CACHE_AUTOLOAD, SettingsManager.DEFAULT_NETWORK_CACHE_AUTOLOAD);
                // The cache-size bar's maximum is the number of cache blocks from
                // MediaCacheManager, so the saved value is a block count and not a byte size.
                addSettingsSeekbar(R.string.settings_content_network_cache_max_size, R.string.settings_details_network_cache_max_size, SettingsManager.SETTINGS_NETWORK_CACHE_MAX_SIZE, MediaCacheManager.MAX_CACHE_BLOCKS, SettingsManager.DEFAULT_NETWORK_CACHE_MAX_SIZE);
                // The size is read when the list is built. The clear action below replaces this
                // label with the size measured after clearing.
                String cacheSize = Res.replaceArg(getResources().getString(R.string.btn_clear_url_cache), MediaCacheManager.getURLCacheSizeFormatted(getApplicationContext()));
                addSettingsSimpleAction(cacheSize, Constants.SIMPLE_ACTION_CLEAR_URL_CACHE);

                // Ads settings
                if (!billingManager.isPro())
                {
                    // The ads section, with its frequency bar and openings text, is added only for
                    // users whom billingManager does not report as pro.
                    addSettingsHeader(R.string.settings_title_ads);
                    // This row uses a literal key rather than a SettingsManager constant, with a
                    // maximum of 3 and a starting progress of 2.
                    addSettingsSeekbar(R.string.settings_content_ads_freq, R.string.settings_details_ads_freq, "settings_ads_freq", 3, 2);
                    // The middle line's number is the rewarded-video increment plus 3 minus the
                    // saved ads frequency. With an increment of 5, for example, frequency 0 gives
                    // 8 and frequency 3 gives 5, so a higher frequency lowers the shown number.
                    String freeOpenings = LabelsManager.replaceLabels(ActivitySettings.this, R.string.label_app_openings_count, new String[] { String.valueOf(billingManager.getFreeOpenings()), String.valueOf(BillingManager.getFremiumOpeningsMax()) }) + "\n\n" +
                            LabelsManager.replaceLabelNumber(ActivitySettings.this, R.string.label_app_openings_increment, BillingManager.getFremiumOpeningsIncrementRewardedVideo() + 3 - settingsManager.getAdsFreq()) + "\n\n" +
                            LabelsManager.replaceLabels(ActivitySettings.this, R.string.label_app_openings_features, new String[] { String.valueOf(10), String.valueOf(4) });
                    // The three labels are joined with blank lines into a single text row that has
                    // no key and no click handling.
                    addSettingsSimpleText(freeOpenings);
                }

                // The result is not used: afterExec reads arraylistSettings directly.
                return null;
            }

            @Override
            public void afterExec(String result)
            {
                // An empty or missing list leaves the RecyclerView without an adapter, and
                // adapterSettings stays null.
                if (arraylistSettings != null && arraylistSettings.size() != 0)
                {
                    // The adapter receives the same list object, so renaming an item later and
                    // notifying its position updates the visible row.
                    adapterSettings = new AdapterSettings(getApplicationContext(), arraylistSettings);
                    adapterSettings.setGeneralInterface(new Interfaces.GeneralInterface()
                    {
                        @Override
                        public void onClick(final int position)
                        {
                            // Negative positions are ignored, which protects the get call below.
                            if (position >= 0)
                            {
                                final ObjectSettings item = arraylistSettings.get(position);

                                // Only button and simple-action rows respond to a plain click.
                                // Headers, text, checkboxes and seekbars fall through, because the
                                // last two report through their own interfaces.
                                switch (item.getType())
                                {
                                    case Constants.SETTINGS_TYPE_BUTTON:
                                        showDialog(item);
                                        break;
                                    case Constants.SETTINGS_TYPE_SIMPLE_ACTION:
                                        // The action argument comes from the item, but
                                        // onClickAction switches on item.getAction() again, so the
                                        // row's stored action decides the branch.
                                        onClickAction(position, item.getAction());
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onClickAction(final int position, final int action)
                        {
                            if (position >= 0)
                            {
                                final ObjectSettings item = arraylistSettings.get(position);

                                // The branch is chosen from the row at position, not from the
                                // action parameter.
                                switch (item.getAction())
                                {
                                    // This is the only branch that does nothing but write a log
                                    // line.
                                    case -1:
                                        Res.logger("go pro here");
                                        break;
                                    case Constants.SIMPLE_ACTION_CLEAR_URL_CACHE:
                                        alertDialogManager.setMessage(R.string.q_clear_url_cache);
                                        // The positive handler captures item and position as
                                        // finals. Nothing in this class adds or removes rows after
                                        // the build, so the captured position still points to the
                                        // same row when the clear finishes.
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                AsyncTaskManager task = new AsyncTaskManager(true);
                                                task.setInterface(new Interfaces.AsyncInterface()
                                                {
                                                    @Override
                                                    public void beforeExec()
                                                    {
                                                        // nothing
                                                    }

                                                    @Override
                                                    public String exec(String... args)
                                                    {
                                                        // The cache is cleared first and then measured, so
                                                        // the returned size is what remains after clearing.
                                                        MediaCacheManager.clearURLCache();
                                                        return MediaCacheManager.getURLCacheSizeFormatted(getApplicationContext());
                                                    }

                                                    @Override
                                                    public void afterExec(String size)
                                                    {
                                                        // The label is rebuilt from the same format string
                                                        // used during the list build, with the new size, so
                                                        // the row keeps its wording.
                                                        item.setName(Res.replaceArg(getResources().getString(R.string.btn_clear_url_cache), size));
                                                        // Only the one row is redrawn, which leaves the
                                                        // other rows' checkbox and seekbar states untouched.
                                                        adapterSettings.notifyItemChanged(position);
                                                        SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_cache_cleared);
                                                    }
                                                });
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case Constants.SIMPLE_ACTION_CLEAR_THUMBS_CACHE:
                                        alertDialogManager.setMessage(R.string.q_clear_thumbs_cache);
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                AsyncTaskManager task = new AsyncTaskManager(true);
                                                task.setInterface(new Interfaces.AsyncInterface()
                                                {
                                                    @Override
                                                    public void beforeExec()
                                                    {
                                                        // nothing
                                                    }

                                                    @Override
                                                    public String exec(String... args)
                                                    {
                                                        // Same sequence as the URL cache branch: clear,
                                                        // measure, then relabel this row and show a toast.
                                                        MediaCacheManager.clearThumbsCache();
                                                        return MediaCacheManager.getThumbsCacheSizeFormatted(getApplicationContext());
                                                    }

                                                    @Override
                                                    public void afterExec(String size)
                                                    {
                                                        item.setName(Res.replaceArg(getResources().getString(R.string.btn_clear_thumbs_cache), size));
                                                        adapterSettings.notifyItemChanged(position);
                                                        SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_cache_cleared);
                                                    }
                                                });
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case Constants.SIMPLE_ACTION_VIEW_HISTORY:
                                        // Opens the history screen with the settings action id,
                                        // the same id that end() passes when this screen closes.
                                        Res.startActivityAnim(ActivitySettings.this, ActivityHistory.class, FragmentDrawer.ACTION_SETTINGS);
                                        break;
                                    case Constants.SIMPLE_ACTION_RESET_SETTINGS:
                                        alertDialogManager.setMessage(R.string.q_settings_reset);
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Defaults are written to storage, but the rows on
                                                // screen still show the old values. Closing the
                                                // screen with end() below keeps them from being seen
                                                // or acted on.
                                                SettingsManager.resetToDefault(getApplicationContext());
                                                alertDialogManager.dismiss();
                                                SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_settings_resetted);
                                                end();
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                }
                            }
                        }
                    });
                    adapterSettings.setCheckboxInterface(new Interfaces.CheckboxInterface()
                    {
                        @Override
                        public void onChecked(int position, boolean checked)
                        {
                            if (position >= 0)
                            {
                                // The checkbox row's key selects which boolean preference is
                                // overwritten. Nothing else, such as a cached value, is updated
                                // here.
                                ObjectSettings item = arraylistSettings.get(position);
                                String key = item.getKey();
                                Res.setPrefsBoolean(getApplicationContext(), key, checked);
                            }
                        }
                    });
                    adapterSettings.setSeekBarInterface(new Interfaces.SeekBarInterface()
                    {
                        @Override
                        public void onSeekBarChanged(int position, int value)
                        {
                             if (position >= 0)
                             {
                                 // Every seekbar row ends up here, so the key alone decides which
                                 // int preference receives the value.
                                 ObjectSettings item = arraylistSettings.get(position);
                                 String key = item.getKey();

                                 // Every seekbar key is written as its progress; the skip time
                                 // is stored in seconds, as the row shows it.
                                 Res.setPrefsInt(getApplicationContext(), key, value);
                             }
                        }
                    });
                    recyclerView.setAdapter(adapterSettings);
                    // Nested scrolling is turned off so that the list does not take part in a
                    // parent's nested scroll.
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }
        });
    }


    /**
     * The header constructor takes only the title resource id, so the row has no key, type setup
     * or action.
     */
    private void addSettingsHeader(int id)
    {
        arraylistSettings.add(new ObjectSettings(id));
    }


    /**
     * The text row holds a literal string rather than a resource id, which lets the ads block hold
     * text assembled at run time.
     */
    private void addSettingsSimpleText(String text)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.initSimpleText(text);
        arraylistSettings.add(objectSettings);
    }


    /**
     * init sets the checkbox type, labels and key. initBoolean supplies the default that appears
     * before any value has been saved.
     */
    private void addSettingsCheckbox(int nameId, int detailsId, String key, boolean def)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(Constants.SETTINGS_TYPE_CHECKBOX, nameId, detailsId, key);
        objectSettings.initBoolean(def);
        arraylistSettings.add(objectSettings);
    }


    /**
     * No default is passed because showDialog reads the current value from settingsManager when
     * the row is tapped.
     */
    private void addSettingsButton(int nameId, int detailsId, String key)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(Constants.SETTINGS_TYPE_BUTTON, nameId, detailsId, key);
        arraylistSettings.add(objectSettings);
    }


    /**
     * The String overload is for labels that are built at run time, such as the two cache-size
     * labels. afterExec can later replace the name with setName.
     */
    private void addSettingsSimpleAction(String name, int action)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.setName(name);
        objectSettings.initSimpleAction(action);
        arraylistSettings.add(objectSettings);
    }


    /**
     * The resource-id overload is for fixed labels such as reset and history.
     */
    private void addSettingsSimpleAction(int nameId, int action)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.setNameId(nameId);
        objectSettings.initSimpleAction(action);
        arraylistSettings.add(objectSettings);
    }


    /**
     * The maximum and progress are passed straight to the row. onSeekBarChanged later saves
     * whatever progress the user leaves the bar at.
     */
    private void addSettingsSeekbar(int nameResId, int detailsResId, String key, int maximum, int progress)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(Constants.SETTINGS_TYPE_SEEKBAR, nameResId, detailsResId, key);
        objectSettings.initSeekbar(maximum, progress);
        arraylistSettings.add(objectSettings);
    }


    /**
     * Single exit path used by the toolbar icon, the back key and reset. It closes the screen
     * through Res with the settings action and a null result.
     */
    private void end()
    {
        Res.endActivityAnim(this, null, FragmentDrawer.ACTION_SETTINGS);
    }


    /**
     * Picks the option list, the current value and the title for the row's key, then shows a
     * single-choice dialog. Keys with no matching branch, or a current value equal to
     * VALUE_NOT_SELECTED, make the method return without showing anything.
     */
    public void showDialog(final ObjectSettings item)
    {
        // This sentinel stays in place unless a branch matches, and the show condition below tests
        // for it.
        int currentSetting = Res.VALUE_NOT_SELECTED;
        int title = R.string.label_settings;
        ArrayList<ObjectSettingOptions> settings = null;
        final String key = item.getKey();
        boolean colorizeFg = false;
        boolean colorizeBg = false;

        // Keys are compared case-insensitively. They are checked in order, and the first branch
        // that matches wins.
        if (key.equalsIgnoreCase(SettingsManager.SETTINGS_SUBTITLE_SIZE))
        {
            currentSetting = settingsManager.getSubtitleSize();
            settings = SettingsManager.getSubtitleSizes();
            title = R.string.settings_details_subtitle_size;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_SUBTITLE_TEXT_COLOR))
        {
            currentSetting = settingsManager.getSubtitleTextColor();
            settings = SettingsManager.getGeneralColors();
            // The text-colour list is the shared colour list plus white and black added at the
            // end, so the radio buttons appear in that order.
            settings.add(SettingsManager.appendColorWhite());
            settings.add(SettingsManager.appendColorBlack());
            colorizeFg = true;
            title = R.string.settings_details_subtitle_text_color;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_SUBTITLE_FONT_STYLE))
        {
            currentSetting = settingsManager.getSubtitleFontStyle();
            settings = SettingsManager.getSubtitleFontStyles();
            title = R.string.settings_details_subtitle_font_style;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_SUBTITLE_BACKGROUND_COLOR))
        {
            currentSetting = settingsManager.getSubtitleBgColor();
            settings = SettingsManager.getSubtitleBgColors();
            // A transparent option is added at the end of the background list. With colorizeBg,
            // its own id becomes that radio button's background colour.
            settings.add(SettingsManager.appendColorTransparent());
            colorizeBg = true;
            title = R.string.settings_details_subtitle_bg_color;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_GENERAL_THEME))
        {
            currentSetting = settingsManager.getGeneralTheme();
            settings = SettingsManager.getGeneralThemes();
            title = R.string.settings_details_general_theme;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_GENERAL_PLAYER_COLOR))
        {
            currentSetting = settingsManager.getGeneralPlayerColor();
            settings = SettingsManager.getGeneralColors();
            colorizeFg = true;
            title = R.string.settings_details_general_player_color;
        }
        else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_GENERAL_PLAYBACK_COLOR))
        {
            currentSetting = settingsManager.getGeneralPlaybackColor();
            settings = SettingsManager.getGeneralColors();
            settings.add(SettingsManager.appendColorWhite());
            settings.add(SettingsManager.appendColorBlack());
            colorizeFg = true;
            title = R.string.settings_details_general_playback_color;
        }

        // All three conditions must hold. An empty list, or a current value that reads as
        // VALUE_NOT_SELECTED, means no dialog appears.
        if (settings != null && settings.size() != 0 && currentSetting != Res.VALUE_NOT_SELECTED)
        {
            // The dialog layout comes from Res and must contain tvTitle and radioGroup, which are
            // looked up directly below.
            final Dialog d = Res.getDialogSettingsOptions(this);
            TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
            RadioGroup radioGroup = (RadioGroup) d.findViewById(R.id.radioGroup);

            tvTitle.setTypeface(Res.getFont(this, Res.FONT_PRIMARY_BOLD));
            tvTitle.setText(getResources().getString(title));

            for (ObjectSettingOptions setting : settings)
            {
                int id = setting.getId();
                // Each option's id serves as the radio button id, as the test for the current
                // selection, and, through checkedId below, as the value saved to preferences.
                // Option ids in one list must therefore be distinct.
                RadioButton radioButton = Res.getRadioButton(this, setting.getName(), (currentSetting == id), id, tfPrimary);

                // Recolouring happens after the radio button already carries the original id.
                // Swapping a transparent id for smoke here changes only the text colour, not the
                // stored value.
                if (colorizeFg)
                {
                    id = (id == android.R.color.transparent) ? R.color.smoke : id;
                    radioButton.setTextColor(getResources().getColor(id));
                }

                // colorizeFg and colorizeBg are never both set, so id is still the original option
                // id here.
                if (colorizeBg)
                    radioButton.setBackgroundColor(getResources().getColor(id));

                radioGroup.addView(radioButton);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // checkedId is the option id given to the radio button above, so the stored
                    // int is that id itself. For the colour lists this is the colour resource id
                    // passed to getColor above.
                    Res.setPrefsInt(getApplicationContext(), key, checkedId);
                    // Each pick saves right away and closes the dialog through
                    // Res.delayDialogDismiss. There is no confirm step.
                    Res.delayDialogDismiss(d);
                }
            });

            d.show();
        }
    }


    /**
     * This check runs on every resume, not only at first launch, so returning to this screen can
     * also close it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Close when started with intent type 20
        Intent intent = getIntent();

        // An intent without this extra reads as -1 and leaves the screen open.
        if (intent.getIntExtra(Res.INTENT_ARG_INTENT, -1) == Constants.INTENT_HISTORY_PLAY)
        {
            // The three extras are put back onto the same intent with the values they already
            // hold, just before finish.
            intent.putExtra(Res.INTENT_ARG_INTENT, Constants.INTENT_HISTORY_PLAY);
            intent.putExtra(Res.INTENT_ARG_PATH, intent.getStringExtra(Res.INTENT_ARG_PATH));
            intent.putExtra(Res.INTENT_ARG_TYPE, intent.getIntExtra(Res.INTENT_ARG_TYPE, -1));
            // finish() is used here instead of end(), so this exit does not go through
            // Res.endActivityAnim.
            finish();
        }
    }


    /**
     * The back key goes through end() instead of the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        end();
    }


    /**
     * Releases the billing manager and detaches the adapter's listeners. Those anonymous listeners
     * hold references to this activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (billingManager != null)
            billingManager.destroy();

        // The adapter exists only if afterExec found rows, hence the null check before clearing
        // its three interfaces.
        if (adapterSettings != null)
        {
            adapterSettings.setGeneralInterface(null);
            adapterSettings.setSeekBarInterface(null);
            adapterSettings.setCheckboxInterface(null);
        }
    }
}
