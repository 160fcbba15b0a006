package com.dorremex.multimediaplayer.library;

import android.net.Uri;
import android.os.Environment;

public class Constants {

    //root directory for external storage
    public static final String ROOT_EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/";

    //files type
    public static final int FILE_TYPE_FOLDER = 0; //directory item
    public static final int FILE_TYPE_BLACKLISTED_FROM_FOLDER = 1; //pseudo directory item (blacklisted files from a folder)
    /**
     * Types are spaced in tens by kind, and a variant takes the next number, as fullscreen video
     * 11 follows video 10.
     */
    public static final int FILE_TYPE_VIDEO = 10; //scalable item;
    public static final int FILE_TYPE_VIDEO_FULLSCREEN = 11; //full screen video
    public static final int FILE_TYPE_AUDIO = 20; //player
    public static final int FILE_TYPE_WEB_URL = 30; //web resources
    public static final int FILE_TYPE_IMAGE = 40; //scalable item
    public static final int FILE_TYPE_FAV = 50; //favorites

    //tabs index
    public static final int TAB_INDEX_VIDEO = 0; //videos
    /**
     * Tab indexes run from 0 to 4 without gaps, so the next tab would take 5.
     */
    public static final int TAB_INDEX_AUDIO = 1; //audio files
    public static final int TAB_INDEX_IMAGE = 2; //images files
    public static final int TAB_INDEX_WEB_URL = 3; //web requests
    public static final int TAB_INDEX_FAV = 4; //favorites

    //Action Commands an Actions
    public static final int ACTION_MORE_OPTIONS = -10; //call more options dialog
    public static final int ACTION_MORE_OPTIONS_HIDE = -11; //hide more options dialog
    public static final int ACTION_REMOVE_SCREEN = 12; //remove screen [without confirmation]
    public static final int ACTION_REMOVE_SCREEN_WITH_ALERT = 13; //remove screen [with confirmation]
    /**
     * Action codes are unique only within a group. 20, 40, 41, 50 and 51 each name both a file
     * action and a media-control action, so a receiver must know which group it handles before
     * comparing.
     */
    public static final int ACTION_FILES_BLACKLIST_ADD = 20;
    public static final int ACTION_FILES_PROPERTIES = 40; //show file properties
    public static final int ACTION_FILES_DELETE = 41; //delete file
    public static final int ACTION_FILES_SHARE = 42; //share file
    public static final int ACTION_FILES_FAV_ADD = 50; //add to favorites
    public static final int ACTION_FILES_FAV_REMOVE = 51; //remove from favorites

    public static final int ACTION_MEDIA_ADD = 55; //append to files

    public static final int ACTION_MEDIA_QUEUE_SELECT = 70; //select a file
    public static final int ACTION_MEDIA_QUEUE_UPDATE_LABELS = 71; //update labels
    public static final int ACTION_MEDIA_QUEUE_REMOVE = 72; //remove a file from queue
    public static final int ACTION_MEDIA_QUEUE_SELECT_SCREEN = 73; //select a screen
    public static final int ACTION_MEDIA_QUEUE_PLAY = 74; //play pause a file from queue screen
    public static final int ACTION_MEDIA_QUEUE_VIEW = 75;
    public static final int ACTION_MEDIA_QUEUE_HIDE = 76; //hide queue screen
    public static final int ACTION_MEDIA_QUEUE_PLAY_PREV = 77;
    public static final int ACTION_MEDIA_QUEUE_PLAY_NEXT = 78;
    public static final int ACTION_MEDIA_QUEUE_LOOP = 79;

    public static final int ACTION_MEDIA_SUBTITLE_SELECT = 90; //select subtitle
    public static final int ACTION_MEDIA_SUBTITLE_LOAD = 91; //load subtitle
    public static final int ACTION_MEDIA_SUBTITLE_TOGGLE = 92; //show/hide subtitle

    public static final int ACTION_MEDIA_CONTROL_LOOP = 35; // loop
    public static final int ACTION_MEDIA_CONTROL_LOCK_TOGGLE = 36; //lock toggle
    public static final int ACTION_MEDIA_CONTROL_LOCK = 37; //lock
    public static final int ACTION_MEDIA_CONTROL_UNLOCK = 38; //unlock
    public static final int ACTION_MEDIA_CONTROL_ON_COMPLETION = 39; // on completion
    public static final int ACTION_MEDIA_CONTROL_FULLSCREEN = 40; //fullscreen
    public static final int ACTION_MEDIA_CONTROL_FULLSCREEN_CHECK = 41;
    public static final int ACTION_MEDIA_CONTROLS_SHOW = 20; //all controls show
    public static final int ACTION_MEDIA_CONTROLS_HIDE = 21; // all controls hide
    public static final int ACTION_DISABLE_SCROLL = 110; // disable scroll

