/*
 * Maps each user setting to a preference key and a default value, reads them through the Res
 * preference helpers, and builds the option lists that settings screens can offer for them. An
 * instance keeps the Context given to its constructor and passes it to every Res call. Each getter
 * hands Res its key and default, so the value is read at call time and nothing is cached here.
 * Static methods build new option lists that pair a string resource with the int to store.
 * resetToDefault walks the SETTINGS key array and clears a SharedPreferences file named after each
 * key.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectSettingOptions;

import java.util.ArrayList;

/**
 * Only two keys are written from this class, display type and saved feedback; every other key is
 * public so code outside this class can use it by name.
 */
public class SettingsManager {

    /**
     * Private, unlike the other keys, so outside code reaches this value only through
     * getGeneralDisplayType and setGeneralDisplayType.
     */
    private static final String SETTINGS_GENERAL_DISPLAY_TYPE = "settings_general_display_type";
    public static final String SETTINGS_GENERAL_THEME = "settings_general_theme";
    public static final String SETTINGS_GENERAL_PLAYER_COLOR = "settings_general_player_color";
    public static final String SETTINGS_GENERAL_PLAYBACK_COLOR = "settings_general_playback_color";
    /**
     * Stored as a count that getPlaybackFWRW multiplies by 1000, so this default of 6 comes back
     * as 6000.
     */
    public static final int DEFAULT_PLAYBACK_FW_RW = 6;
    public static final int DEFAULT_PLAYBACK_FULLSCREEN_BRIGHTNESS = 50;
    public static final int DEFAULT_SUBTITLE_LINE_SPACING = 0;
    public static final int DEFAULT_NETWORK_CACHE_MAX_SIZE = 5;

    public static final String SETTINGS_PLAYBACK_AUTOPLAY = "settings_playback_autoplay";
    public static final boolean DEFAULT_PLAYBACK_AUTOPLAY = true;
    public static final String SETTINGS_PLAYBACK_PLAY_MUTED = "settings_playback_play_muted";
    public static final boolean DEFAULT_PLAYBACK_PLAY_MUTED = false;
    public static final String SETTINGS_PLAYBACK_REMEMBER_PROGRESS = "settings_playback_remember_playing";
    public static final boolean DEFAULT_PLAYBACK_REMEMBER_PROGRESS = true;
    public static final String SETTINGS_PLAYBACK_SCREENS_LIMIT = "settings_playback_screens_limit";
    public static final boolean DEFAULT_PLAYBACK_SCREENS_LIMIT = true;
    public static final String SETTINGS_PLAYBACK_VOLUME = "settings_playback_volume";
    public static final int DEFAULT_PLAYBACK_VOLUME = 10;
    public static final String SETTINGS_PLAYBACK_ENABLE_HISTORY = "settings_playback_enable_history";
    public static final boolean DEFAULT_PLAYBACK_ENABLE_HISTORY = true;
    public static final String SETTINGS_PLAYBACK_PLAY_IN_BACK = "settings_playback_in_back";
    public static final boolean DEFAULT_PLAYBACK_PLAY_IN_BACK = false;
    public static final String SETTINGS_PLAYBACK_PLAY_LOCKED = "settings_playback_locked";
    public static final boolean DEFAULT_PLAYBACK_PLAY_LOCKED = false;
    public static final String SETTINGS_PLAYBACK_ON_FULLSCREEN = "settings_playback_on_fullscreen";
    public static final boolean DEFAULT_PLAYBACK_ON_FULLSCREEN = true;
    public static final String SETTINGS_PLAYBACK_OFF_FULLSCREEN = "settings_playback_onff_fullscreen";
    public static final boolean DEFAULT_PLAYBACK_OFF_FULLSCREEN = true;
    public static final String SETTINGS_PLAYBACK_FULLSCREEN_BRIGHTNESS = "settings_playback_fullscreen_brightness";
    public static final String SETTINGS_PLAYBACK_FW_RW = "settings_playback_fw_rw";

