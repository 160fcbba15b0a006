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
import com.dorremex.multimediaplayer.helpers.AlertDialogManager;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.BillingManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.MediaCacheManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectSettingOptions;
import com.dorremex.multimediaplayer.objects.ObjectSettings;

import java.util.ArrayList;

/**
 * Builds the settings screen as one RecyclerView list of headers, checkboxes, seekbars, option
 * buttons, actions and plain text. Each change is written to preferences under the row's key as
 * soon as it happens.
 */
public class ActivitySettings extends AppCompatActivity
{
    private SettingsManager settingsManager = null;
    private Typeface tfPrimary = null;
    private ArrayList<ObjectSettings> arraylistSettings = null;
    private AdapterSettings adapterSettings = null;
    private AlertDialogManager alertDialogManager = null;
    private BillingManager billingManager = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = Res.setActivityHeader(this, R.layout.activity_settings, R.string.label_settings, 12);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                end();
            }
        });

        tfPrimary = Res.getFont(this, 10);
        settingsManager = new SettingsManager(this);
        alertDialogManager = new AlertDialogManager(this);
        billingManager = new BillingManager(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(Res.getLLMVertical(this));

        AsyncTaskManager task = new AsyncTaskManager(true);
        task.setInterface(new Interfaces.AsyncInterface()
        {
            @Override
            public void beforeExec()
            {
                // The list is created here, before exec runs. Every addSettings* helper appends to
                // it, so they must not run before this point.
                arraylistSettings = new ArrayList<>();
            }

            @Override
            public String exec(String... params)
            {
                // General settings
                addSettingsHeader(R.string.settings_title_general);
                addSettingsButton(R.string.settings_content_general_playback_color, R.string.settings_details_general_playback_color, "settings_general_playback_color");
                addSettingsSimpleAction(R.string.btn_reset_settings, 2);

                // Gallery settings
                addSettingsHeader(R.string.settings_title_gallery);
                addSettingsCheckbox(R.string.settings_content_gallery_enable_folder_view, R.string.settings_details_gallery_enable_folder_view, "settings_gallery_enable_folder_view", false);
                addSettingsCheckbox(R.string.settings_content_gallery_load_images, R.string.settings_details_gallery_load_images, "settings_gallery_load_images", false);
                addSettingsCheckbox(R.string.settings_content_gallery_deep_search, R.string.settings_details_gallery_deep_search, "settings_gallery_deep_search", false);
                addSettingsCheckbox(R.string.settings_content_gallery_pause_all, R.string.settings_details_gallery_pause_all, "settings_gallery_pause_all", false);
                addSettingsCheckbox(R.string.settings_content_gallery_resume_all, R.string.settings_details_gallery_resume_all, "settings_gallery_resume_all", false);
                // The cache size is measured once, while the list is built. It changes only when
                // the clear action at 248 rebuilds this label.
                String sizeCache = Res.replaceArg(getResources().getString(R.string.btn_clear_thumbs_cache), MediaCacheManager.getThumbsCacheSizeFormatted(getApplicationContext()));
                addSettingsSimpleAction(sizeCache, 3);

                // Playback settings
                addSettingsHeader(R.string.settings_title_playback);
                addSettingsCheckbox(R.string.settings_content_playback_autoplay, R.string.settings_details_playback_autoplay, "settings_playback_autoplay", true);
                addSettingsCheckbox(R.string.settings_content_playback_play_muted, R.string.settings_details_playback_play_muted, "settings_playback_play_muted", false);
                addSettingsCheckbox(R.string.settings_content_playback_screens_limit, R.string.settings_details_playback_screens_limit, "settings_playback_screens_limit", true);
                addSettingsCheckbox(R.string.settings_content_playback_remember_progress, R.string.settings_details_playback_remember_progress, "settings_playback_remember_playing", true);
                // Volume seekbar with a maximum of 20 and a starting value of 10.
                addSettingsSeekbar(R.string.settings_content_playback_volume, R.string.settings_details_playback_volume, "settings_playback_volume",
                        20, 10);
                addSettingsCheckbox(R.string.settings_content_playback_play_in_back, R.string.settings_details_playback_play_in_back, "settings_playback_in_back", false);
                addSettingsCheckbox(R.string.settings_content_playback_play_locked, R.string.settings_details_playback_play_locked, "settings_playback_locked", false);
                addSettingsCheckbox(R.string.settings_content_playback_on_fullscreen, R.string.settings_details_playback_on_fullscreen, "settings_playback_on_fullscreen", true);
                addSettingsCheckbox(R.string.settings_content_playback_off_fullscreen, R.string.settings_details_playback_off_fullscreen, "settings_playback_onff_fullscreen", true);
                addSettingsSeekbar(R.string.settings_content_playback_fullscreen_brightness, R.string.settings_details_playback_fullscreen_brightness, "settings_playback_fullscreen_brightness", 100, 50);
                // Seekbar with a maximum of 14 and a starting value of 6, saved as the bar shows it.
                addSettingsSeekbar(R.string.settings_content_playback_fw_rw, R.string.settings_details_playback_fw_rw, "settings_playback_fw_rw", 14, 6);
                addSettingsCheckbox(R.string.settings_content_playback_enable_history,R.string.settings_details_playback_enable_history, "settings_playback_enable_history", true);
                addSettingsSimpleAction(R.string.btn_go_history, 1);

                // Subtitle settings
                addSettingsHeader(R.string.settings_title_subtitle);
                addSettingsCheckbox(R.string.settings_content_subtitle_autoload, R.string.settings_details_subtitle_autoload, "settings_subtitle_autoload", true);
                addSettingsButton(R.string.settings_content_subtitle_size, R.string.settings_details_subtitle_size, "settings_subtitle_size");
                addSettingsButton(R.string.settings_content_subtitle_text_color, R.string.settings_details_subtitle_text_color, "settings_subtitle_text_color");
                addSettingsButton(R.string.settings_content_subtitle_font_style, R.string.settings_details_subtitle_font_style, "settings_subtitle_font_style");
                addSettingsButton(R.string.settings_content_subtitle_bg_color, R.string.settings_details_subtitle_bg_color, "settings_subtitle_background_color");
                addSettingsSeekbar(R.string.settings_content_subtitle_line_spacing, R.string.settings_details_subtitle_line_spacing, "settings_subtitle_line_spacing", 6, 0);

                // Mass Controls settings
                addSettingsHeader(R.string.settings_title_mass_controls);
                addSettingsCheckbox(R.string.settings_content_mass_controls_enable, R.string.settings_details_mass_controls_enable, "settings_mass_controls_enable", true);
                addSettingsCheckbox(R.string.settings_content_mass_controls_enable_notification, R.string.settings_details_mass_controls_enable_notification, "settings_mass_controls_enable_notification", false);

                // Network settings
                addSettingsHeader(R.string.settings_title_network);
                addSettingsCheckbox(R.string.settings_content_network_stream_connectivity_type, R.string.settings_details_network_stream_connectivity_type, "settings_network_connectivity_type", true);
                addSettingsCheckbox(R.string.settings_content_network_enable_cache, R.string.settings_details_network_enable_cache, "settings_network_enable_cache", true);
                addSettingsCheckbox(R.string.settings_content_network_cache_connectivity_type, R.string.settings_details_network_cache_connectivity_type, "settings_network_cache_connectivity_type", true);
                addSettingsCheckbox(R.string.settings_content_network_cache_autostart, R.string.settings_details_network_cache_autostart, "settings_network_cache_autostart", true);
                addSettingsCheckbox(R.string.settings_content_network_cache_autoload, R.string.settings_details_network_cache_autoload, "settings_network_cache_autoload", true);
                addSettingsSeekbar(R.string.settings_content_network_cache_max_size, R.string.settings_details_network_cache_max_size, "settings_network_cache_max_size", 50, 5);
                // The size is read when the list is built. The clear action at 213 replaces this
                // label with the size measured after clearing.
                String cacheSize = Res.replaceArg(getResources().getString(R.string.btn_clear_url_cache), MediaCacheManager.getURLCacheSizeFormatted(getApplicationContext()));
                addSettingsSimpleAction(cacheSize, 0);

                // Ads settings
                if (!billingManager.isPro())
                {
                    addSettingsHeader(R.string.settings_title_ads);
                    // Ads frequency seekbar from 0 to 3, starting at 2. The same setting feeds the
                    // increment shown in the text below.
                    addSettingsSeekbar(R.string.settings_content_ads_freq, R.string.settings_details_ads_freq, "settings_ads_freq", 3, 2);
                    // The increment shown is the rewarded-video increment plus 3 minus the ads
                    // frequency. With the ads seekbar at its default of 2 this is the base
                    // increment plus 1, and at the seekbar's maximum of 3 it equals the base
                    // increment.
                    String freeOpenings = LabelsManager.replaceLabels(ActivitySettings.this, R.string.label_app_openings_count, new String[] { String.valueOf(billingManager.getFreeOpenings()), String.valueOf(BillingManager.getFremiumOpeningsMax()) }) + "\n\n" +
                            LabelsManager.replaceLabelNumber(ActivitySettings.this, R.string.label_app_openings_increment, BillingManager.getFremiumOpeningsIncrementRewardedVideo() + 3 - settingsManager.getAdsFreq()) + "\n\n" +
                            LabelsManager.replaceLabels(ActivitySettings.this, R.string.label_app_openings_features, new String[] { String.valueOf(10), String.valueOf(4) });
                    addSettingsSimpleText(freeOpenings);
                }

                return null;
            }

            @Override
            public void afterExec(String result)
            {
                // An empty list leaves the RecyclerView without an adapter, so none of the
                // callbacks below are ever attached.
                if (arraylistSettings != null && arraylistSettings.size() != 0)
                {
                    adapterSettings = new AdapterSettings(getApplicationContext(), arraylistSettings);
                    adapterSettings.setGeneralInterface(new Interfaces.GeneralInterface()
                    {
                        @Override
                        public void onClick(final int position)
                        {
                            // Negative positions are ignored, so only valid indexes are looked up
                            // in arraylistSettings.
                            if (position >= 0)
                            {
                                final ObjectSettings item = arraylistSettings.get(position);

                                // Type 2 is what addSettingsButton passes to init, so these rows
                                // open an option dialog. Type 3 rows are handed to onClickAction.
                                // Checkbox (type 1) and seekbar (type 0) rows report through their
                                // own interfaces below, and headers and plain text do nothing on
                                // click.
                                switch (item.getType())
                                {
                                    case 2:
                                        showDialog(item);
                                        break;
                                    case 3:
                                        onClickAction(position, item.getAction());
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onClickAction(final int position, final int action)
                        {
                            // Same guard as in onClick: negative positions never reach the list
                            // lookup.
                            if (position >= 0)
                            {
                                final ObjectSettings item = arraylistSettings.get(position);

                                // The branch comes from the item's stored action, not from the
                                // action argument. The codes match those given to
                                // addSettingsSimpleAction: 0 clears the URL cache, 1 opens
                                // history, 2 resets settings and 3 clears the thumbnails cache. -1
                                // only logs.
                                switch (item.getAction())
                                {
                                    case -1:
                                        Res.logger("go pro here");
                                        break;
                                    case 0:
                                        alertDialogManager.setMessage(R.string.q_clear_url_cache);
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
                                                        MediaCacheManager.clearURLCache();
                                                        return MediaCacheManager.getURLCacheSizeFormatted(getApplicationContext());
                                                    }

                                                    @Override
                                                    public void afterExec(String size)
                                                    {
                                                        // The row label is rebuilt from the size measured
                                                        // after clearing, and only that row is refreshed.
                                                        // position and item are the values captured when the
                                                        // row was clicked.
                                                        item.setName(Res.replaceArg(getResources().getString(R.string.btn_clear_url_cache), size));
                                                        adapterSettings.notifyItemChanged(position);
                                                        SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_cache_cleared);
                                                    }
                                                });
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case 3:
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
                                                        MediaCacheManager.clearThumbsCache();
                                                        return MediaCacheManager.getThumbsCacheSizeFormatted(getApplicationContext());
                                                    }

                                                    @Override
                                                    public void afterExec(String size)
                                                    {
                                                        // As with the URL cache, the label is rebuilt with
                                                        // the new size so the row no longer shows the size
                                                        // measured when the list was built.
                                                        item.setName(Res.replaceArg(getResources().getString(R.string.btn_clear_thumbs_cache), size));
                                                        adapterSettings.notifyItemChanged(position);
                                                        SimpleAlertersManager.showToast(getApplicationContext(), R.string.success_cache_cleared);
                                                    }
                                                });
                                            }
                                        });
                                        alertDialogManager.show();
                                        break;
                                    case 1:
                                        Res.startActivityAnim(ActivitySettings.this, ActivityHistory.class, 12);
                                        break;
                                    case 2:
                                        alertDialogManager.setMessage(R.string.q_settings_reset);
                                        alertDialogManager.setPositiveInterface(new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // After a reset the screen closes instead of
                                                // rebuilding the list.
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
                            // Negative positions are ignored. Otherwise the new state is written
                            // under the row's key straight away, with no separate save step.
                            if (position >= 0)
                            {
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
                             // Negative positions are ignored before the key lookup.
                             if (position >= 0)
                             {
                                 ObjectSettings item = arraylistSettings.get(position);
                                 String key = item.getKey();

                                 // Every seekbar key is written as its progress; the skip time
                                 // is stored in seconds, as the row shows it.
                                 Res.setPrefsInt(getApplicationContext(), key, value);
                             }
                        }
                    });
                    // Nested scrolling is turned off after the adapter is attached.
                    recyclerView.setAdapter(adapterSettings);
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }
        });
    }


    /**
     * A header row is built from its title resource only. It has no key and no click behaviour.
     */
    private void addSettingsHeader(int id)
    {
        arraylistSettings.add(new ObjectSettings(id));
    }


    /**
     * Plain text rows have no key or action. They are used only for the free-openings notice.
     */
    private void addSettingsSimpleText(String text)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.initSimpleText(text);
        arraylistSettings.add(objectSettings);
    }


    /**
     * def is the checkbox's initial state. Toggling it saves a boolean under key through
     * onChecked.
     */
    private void addSettingsCheckbox(int nameId, int detailsId, String key, boolean def)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(1, nameId, detailsId, key);
        objectSettings.initBoolean(def);
        arraylistSettings.add(objectSettings);
    }


    /**
     * Type 2 rows open showDialog on click. key must match one of the keys handled there, or the
     * click does nothing.
     */
    private void addSettingsButton(int nameId, int detailsId, String key)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(2, nameId, detailsId, key);
        arraylistSettings.add(objectSettings);
    }


    /**
     * action is the code that onClickAction switches on. This overload takes an already built
     * label, such as the cache rows whose text includes a size.
     */
    private void addSettingsSimpleAction(String name, int action)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.setName(name);
        objectSettings.initSimpleAction(action);
        arraylistSettings.add(objectSettings);
    }


    /**
     * Same as the String overload, but the label comes from a string resource id.
     */
    private void addSettingsSimpleAction(int nameId, int action)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.setNameId(nameId);
        objectSettings.initSimpleAction(action);
        arraylistSettings.add(objectSettings);
    }


    /**
     * maximum is the upper bound given to the seekbar, and progress is its starting value. Changes
     * come back through onSeekBarChanged with the row's key.
     */
    private void addSettingsSeekbar(int nameResId, int detailsResId, String key, int maximum, int progress)
    {
        ObjectSettings objectSettings = new ObjectSettings();
        objectSettings.init(0, nameResId, detailsResId, key);
        objectSettings.initSeekbar(maximum, progress);
        arraylistSettings.add(objectSettings);
    }


    /**
     * The toolbar arrow and the back button both leave through here, so both use the same exit
     * animation.
     */
    private void end()
    {
        Res.endActivityAnim(this, null, 12);
    }


    /**
     * Opens a single-choice dialog for a button row. The key selects which option list, current
     * value, title and colouring are used, and the chosen option id is saved under that key.
     */
    public void showDialog(final ObjectSettings item)
    {
        int currentSetting = -1;
        int title = R.string.label_settings;
        ArrayList<ObjectSettingOptions> settings = null;
        final String key = item.getKey();
        boolean colorizeFg = false;
        boolean colorizeBg = false;

        if (key.equalsIgnoreCase("settings_subtitle_size"))
        {
            currentSetting = settingsManager.getSubtitleSize();
            settings = SettingsManager.getSubtitleSizes();
            title = R.string.settings_details_subtitle_size;
        }
        else if (key.equalsIgnoreCase("settings_subtitle_text_color"))
        {
            currentSetting = settingsManager.getSubtitleTextColor();
            settings = SettingsManager.getGeneralColors();
            // White and black are appended after the general colours, so they always come last in
            // this dialog. The player-colour branch below does not add them.
            settings.add(SettingsManager.appendColorWhite());
            settings.add(SettingsManager.appendColorBlack());
            colorizeFg = true;
            title = R.string.settings_details_subtitle_text_color;
        }
        else if (key.equalsIgnoreCase("settings_subtitle_font_style"))
        {
            currentSetting = settingsManager.getSubtitleFontStyle();
            settings = SettingsManager.getSubtitleFontStyles();
            title = R.string.settings_details_subtitle_font_style;
        }
        else if (key.equalsIgnoreCase("settings_subtitle_background_color"))
        {
            currentSetting = settingsManager.getSubtitleBgColor();
            settings = SettingsManager.getSubtitleBgColors();
            // Transparent is appended last. The background branch paints each option with its own
            // colour instead of tinting the text.
            settings.add(SettingsManager.appendColorTransparent());
            colorizeBg = true;
            title = R.string.settings_details_subtitle_bg_color;
        }
        else if (key.equalsIgnoreCase("settings_general_theme"))
        {
            currentSetting = settingsManager.getGeneralTheme();
            settings = SettingsManager.getGeneralThemes();
            title = R.string.settings_details_general_theme;
        }
        else if (key.equalsIgnoreCase("settings_general_player_color"))
        {
            currentSetting = settingsManager.getGeneralPlayerColor();
            settings = SettingsManager.getGeneralColors();
            colorizeFg = true;
            title = R.string.settings_details_general_player_color;
        }
        else if (key.equalsIgnoreCase("settings_general_playback_color"))
        {
            currentSetting = settingsManager.getGeneralPlaybackColor();
            settings = SettingsManager.getGeneralColors();
            settings.add(SettingsManager.appendColorWhite());
            settings.add(SettingsManager.appendColorBlack());
            colorizeFg = true;
            title = R.string.settings_details_general_playback_color;
        }

        // A dialog appears only for the keys handled above, and only when their list is non-empty
        // and a current value was read. Any other key leaves settings null, and the click does
        // nothing.
        if (settings != null && settings.size() != 0 && currentSetting != -1)
        {
            final Dialog d = Res.getDialogSettingsOptions(this);
            TextView tvTitle = (TextView) d.findViewById(R.id.tvTitle);
            RadioGroup radioGroup = (RadioGroup) d.findViewById(R.id.radioGroup);

            tvTitle.setTypeface(Res.getFont(this, 20));
            tvTitle.setText(getResources().getString(title));

            for (ObjectSettingOptions setting : settings)
            {
                int id = setting.getId();
                // Each option's id serves as the radio button id, as the test for the current
                // selection, and, through checkedId at 473, as the value saved to preferences.
                // Option ids in one list must therefore be distinct.
                RadioButton radioButton = Res.getRadioButton(this, setting.getName(), ((currentSetting == id) ? true : false), id, tfPrimary);

                if (colorizeFg)
                {
                    // Only the text colour is remapped, so a transparent option still shows
                    // readable text. The background branch below runs with colorizeFg false and
                    // keeps the transparent id, so that option's background stays transparent.
                    id = (id == android.R.color.transparent) ? R.color.smoke : id;
                    radioButton.setTextColor(getResources().getColor(id));
                }

                if (colorizeBg)
                    radioButton.setBackgroundColor(getResources().getColor(id));

                radioGroup.addView(radioButton);
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // checkedId is the option id given to the radio button at 454, so the stored
                    // int is that id itself. For the colour lists this is the colour resource id
                    // passed to getColor above.
                    Res.setPrefsInt(getApplicationContext(), key, checkedId);
                    Res.delayDialogDismiss(d);
                }
            });

            d.show();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Close when started with intent type 20
        Intent intent = getIntent();

        // This is checked on every resume, so an activity launched with intent_arg_intent 20
        // closes as soon as it becomes visible.
        if (intent.getIntExtra("intent_arg_intent", -1) == 20)
        {
            intent.putExtra("intent_arg_intent", 20);
            intent.putExtra("intent_arg_path", intent.getStringExtra("intent_arg_path"));
            intent.putExtra("intent_arg_type", intent.getIntExtra("intent_arg_type", -1));
            finish();
        }
    }


    @Override
    public void onBackPressed()
    {
        end();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The adapter callbacks are anonymous classes that hold this activity. Clearing them,
        // together with releasing the billing manager, stops the adapter from calling into a
        // destroyed activity.
        if (billingManager != null)
            billingManager.destroy();

        if (adapterSettings != null)
        {
            adapterSettings.setGeneralInterface(null);
            adapterSettings.setSeekBarInterface(null);
            adapterSettings.setCheckboxInterface(null);
        }
    }
}