    public static final int ACTION_MEDIA_SCALE = 50; //set zoom function
    public static final int ACTION_MEDIA_ROTATE = 51; //set rotation function
    public static final int ACTION_RESTORE_SCALE = 100; //restore default zoom
    public static final int ACTION_RESTORE_ROTATE = 101; //restore to default rotation

    public static final int ACTION_MEDIA_CONTROL_VOLUME_ADJUST = 200; // adjust volume
    public static final int ACTION_MEDIA_CONTROL_VOLUME_SHOW = 201; // show volume controls
    public static final int ACTION_MEDIA_CONTROL_VOLUME_BALANCE = 210; // balance volume
    public static final int ACTION_MEDIA_CONTROL_VOLUME_MUTE = 220; // mute volume
    public static final int ACTION_MEDIA_CONTROL_VOLUME_UNMUTE = 221; // unmute volume

    public static final int ACTION_MEDIA_CONTROL_PLAY_PAUSE = 30; //toggle play pause
    public static final int ACTION_MEDIA_CONTROL_PAUSE = 31; //pause
    public static final int ACTION_MEDIA_CONTROL_STOP = 32; //stop
    /**
     * Rewind is 61 and forward is 60, the reverse of their order here.
     */
    public static final int ACTION_MEDIA_CONTROL_REWIND = 61; //backward
    public static final int ACTION_MEDIA_CONTROL_FORWARD = 60; //forward

    public static final int ACTION_MEDIA_SET_PROGRESS = 120; //set the progress for media playback
    public static final int ACTION_MEDIA_SET_BRIGHTNESS = 140; //set the brightness

    public static final int ACTION_MEDIA_CACHE_CONTROL = 130; //abstract action for cache execute
    public static final int ACTION_MEDIA_CACHE_CHECK_DISK = 131; //abstract action for cache execute
    public static final int ACTION_MEDIA_CACHE_GET_FROM_DISK = 132; //abstract action for cache execute
    public static final int ACTION_MEDIA_CACHE_STOP = 134; //abstract action for cache execute
    public static final int ACTION_REWARDED_VIDEO_AD_ACTION = 250; //abstract action for rewarded ad execute

    //Grid
    public static final int DISPLAY_TYPE_GRID = 0;
    //List
    public static final int DISPLAY_TYPE_LIST = 1;

    //Video Scale
    public static final int SCALE_FILL = 0;
    /**
     * Video scale modes reuse 1 to 4, which the image scale modes below also use, so a scale value
     * has no meaning without knowing the media type.
     */
    public static final int SCALE_VIDEO_16_9 = 1;
    public static final int SCALE_VIDEO_16_10 = 2;
    public static final int SCALE_VIDEO_4_3 = 3;
    public static final int SCALE_VIDEO_VERTICAL = 4;

    //Image Scale
    public static final int SCALE_IMAGE_CENTER = 1;
    public static final int SCALE_IMAGE_CENTER_CROP = 2;
    public static final int SCALE_IMAGE_CENTER_INSIDE = 3;
    public static final int SCALE_IMAGE_FIT_CENTER = 4;
    public static final int SCALE_IMAGE_FIT_START = 5;
    public static final int SCALE_IMAGE_FIT_END = 6;

    //Rotations
    public static final int ROTATION_0 = 0;
    /**
     * Counts quarter turns, not degrees: 3 × 90 = 270, so the angle is the value times 90.
     */
    public static final int ROTATION_270 = 3;