    public static final String SETTINGS_GALLERY_ENABLE_FOLDER_VIEW = "settings_gallery_enable_folder_view";
    public static final boolean DEFAULT_GALLERY_ENABLE_FOLDER_VIEW = false;
    public static final String SETTINGS_GALLERY_LOAD_IMAGES = "settings_gallery_load_images";
    public static final boolean DEFAULT_GALLERY_LOAD_IMAGES = false;
    public static final String SETTINGS_GALLERY_DEEP_SEARCH = "settings_gallery_deep_search";
    public static final boolean DEFAULT_GALLERY_DEEP_SEARCH = false;
    public static final String SETTINGS_GALLERY_PAUSE_ALL = "settings_gallery_pause_all";
    public static final boolean DEFAULT_GALLERY_PAUSE_ALL = false;
    public static final String SETTINGS_GALLERY_RESUME_ALL = "settings_gallery_resume_all";
    public static final boolean DEFAULT_GALLERY_RESUME_ALL = false;

    public static final String SETTINGS_SUBTITLE_AUTOLOAD = "settings_subtitle_autoload";
    public static final boolean DEFAULT_SUBTITLE_AUTOLOAD = true;
    public static final String SETTINGS_SUBTITLE_SIZE = "settings_subtitle_size";
    /**
     * Default for getSubtitleSize and also the value of the "normal" entry in getSubtitleSizes, so
     * an unset size lines up with that entry.
     */
    private static final int SUBTITLE_SIZE_NORMAL = 12;
    public static final String SETTINGS_SUBTITLE_TEXT_COLOR = "settings_subtitle_text_color";
    public static final String SETTINGS_SUBTITLE_FONT_STYLE = "settings_subtitle_font_style";
    /**
     * Font style codes are stored as plain ints and compared by value: light is 30 and 31, regular
     * is 10 and 11, bold is 20 and 22, with the italic variant listed second in each pair. Any new
     * style needs a code that no other style uses.
     */
    private static final int SUBTITLE_FONT_STYLE_LIGHT = 30;
    private static final int SUBTITLE_FONT_STYLE_LIGHT_ITALIC = 31;
    private static final int SUBTITLE_FONT_STYLE_REGULAR = 10;
    private static final int SUBTITLE_FONT_STYLE_REGULAR_ITALIC = 11;
    private static final int SUBTITLE_FONT_STYLE_BOLD = 20;
    private static final int SUBTITLE_FONT_STYLE_BOLD_ITALIC = 22;
    public static final String SETTINGS_SUBTITLE_BACKGROUND_COLOR = "settings_subtitle_background_color";
    public static final String SETTINGS_SUBTITLE_LINE_SPACING = "settings_subtitle_line_spacing";

    public static final String SETTINGS_MASS_CONTROLS_ENABLE = "settings_mass_controls_enable";
    public static final boolean DEFAULT_MASS_CONTROLS_ENABLE = true;
    public static final String SETTINGS_MASS_CONTROLS_ENABLE_NOTIFICATION = "settings_mass_controls_enable_notification";
    public static final boolean DEFAULT_MASS_CONTROLS_ENABLE_NOTIFICATION = false;

    public static final String SETTINGS_NETWORK_STREAM_CONNECTIVITY_TYPE = "settings_network_connectivity_type";
    public static final boolean DEFAULT_NETWORK_STREAM_CONNECTIVITY_TYPE = true;
    public static final String SETTINGS_NETWORK_ENABLE_CACHE = "settings_network_enable_cache";
    public static final boolean DEFAULT_NETWORK_ENABLE_CACHE = true;
    public static final String SETTINGS_NETWORK_CACHE_CONNECTIVITY_TYPE = "settings_network_cache_connectivity_type";
    public static final boolean DEFAULT_NETWORK_CACHE_CONNECTIVITY_TYPE = true;
    public static final String SETTINGS_NETWORK_CACHE_MAX_SIZE = "settings_network_cache_max_size";
    public static final String SETTINGS_NETWORK_CACHE_AUTOLOAD = "settings_network_cache_autoload";
    public static final boolean DEFAULT_NETWORK_CACHE_AUTOLOAD = true;
    public static final String SETTINGS_NETWORK_CACHE_AUTOSTART = "settings_network_cache_autostart";
    public static final boolean DEFAULT_NETWORK_CACHE_AUTOSTART = true;

    public static final String SETTINGS_ADS_FREQ = "settings_ads_freq";

    public static final String SETTINGS_SORT_BY = "settings_sort_by";
    /**
     * Sort codes use the tens digit for the field (1 name, 2 duration, 3 modified) and the units
     * digit for direction (0 ascending, 1 descending). For example, 31 is modified descending,
     * which is the default in getSettingsSortBy.
     */
    public static final int SORT_BY_NAME_ASC = 10;
    public static final int SORT_BY_NAME_DESC = 11;
    public static final int SORT_BY_DURATION_ASC = 20;
    public static final int SORT_BY_DURATION_DESC = 21;
    public static final int SORT_BY_MODIFIED_ASC = 30;
    public static final int SORT_BY_MODIFIED_DESC = 31;

    public static final String SETTINGS_SHOW_SMALL_FILES = "settings_show_small_files";

    /**
     * Left out of SETTINGS, so resetToDefault does not clear the saved feedback text.
     */
    private static final String MISC_SAVED_FEEDBACK = "misc_saved_feedback";

    /**
     * Key list that resetToDefault iterates, 38 entries. A new setting key must be added here, or
     * a reset will not clear its file.
     */
    private static final String[] SETTINGS = {
            SETTINGS_GENERAL_THEME,                 SETTINGS_GENERAL_DISPLAY_TYPE,                  SETTINGS_GENERAL_PLAYER_COLOR,
            SETTINGS_GENERAL_PLAYBACK_COLOR,        SETTINGS_PLAYBACK_AUTOPLAY,                     SETTINGS_PLAYBACK_PLAY_MUTED,
            SETTINGS_PLAYBACK_ENABLE_HISTORY,       SETTINGS_PLAYBACK_PLAY_IN_BACK,                 SETTINGS_PLAYBACK_PLAY_LOCKED,
            SETTINGS_PLAYBACK_ON_FULLSCREEN,        SETTINGS_PLAYBACK_OFF_FULLSCREEN,               SETTINGS_PLAYBACK_FULLSCREEN_BRIGHTNESS,
            SETTINGS_PLAYBACK_FW_RW,                SETTINGS_PLAYBACK_VOLUME,                       SETTINGS_PLAYBACK_REMEMBER_PROGRESS,
            SETTINGS_PLAYBACK_SCREENS_LIMIT,        SETTINGS_GALLERY_LOAD_IMAGES,                   SETTINGS_GALLERY_DEEP_SEARCH,
            SETTINGS_GALLERY_ENABLE_FOLDER_VIEW,    SETTINGS_GALLERY_PAUSE_ALL,                     SETTINGS_GALLERY_RESUME_ALL,
            SETTINGS_SUBTITLE_AUTOLOAD,             SETTINGS_SUBTITLE_SIZE,                         SETTINGS_SUBTITLE_TEXT_COLOR,
            SETTINGS_SUBTITLE_FONT_STYLE,           SETTINGS_SUBTITLE_BACKGROUND_COLOR,             SETTINGS_SUBTITLE_LINE_SPACING,
            SETTINGS_MASS_CONTROLS_ENABLE,          SETTINGS_MASS_CONTROLS_ENABLE_NOTIFICATION,     SETTINGS_NETWORK_STREAM_CONNECTIVITY_TYPE,
            SETTINGS_NETWORK_ENABLE_CACHE,          SETTINGS_NETWORK_CACHE_CONNECTIVITY_TYPE,       SETTINGS_NETWORK_CACHE_MAX_SIZE,
            SETTINGS_NETWORK_CACHE_AUTOLOAD,        SETTINGS_NETWORK_CACHE_AUTOSTART,               SETTINGS_ADS_FREQ,
            SETTINGS_SORT_BY,                       SETTINGS_SHOW_SMALL_FILES
    };