    /**
     * A HEAD request returns only the response headers, with no body.
     */
    public static final String HTTP_REQUEST_METHOD_HEAD = "HEAD";
    private static final String MEDIA_CACHE_DIRECTORY_NAME = "MultiMediaPlayer";
    private static final String URL_CACHE_DIRECTORY_NAME = "url";
    private static final String THUMBS_CACHE_DIRECTORY_NAME = "thumbs";
    /**
     * Must stay declared after ROOT_EXTERNAL_DIRECTORY, which it concatenates. With a root of
     * "/storage/emulated/0/", this is "/storage/emulated/0/MultiMediaPlayer/" and the URL cache is
     * "/storage/emulated/0/MultiMediaPlayer/url/".
     */
    private static final String MEDIA_CACHE_DIRECTORY = ROOT_EXTERNAL_DIRECTORY + MEDIA_CACHE_DIRECTORY_NAME + "/";
    public static final String URL_CACHE_DIRECTORY = MEDIA_CACHE_DIRECTORY + URL_CACHE_DIRECTORY_NAME + "/";
    public static final String THUMB_CACHE_DIRECTORY = MEDIA_CACHE_DIRECTORY + THUMBS_CACHE_DIRECTORY_NAME + "/";

    /**
     * Upper end of the volume scale, so a level of 10 is half of it.
     */
    public static final int VOLUME_MAX = 20;
    /**
     * Upper end of the brightness scale, so a level of 50 is half of it.
     */
    public static final int BRIGHTNESS_MAX = 100;

    //Intent group
    public static final int INTENT_GROUP_NOTIFICATION_CONTROLS = 10; //group pending intents for the notification controls

    //Intent Types
    public static final int INTENT_HISTORY_PLAY = 20;

    //Online Definitions[Sizes]
    public static final int IMG_SIZE_SMALL = 128;
    /**
     * Sizes double per step: 128, 256, 512.
     */
    public static final int IMG_SIZE_NORMAL = 256;
    public static final int IMG_SIZE_LARGE = 512;


    /**
     * Holds the leading dot, so it appends straight to a base name: "movie" + SUB_EXT gives
     * "movie.srt".
     */
    public static final String SUB_EXT = ".srt";

    /**
     * Base content URI for the media store's album art on external storage.
     */
    public static final Uri URI_ARTWORK = Uri.parse("content://media/external/audio/albumart");

    //Settings Types
    public static final int SETTINGS_TYPE_HEADER = -1;
    public static final int SETTINGS_TYPE_SEEKBAR = 0;
    public static final int SETTINGS_TYPE_CHECKBOX = 1;
    public static final int SETTINGS_TYPE_BUTTON = 2;
    public static final int SETTINGS_TYPE_SIMPLE_ACTION = 3;
    public static final int SETTINGS_TYPE_SIMPLE_TEXT = 4;

    public static final int SIMPLE_ACTION_GO_PRO = -1;
    public static final int SIMPLE_ACTION_CLEAR_URL_CACHE = 0;
    public static final int SIMPLE_ACTION_VIEW_HISTORY = 1;
    public static final int SIMPLE_ACTION_RESET_SETTINGS = 2;
    public static final int SIMPLE_ACTION_CLEAR_THUMBS_CACHE = 3;

    //file appending remove-append if needed
    public static final int APPEND_TO_FILES = 0;
    public static final int APPEND_TO_FILES_CLONE = 1;
    public static final int APPEND_TO_FILES_DEEPSEARCH = 2;

    //Item Types
    public static final int ITEM_TYPE_NATIVE_AD_APP_INSTALL = -2;
    public static final int ITEM_TYPE_NATIVE_AD_CONTENT = -1;
    public static final int ITEM_TYPE_NORMAL = -3;
    public static final int ITEM_TYPE_BANNER_AD = -4;
    public static final int ITEM_TYPE_REWARDED_VIDEO_AD_ACTION = -5;

    //Themes
    public static final int THEME_DARK = 0;
    public static final int THEME_LIGHT = 1;

    //Volume Balance
    public static final int VOLUME_BALANCE_CENTER = 0;
    public static final int VOLUME_BALANCE_LEFT = 1;
    public static final int VOLUME_BALANCE_RIGHT = 2;

    //Mass Actions

    public static final int MASS_ACTION_PLAY_PAUSE = 10;
    public static final int MASS_ACTION_MUTE_UNMUTE = 20;
    public static final int MASS_ACTION_LOCK_UNLOCK = 30;
    public static final int MASS_ACTION_PAUSE = 11;
    public static final int MASS_ACTION_RESUME = 12;
    public static final int MASS_ACTION_STOP = 13;
    public static final int MASS_ACTION_REMOVE = 40;
    public static final int MASS_ACTION_CHECK_SHOW = 50;
    public static final int MASS_ACTION_CHECK_HIDE = 51;
    public static final int MASS_ACTION_CHECK = 55;
    public static final int MASS_ACTION_UNCHECK = 56;

    public static final int MAX_SCREENS_WITHOUT_PRO = 4;




}