    /**
     * Set once by the constructor and used by every instance getter and setter. Static members do
     * not use it.
     */
    private Context ctx = null;

    public SettingsManager(Context _ctx) { ctx = _ctx; }

    /**
     * Theme, display type and colour getters take their defaults from Constants and R rather than
     * from DEFAULT_ fields in this class.
     */
    public int getGeneralTheme() { return Res.getPrefsInt(ctx, SETTINGS_GENERAL_THEME, Constants.THEME_DARK); }
    public int getGeneralDisplayType() { return Res.getPrefsInt(ctx, SETTINGS_GENERAL_DISPLAY_TYPE, Constants.DISPLAY_TYPE_GRID); }
    /**
     * Colour settings store a colour resource id, not a colour value, so a reader must resolve it
     * through the app resources before drawing.
     */
    public int getGeneralPlayerColor() { return Res.getPrefsInt(ctx, SETTINGS_GENERAL_PLAYER_COLOR, R.color.sub_text_yellow); }
    public int getGeneralPlaybackColor() { return Res.getPrefsInt(ctx, SETTINGS_GENERAL_PLAYBACK_COLOR, R.color.colorPrimaryDark); }
    /**
     * The int given here is stored as is, with no check against the known display types.
     */
    public void setGeneralDisplayType(int displayType) { Res.setPrefsInt(ctx, SETTINGS_GENERAL_DISPLAY_TYPE, displayType); }

    /**
     * Each call builds a new list, so a caller can change it without affecting later calls. The
     * option values are the same Constants that getGeneralTheme uses as its default.
     */
    public static ArrayList<ObjectSettingOptions> getGeneralThemes() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();
        arr.add(new ObjectSettingOptions(R.string.theme_dark, Constants.THEME_DARK));
        arr.add(new ObjectSettingOptions(R.string.theme_light, Constants.THEME_LIGHT));
        return arr;
    }

    /**
     * Each of these three returns one option and does not put it into any list built in this
     * class. The black option points at colorPrimaryDark, and the white option points at the
     * subtitle text white.
     */
    public static ObjectSettingOptions appendColorTransparent() { return new ObjectSettingOptions(R.string.color_transparent, android.R.color.transparent); }
    public static ObjectSettingOptions appendColorBlack() { return new ObjectSettingOptions(R.string.color_black, R.color.colorPrimaryDark); }
    public static ObjectSettingOptions appendColorWhite() { return new ObjectSettingOptions(R.string.color_white, R.color.sub_text_white); }

    /**
     * Gives 19 text colour options. Transparent, black and white are not in this list and are only
     * available through the separate single-option builders above.
     */
    public static ArrayList<ObjectSettingOptions> getGeneralColors() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();

        arr.add(new ObjectSettingOptions(R.string.color_red, R.color.sub_text_red));
        arr.add(new ObjectSettingOptions(R.string.color_pink, R.color.sub_text_pink));
        arr.add(new ObjectSettingOptions(R.string.color_purple, R.color.sub_text_purple));
        arr.add(new ObjectSettingOptions(R.string.color_deep_purple, R.color.sub_text_deep_purple));
        arr.add(new ObjectSettingOptions(R.string.color_indigo, R.color.sub_text_indigo));
        arr.add(new ObjectSettingOptions(R.string.color_blue, R.color.sub_text_blue));
        arr.add(new ObjectSettingOptions(R.string.color_light_blue, R.color.sub_text_light_blue));
        arr.add(new ObjectSettingOptions(R.string.color_cyan, R.color.sub_text_cyan));
        arr.add(new ObjectSettingOptions(R.string.color_teal, R.color.sub_text_teal));
        arr.add(new ObjectSettingOptions(R.string.color_green, R.color.sub_text_green));
        arr.add(new ObjectSettingOptions(R.string.color_light_green, R.color.sub_text_light_green));
        arr.add(new ObjectSettingOptions(R.string.color_lime, R.color.sub_text_lime));
        arr.add(new ObjectSettingOptions(R.string.color_yellow, R.color.sub_text_yellow));
        arr.add(new ObjectSettingOptions(R.string.color_amber, R.color.sub_text_amber));
        arr.add(new ObjectSettingOptions(R.string.color_orange, R.color.sub_text_orange));
        arr.add(new ObjectSettingOptions(R.string.color_deep_orange, R.color.sub_text_deep_orange));
        arr.add(new ObjectSettingOptions(R.string.color_brown, R.color.sub_text_brown));
        arr.add(new ObjectSettingOptions(R.string.color_grey, R.color.sub_text_grey));
        arr.add(new ObjectSettingOptions(R.string.color_blue_grey, R.color.sub_text_blue_grey));

        return arr;
    }

    /**
     * Boolean playback getters each pair a key with its DEFAULT_ field. The key strings do not
     * always match the constant names, for example remember progress is stored under
     * "settings_playback_remember_playing".
     */
    public boolean getPlaybackAutoplay() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_AUTOPLAY, DEFAULT_PLAYBACK_AUTOPLAY); }
    public boolean getPlaybackPlayMuted() {
        return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_PLAY_MUTED, DEFAULT_PLAYBACK_PLAY_MUTED);
    }
    public boolean getPlaybackRememberProgress() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_REMEMBER_PROGRESS, DEFAULT_PLAYBACK_REMEMBER_PROGRESS); }
    public boolean getPlaybackScreensLimit() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_SCREENS_LIMIT, DEFAULT_PLAYBACK_SCREENS_LIMIT); }
    public int getPlaybackVolume() {
        return Res.getPrefsInt(ctx, SETTINGS_PLAYBACK_VOLUME, DEFAULT_PLAYBACK_VOLUME);
    }
    public boolean getPlaybackEnableHistory() {
        return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_ENABLE_HISTORY, DEFAULT_PLAYBACK_ENABLE_HISTORY);
    }
    public boolean getPlaybackPlayInBack() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_PLAY_IN_BACK, DEFAULT_PLAYBACK_PLAY_IN_BACK); }
    public boolean getPlaybackPlayLocked() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_PLAY_LOCKED, DEFAULT_PLAYBACK_PLAY_LOCKED); }
    public boolean getPlaybackOnFullscreen() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_ON_FULLSCREEN, DEFAULT_PLAYBACK_ON_FULLSCREEN); }
    public boolean getPlaybackOffFullscreen() { return Res.getPrefsBoolean(ctx, SETTINGS_PLAYBACK_OFF_FULLSCREEN, DEFAULT_PLAYBACK_OFF_FULLSCREEN); }
    /**
     * Returns the stored int unchanged, 50 when unset. Any scaling into a window brightness is
     * left to the caller.
     */
    public int getPlaybackFullscreenBrightness() { return Res.getPrefsInt(ctx, SETTINGS_PLAYBACK_FULLSCREEN_BRIGHTNESS, DEFAULT_PLAYBACK_FULLSCREEN_BRIGHTNESS); }
    /**
     * The stored value is multiplied by 1000 on every read: the default 6 gives 6000, and a stored
     * 10 gives 10000. A value set through the key directly must use the unmultiplied unit.
     */
    public int getPlaybackFWRW() { return Res.getPrefsInt(ctx, SETTINGS_PLAYBACK_FW_RW, DEFAULT_PLAYBACK_FW_RW) * 1000; }

    public boolean getGalleryEnableFolderView() {
        return Res.getPrefsBoolean(ctx, SETTINGS_GALLERY_ENABLE_FOLDER_VIEW, DEFAULT_GALLERY_ENABLE_FOLDER_VIEW);
    }
    public boolean getGalleryLoadImages() { return Res.getPrefsBoolean(ctx, SETTINGS_GALLERY_LOAD_IMAGES, DEFAULT_GALLERY_LOAD_IMAGES); }
    public boolean getGalleryDeepSearch() {
        return Res.getPrefsBoolean(ctx, SETTINGS_GALLERY_DEEP_SEARCH, DEFAULT_GALLERY_DEEP_SEARCH);
    }
    public boolean getGalleryPauseAll() {
        return Res.getPrefsBoolean(ctx, SETTINGS_GALLERY_PAUSE_ALL, DEFAULT_GALLERY_PAUSE_ALL);
    }
    public boolean getGalleryResumeAll() {
        return Res.getPrefsBoolean(ctx, SETTINGS_GALLERY_RESUME_ALL, DEFAULT_GALLERY_RESUME_ALL);
    }

    public boolean getSubtitleAutoload() {
        return Res.getPrefsBoolean(ctx, SETTINGS_SUBTITLE_AUTOLOAD, DEFAULT_SUBTITLE_AUTOLOAD);
    }
    /**
     * Subtitle getters default to a size of 12, white text, regular style, a transparent
     * background and line spacing 0.
     */
    public int getSubtitleSize() { return Res.getPrefsInt(ctx, SETTINGS_SUBTITLE_SIZE, SUBTITLE_SIZE_NORMAL); }
    public int getSubtitleTextColor() { return Res.getPrefsInt(ctx, SETTINGS_SUBTITLE_TEXT_COLOR, R.color.sub_text_white); }
    /**
     * Returns one of the style codes listed in getSubtitleFontStyles, or 10 (regular) when unset.
     */
    public int getSubtitleFontStyle() { return Res.getPrefsInt(ctx, SETTINGS_SUBTITLE_FONT_STYLE, SUBTITLE_FONT_STYLE_REGULAR); }
    /**
     * The default is the platform transparent colour id, the same id that appendColorTransparent
     * offers, so an unset background matches that option.
     */
    public int getSubtitleBgColor() { return Res.getPrefsInt(ctx, SETTINGS_SUBTITLE_BACKGROUND_COLOR, android.R.color.transparent); }
    public int getSubtitleLineSpacing() { return Res.getPrefsInt(ctx, SETTINGS_SUBTITLE_LINE_SPACING, DEFAULT_SUBTITLE_LINE_SPACING); }

    /**
     * Sizes run 10, 12, 14 and 16 in ascending order. Only the normal size is tied to a constant,
     * and the others are literals.
     */
    public static ArrayList<ObjectSettingOptions> getSubtitleSizes() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();

        arr.add(new ObjectSettingOptions(R.string.size_tiny, 10));
        arr.add(new ObjectSettingOptions(R.string.size_normal, SUBTITLE_SIZE_NORMAL));
        arr.add(new ObjectSettingOptions(R.string.size_large, 14));
        arr.add(new ObjectSettingOptions(R.string.size_huge, 16));

        return arr;
    }

    /**
     * Lists the six style codes in the order light, regular, bold, each followed by its italic
     * form. The values are the private constants above.
     */
    public static ArrayList<ObjectSettingOptions> getSubtitleFontStyles() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();

        arr.add(new ObjectSettingOptions(R.string.font_light, SUBTITLE_FONT_STYLE_LIGHT));
        arr.add(new ObjectSettingOptions(R.string.font_light_italic, SUBTITLE_FONT_STYLE_LIGHT_ITALIC));
        arr.add(new ObjectSettingOptions(R.string.font_regular, SUBTITLE_FONT_STYLE_REGULAR));
        arr.add(new ObjectSettingOptions(R.string.font_regular_italic, SUBTITLE_FONT_STYLE_REGULAR_ITALIC));
        arr.add(new ObjectSettingOptions(R.string.font_bold, SUBTITLE_FONT_STYLE_BOLD));
        arr.add(new ObjectSettingOptions(R.string.font_bold_italic, SUBTITLE_FONT_STYLE_BOLD_ITALIC));

        return arr;
    }

    /**
     * Gives 21 background options using the sub_bg colour set, with white and black appended at
     * the end. Transparent is not included here, even though it is the default returned by
     * getSubtitleBgColor.
     */
    public static ArrayList<ObjectSettingOptions> getSubtitleBgColors() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();

        arr.add(new ObjectSettingOptions(R.string.color_red, R.color.sub_bg_red));
        arr.add(new ObjectSettingOptions(R.string.color_pink, R.color.sub_bg_pink));
        arr.add(new ObjectSettingOptions(R.string.color_purple, R.color.sub_bg_purple));
        arr.add(new ObjectSettingOptions(R.string.color_deep_purple, R.color.sub_bg_deep_purple));
        arr.add(new ObjectSettingOptions(R.string.color_indigo, R.color.sub_bg_indigo));
        arr.add(new ObjectSettingOptions(R.string.color_blue, R.color.sub_bg_blue));
        arr.add(new ObjectSettingOptions(R.string.color_light_blue, R.color.sub_bg_light_blue));
        arr.add(new ObjectSettingOptions(R.string.color_cyan, R.color.sub_bg_cyan));
        arr.add(new ObjectSettingOptions(R.string.color_teal, R.color.sub_bg_teal));
        arr.add(new ObjectSettingOptions(R.string.color_green, R.color.sub_bg_green));
        arr.add(new ObjectSettingOptions(R.string.color_light_green, R.color.sub_bg_light_green));
        arr.add(new ObjectSettingOptions(R.string.color_lime, R.color.sub_bg_lime));
        arr.add(new ObjectSettingOptions(R.string.color_yellow, R.color.sub_bg_yellow));
        arr.add(new ObjectSettingOptions(R.string.color_amber, R.color.sub_bg_amber));
        arr.add(new ObjectSettingOptions(R.string.color_orange, R.color.sub_bg_orange));
        arr.add(new ObjectSettingOptions(R.string.color_deep_orange, R.color.sub_bg_deep_orange));
        arr.add(new ObjectSettingOptions(R.string.color_brown, R.color.sub_bg_brown));
        arr.add(new ObjectSettingOptions(R.string.color_grey, R.color.sub_bg_grey));
        arr.add(new ObjectSettingOptions(R.string.color_blue_grey, R.color.sub_bg_blue_grey));
        arr.add(new ObjectSettingOptions(R.string.color_white, R.color.sub_bg_white));
        arr.add(new ObjectSettingOptions(R.string.color_black, R.color.sub_bg_black));

        return arr;
    }

    public boolean getMassControlsEnable() {
        return Res.getPrefsBoolean(ctx, SETTINGS_MASS_CONTROLS_ENABLE, DEFAULT_MASS_CONTROLS_ENABLE);
    }
    public boolean getMassControlsEnableNotification() {
        return Res.getPrefsBoolean(ctx, SETTINGS_MASS_CONTROLS_ENABLE_NOTIFICATION, DEFAULT_MASS_CONTROLS_ENABLE_NOTIFICATION);
    }

    /**
     * Reads the "connectivity_type" key as a boolean, defaulting to true. The cache variant below
     * follows the same pattern under its own key.
     */
    public boolean getNetworkStreamOnlyWiFi() {
        return Res.getPrefsBoolean(ctx, SETTINGS_NETWORK_STREAM_CONNECTIVITY_TYPE, DEFAULT_NETWORK_STREAM_CONNECTIVITY_TYPE);
    }
    public boolean getNetworkEnableCache() {
        return Res.getPrefsBoolean(ctx, SETTINGS_NETWORK_ENABLE_CACHE, DEFAULT_NETWORK_ENABLE_CACHE);
    }
    public boolean getNetworkCacheOnlyWiFi() {
        return Res.getPrefsBoolean(ctx, SETTINGS_NETWORK_CACHE_CONNECTIVITY_TYPE, DEFAULT_NETWORK_CACHE_CONNECTIVITY_TYPE);
    }
    /**
     * Returns the stored int, or 5 when unset. No unit or bound is applied here.
     */
    public int getNetworkCacheMaxSize() {
        return Res.getPrefsInt(ctx, SETTINGS_NETWORK_CACHE_MAX_SIZE, DEFAULT_NETWORK_CACHE_MAX_SIZE);
    }
    public boolean getNetworkCacheAutoload() {
        return Res.getPrefsBoolean(ctx, SETTINGS_NETWORK_CACHE_AUTOLOAD, DEFAULT_NETWORK_CACHE_AUTOLOAD);
    }
    public boolean getNetworkCacheAutostart() {
        return Res.getPrefsBoolean(ctx, SETTINGS_NETWORK_CACHE_AUTOSTART, DEFAULT_NETWORK_CACHE_AUTOSTART);
    }

    /**
     * Stores an index rather than the frequency itself, defaulting to 2. The literal default is
     * not exposed as a constant.
     */
    public int getAdsFreq() { return Res.getPrefsInt(ctx, SETTINGS_ADS_FREQ, 2); }
    /**
     * Turns the stored index into the real frequency as (index + 1) * 5: index 0 gives 5, the
     * default 2 gives 15, and 3 gives 20. Because of the + 1, a stored index never yields 0.
     */
    public int getAdsFreqReal() { return (getAdsFreq() + 1) * 5; }

    /**
     * Returns one of the SORT_BY_ codes, with 31 (modified, descending) when unset.
     */
    public int getSettingsSortBy() { return Res.getPrefsInt(ctx, SETTINGS_SORT_BY, SORT_BY_MODIFIED_DESC); }
    /**
     * The default false is a literal here rather than a DEFAULT_ constant.
     */
    public boolean getShowSmallFiles() { return Res.getPrefsBoolean(ctx, SETTINGS_SHOW_SMALL_FILES, false); }

    /**
     * Option values are the public SORT_BY_ codes, so the value stored from a selection is exactly
     * what getSettingsSortBy returns. Entries are listed in ascending code order.
     */
    public static ArrayList<ObjectSettingOptions> getSortBy() {
        ArrayList<ObjectSettingOptions> arr = new ArrayList<>();

        arr.add(new ObjectSettingOptions(R.string.settings_sort_name_asc, SORT_BY_NAME_ASC));
        arr.add(new ObjectSettingOptions(R.string.settings_sort_name_desc, SORT_BY_NAME_DESC));
        arr.add(new ObjectSettingOptions(R.string.settings_sort_duration_asc, SORT_BY_DURATION_ASC));
        arr.add(new ObjectSettingOptions(R.string.settings_sort_duration_desc, SORT_BY_DURATION_DESC));
        arr.add(new ObjectSettingOptions(R.string.settings_sort_modified_asc, SORT_BY_MODIFIED_ASC));
        arr.add(new ObjectSettingOptions(R.string.settings_sort_modified_desc, SORT_BY_MODIFIED_DESC));

        return arr;
    }

    /**
     * Returns an empty string when nothing has been saved. This key sits outside the reset list.
     */
    public String getSavedFeedback() { return Res.getPrefsString(ctx, MISC_SAVED_FEEDBACK, ""); }
    /**
     * Overwrites any earlier saved text under the same key.
     */
    public void setSavedFeedback(String s) { Res.setPrefsString(ctx, MISC_SAVED_FEEDBACK, s); }

    /**
     * Static and takes its own Context, so a reset can run without an instance. It clears the
     * SharedPreferences file named after each key in SETTINGS. This only resets values that are
     * stored in files with those names.
     */
    public static void resetToDefault(Context ctx) {
        for (String s : SETTINGS) {
            // clear() removes every entry in that file. apply() writes the change asynchronously,
            // so a read made straight after the reset goes through the in-memory SharedPreferences
            // instance.
            ctx.getSharedPreferences(s, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
