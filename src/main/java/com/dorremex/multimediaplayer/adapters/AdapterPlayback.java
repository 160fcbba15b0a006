/*
 * Shows a list of playback entries as RecyclerView screens, each holding a video, audio, image or
 * web page, and runs one MediaPlayer per audio or video screen. getItemViewType chooses a layout,
 * onCreateViewHolder inflates it, the MediaHolder constructor finds and wires the views that
 * layout contains, and onBindViewHolder loads the content and starts the player. The player starts
 * at once for audio, and for video only when the TextureView surface is ready. The adapter's
 * settings, fonts and callbacks are shared state that every holder reads, so setFonts should run
 * before setSettingsManager, and all setters should run before holders are created or bound.
 * Button presses, taps and cache progress leave each holder as action codes sent to
 * generalInterface and as percentages sent to cacheInterface.
 */
package com.dorremex.multimediaplayer.adapters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.helpers.MediaCacheManager;
import com.dorremex.multimediaplayer.helpers.NetworkManager;
import com.dorremex.multimediaplayer.helpers.PlayerGestureManager;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.helpers.SimpleAlertersManager;
import com.dorremex.multimediaplayer.helpers.WebClientCustom;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class AdapterPlayback extends RecyclerView.Adapter<AdapterPlayback.MediaHolder> {

    /**
     * The constructor replaces this with the caller's list. getItemCount, getItemViewType and
     * onBindViewHolder index it by adapter position, so its size must only change together with
     * the matching RecyclerView notify call.
     */
    private List<ObjectPlayback> list = Collections.emptyList();
    private LayoutInflater inflater;
    private Interfaces.GeneralInterface generalInterface = null;
    private Interfaces.CacheInterface cacheInterface = null;
    /**
     * Used for inflation, resources, fonts, the Wi-Fi check, the cache proxy and toasts, and kept
     * for the adapter's whole life.
     */
    private Context ctx = null;
    private SimpleAlertersManager simpleAlertersManager = null;
    private LabelsManager labelsManager = null;
    /**
     * tfSubtitle is chosen in setSettingsManager. The holder constructor applies it to each
     * subtitle TextView, so a new subtitle font reaches only holders created afterwards.
     */
    private Typeface tfLight, tfBold, tfSubtitle;
    /**
     * Snapshot of user settings taken in setSettingsManager. Holders read these when they are
     * constructed and when a player finishes preparing, so a settings change needs another
     * setSettingsManager call before it has any effect.
     */
    private boolean playbackPlayLocked, playbackAutoplay, subtitleAutoload, isCacheEnabled, isCacheAutostart, isNetworkCacheOnlyWiFi, isConnectedWifi;
    /**
     * The subtitle colors are color resource ids resolved with getColor. Line spacing is in dp and
     * size is in sp, and both are converted to pixels in the holder constructor. playbackFWRW is
     * the seek step in milliseconds, added to or subtracted from MediaPlayer positions.
     */
    private int subtitleTextColor, subtitleBgColor, subtitleLineSpacing, subtitleSize, playbackFWRW;
    /**
     * Cache quota from MediaCacheManager.getAllowedSize. It is compared against
     * MediaCacheManager.getURLCacheSize in onCacheAvailable, where 0 disables the check.
     */
    private long allowedCacheSize;

    /**
     * Loads no settings or callbacks; the setters below supply them before holders are created.
     */
    public AdapterPlayback(Context _ctx, List<ObjectPlayback> arraylist) {
        ctx = _ctx;
        inflater = LayoutInflater.from(ctx);
        list = arraylist;
        labelsManager = new LabelsManager(ctx);
    }

    /**
     * Copies every setting into fields once. Nothing here is read again from settingsManager
     * later, so the adapter does not keep a reference to it.
     */
    public void setSettingsManager(SettingsManager settingsManager) {
        playbackPlayLocked = settingsManager.getPlaybackPlayLocked();
        playbackFWRW = settingsManager.getPlaybackFWRW();
        playbackAutoplay = settingsManager.getPlaybackAutoplay();
        subtitleAutoload = settingsManager.getSubtitleAutoload();
        subtitleSize = settingsManager.getSubtitleSize();
        subtitleTextColor = settingsManager.getSubtitleTextColor();
        int subtitleFontStyle = settingsManager.getSubtitleFontStyle();
        subtitleBgColor = settingsManager.getSubtitleBgColor();
        subtitleLineSpacing = settingsManager.getSubtitleLineSpacing();
        // The bold and light styles reuse the typefaces from setFonts, so setFonts must be called
        // first or tfSubtitle stays null for those two styles. Any other style id is loaded
        // through Res.getFont.
        switch (subtitleFontStyle) {
            case Res.FONT_PRIMARY_BOLD:
                tfSubtitle = tfBold;
                break;
            case Res.FONT_PRIMARY_LIGHT:
                tfSubtitle = tfLight;
                break;
            default:
                tfSubtitle = Res.getFont(ctx, subtitleFontStyle);
                break;
        }
        isCacheAutostart = settingsManager.getNetworkCacheAutostart();
        isCacheEnabled = settingsManager.getNetworkEnableCache();
        isNetworkCacheOnlyWiFi = settingsManager.getNetworkCacheOnlyWiFi();
        // Wi-Fi state is sampled only here. onCacheAvailable checks this same snapshot, so a
        // network change after this call is not seen until setSettingsManager runs again.
        isConnectedWifi = NetworkManager.isConnectedWifi(ctx);
        allowedCacheSize = MediaCacheManager.getAllowedSize(settingsManager.getNetworkCacheMaxSize());
        // Caching is switched off for this session when it is allowed only on Wi-Fi and the device
        // was not on Wi-Fi at sampling time. isCacheAutostart stays as set, but
        // cacheEnableRegister also requires isCacheEnabled.
        if (isNetworkCacheOnlyWiFi && !isConnectedWifi) {
            isCacheEnabled = false;
        }
    }

    /**
     * Required before the first bind, because onBindViewHolder shows a snack through it on every
     * bind.
     */
    public void setSimpleAlertersManager(SimpleAlertersManager _simpleAlertersManager) {
        simpleAlertersManager = _simpleAlertersManager;
    }

    public void setFonts(Typeface tfb, Typeface tfl) {
        tfBold = tfb;
        tfLight = tfl;
    }

    /**
     * Every button, gesture and player event in the holders reports through this, including one
     * call made from the web-page holder's constructor, so it must be set before holders exist.
     */
    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        generalInterface = _interface;
    }

    /**
     * Receives per-screen cache percentages from onCacheAvailable.
     */
    public void setCacheInterface(Interfaces.CacheInterface _interface) {
        cacheInterface = _interface;
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, final int position) {
        // Builds a fresh gesture manager on each bind, because stopPlayer detaches and drops the
        // previous one.
        holder.initGestureDetector();
        // item and position are captured final by the surface and player listeners, so a player
        // always reports the position it was bound with.
        final ObjectPlayback item = list.get(position);
        ObjectFile file = item.getFile();
        String title = file.getName(), path = file.getPath();
        boolean isFromWeb = file.isFromWeb();
        switch (file.getType()) {
            case Constants.FILE_TYPE_VIDEO:
            case Constants.FILE_TYPE_VIDEO_FULLSCREEN:
                holder.showSubtitle();
                if (item.isFullscreen()) {
                    holder.setFullscreenLayout();
                }
                // Posted so the size is read after the layout pass; reading it right away during
                // bind could give 0 for a newly inflated view.
                holder.llScaleHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.currentScaleWidth = holder.llScaleHolder.getMeasuredWidth();
                        holder.currentScaleHeight = holder.llScaleHolder.getMeasuredHeight();
                    }
                });
                // A video player needs a SurfaceTexture for setSurface, so it is created only when
                // the texture becomes available. It is torn down when the texture is destroyed,
                // which ties the player's life to the view's attachment.
                holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        holder.initPlayer(item, position, false, surfaceTexture);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        Res.logger("surface destroyed");
                        // Stops caching, subtitles and playback before the texture goes away, so
                        // the player never renders into a released surface.
                        holder.destroyPlayer(item);
                        surfaceTexture.release();
                        // Returning false tells TextureView that this listener releases the
                        // texture itself, which the line above does.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
                break;
            case Constants.FILE_TYPE_AUDIO:
                holder.setAudioLayout();
                // Audio needs no surface, so the player is built during the bind with a null
                // texture; isAudio true skips setSurface.
                holder.initPlayer(item, position, true, null);
                // Album art is loaded only for local files that report one. Web audio and local
                // files without art show the default art.
                if (!isFromWeb && file.getAlbumArt() != null) {
                    Picasso.with(holder.ivIcon.getContext())
                            .load(file.getAlbumArt())
                            .resize(Constants.IMG_SIZE_LARGE, Constants.IMG_SIZE_LARGE)
                            .error(R.drawable.ic_default_album_art)
                            .placeholder(R.drawable.ic_media_audio_unselected)
                            .centerCrop()
                            .into(holder.ivIcon);
                } else {
                    holder.ivIcon.setImageResource(R.drawable.ic_default_album_art);
                }
                holder.llScaleHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.currentScaleWidth = holder.llScaleHolder.getMeasuredWidth();
                        holder.currentScaleHeight = holder.llScaleHolder.getMeasuredHeight();
                    }
                });
                break;
            case Constants.FILE_TYPE_WEB_URL:
                // Web pages use the URL itself as the title shown in tvTitle and in the snack.
                title = path;
                holder.webView.loadUrl(path);
                break;
            case Constants.FILE_TYPE_IMAGE:
                // Web images are loaded by Picasso from the URL string, local ones from a File
                // built from the path, both resized to IMG_SIZE_LARGE.
                if (isFromWeb) {
                    Picasso.with(holder.ivIcon.getContext())
                            .load(path)
                            .resize(Constants.IMG_SIZE_LARGE, Constants.IMG_SIZE_LARGE)
                            .error(R.drawable.ic_media_image)
                            .placeholder(R.drawable.ic_media_image_unselected)
                            .into(holder.ivIcon);
                } else {
                    Picasso.with(holder.ivIcon.getContext())
                            .load(new File(path))
                            .resize(Constants.IMG_SIZE_LARGE, Constants.IMG_SIZE_LARGE)
                            .error(R.drawable.ic_media_image)
                            .placeholder(R.drawable.ic_media_image_unselected)
                            .into(holder.ivIcon);
                }
                break;
        }

        // Must come before the next two lines, because getScreenNumberLabel formats the label
        // stored here.
        holder.setScreenNumberLabel(file.getScreenNumberLabel());
        holder.tvTitle.setText(holder.getScreenNumberLabel() + title);

        simpleAlertersManager.showSnack(holder.getScreenNumberLabel() + labelsManager.replaceLabel(R.string.label_media_loaded, title));
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The plain video layout is the default, covering FILE_TYPE_VIDEO and any type not listed
        // below.
        int layout = R.layout.list_item_screen_video;
        switch (type) {
            case Constants.FILE_TYPE_VIDEO_FULLSCREEN:
                layout = R.layout.list_item_screen_video_fullscreen;
                break;
            case Constants.FILE_TYPE_AUDIO:
                layout = R.layout.list_item_screen_audio;
                break;
            case Constants.FILE_TYPE_IMAGE:
                layout = R.layout.list_item_screen_image;
                break;
            case Constants.FILE_TYPE_WEB_URL:
                layout = R.layout.list_item_screen_web_url;
                break;
        }

        View view = inflater.inflate(layout, parent, false);
        // The type goes to the holder so its constructor looks up and wires only the views that
        // this layout contains.
        return new MediaHolder(view, type);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The fullscreen flag overrides the file type. Fullscreen video therefore gets its own
        // view type and layout, and RecyclerView never reuses a normal video holder for a
        // fullscreen entry or the other way round.
        int out = list.get(position).getFile().getType();
        if (list.get(position).isFullscreen()) {
            out = Constants.FILE_TYPE_VIDEO_FULLSCREEN;
        }
        return out;
    }

    /**
     * One screen of the list. Each holder owns its MediaPlayer, its progress and subtitle
     * handlers, its gesture detector and its cache proxy reference, and it is the CacheListener
     * the proxy calls back. Its public methods are driven by the host in response to the action
     * codes it sends out.
     */
    public class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CacheListener {

        /**
         * Number of one-second progress ticks after which the playing screen's overlay is hidden,
         * so about six seconds without a reset.
         */
        private static final long SCREEN_MANAGER_TIMER = 6;
        private WebView webView = null;
        private ImageView ivIcon, bPlayPause, bLoop, bForward, bRewind;
        private ImageView bVolume, bVolumeMute, bVolumeBalance, bSubtitle, bSubtitleToggle, bQueue, bRemove, bAdd;
        private ImageView bMore, bFullscreen, bLock, bQueuePrev, bQueueNext, bQueueView, bQueueLoop, bScale, bRotate, bCache, bBrightness;
        private SeekBar sbProgress;
        /**
         * Null whenever no player exists. Public player methods test isPlayerNull first, so calls
         * before prepare or after stopPlayer do nothing.
         */
        private MediaPlayer mp;
        private LinearLayout llMediaController = null, llMediaControls = null, llMediaControlsOpt = null, llScaleHolder = null;
        private LinearLayout llMediaMoreOpts, llQueueControls, llMediaHeader, llScale, llRotate, llMore, llOptAdd;
        private LinearLayout llOptCache, llOptSubtitle, llOptQueueOpts, llOptQueue, llOptBrightness;
        /**
         * handlerProgress runs the one-second progress loop. handlerSubtitle posts subtitle text
         * updates and is null when no subtitle is active.
         */
        private Handler handlerProgress, handlerSubtitle = null;
        private Runnable runnableProgress, runnableSubtitle = null;
        /**
         * currentScale and currentRotation are cycle indices into the Constants scale and rotation
         * values. currentProgress and currentDuration are in milliseconds. currentScaleWidth and
         * currentScaleHeight come from the measure posted in onBindViewHolder.
         */
        private int queueTotal, currentBalance = 0, currentScale = 0, currentRotation = 0, currentProgress = 0, currentDuration = 0, currentScaleWidth, currentScaleHeight;
        private TextView tvTitle, tvProgress, tvDuration, tvVideoSubtitle, tvSubtitleToggle, tvQueueCounter;
        private TextView tvBalance, tvVolumeMute, tvCache, tvAdd, tvSubtitle, tvRotate, tvScale, tvRepeat, tvVolume, tvQueue, tvQueueView, tvQueueLoop, tvBrightness;
        private TextureView textureView;
        private RelativeLayout rlScreenManager;
        private String screenNumberLabel;
        /**
         * isCaching means the read loop is running, stopCache asks it to end, isCached means the
         * proxy holds the whole stream, and cacheRegistered prevents registering this listener
         * twice.
         */
        private boolean isLocked = false, isCaching = false, stopCache = false, isCached = false, cacheRegistered = false;
        private GestureDetector gestureDetector = null;
        private PlayerGestureManager playerGestureManager = null;
        private HttpProxyCacheServer proxyCacheServer = null;
        /**
         * Counts progress ticks since the last user interaction; the many reset calls restart the
         * overlay hide countdown.
         */
        private long currentScreenManagerTimer = 0;


        /**
         * Reads adapter fields such as the fonts, subtitle settings and generalInterface, so the
         * adapter setters must have run before RecyclerView creates any holder.
         */
        MediaHolder(View v, int type) {
            super(v);

            llMore = (LinearLayout) v.findViewById(R.id.llMore);
            llMediaHeader = (LinearLayout) v.findViewById(R.id.llMediaHeader);
            llMediaMoreOpts = (LinearLayout) v.findViewById(R.id.llMediaMoreOpts);
            // Only some layouts contain the controller block. When it is absent these three fields
            // stay null, and lockControls, unlockControls, showControls and hideControls check for
            // that.
            if (v.findViewById(R.id.llMediaController) != null) {
                llMediaController = (LinearLayout) v.findViewById(R.id.llMediaController);
                llMediaControls = (LinearLayout) v.findViewById(R.id.llMediaControls);
                llMediaControlsOpt = (LinearLayout) v.findViewById(R.id.llMediaControlsOpt);
            }
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvAdd = (TextView) v.findViewById(R.id.tvAdd);
            tvScale = (TextView) v.findViewById(R.id.tvScale);
            tvRotate = (TextView) v.findViewById(R.id.tvRotate);
            bMore = (ImageView) v.findViewById(R.id.bMore);
            bRemove = (ImageView) v.findViewById(R.id.bRemove);
            bAdd = (ImageView) v.findViewById(R.id.bAdd);
            bRotate = (ImageView) v.findViewById(R.id.bRotate);
            bScale = (ImageView) v.findViewById(R.id.bScale);
            if (v.findViewById(R.id.llScaleHolder) != null) {
                llScaleHolder = (LinearLayout) v.findViewById(R.id.llScaleHolder);
            }
            llScale = (LinearLayout) v.findViewById(R.id.llScale);
            llRotate = (LinearLayout) v.findViewById(R.id.llRotate);
            llOptAdd = (LinearLayout) v.findViewById(R.id.llOptAdd);
            // tfLight may still be null here if setFonts was not called, and then Res.fontSetTv
            // receives null.
            Res.fontSetTv(tfLight, tvTitle, tvScale);

            bMore.setOnClickListener(this);
            bRemove.setOnClickListener(this);
            bAdd.setOnClickListener(this);
            bScale.setOnClickListener(this);
            bRotate.setOnClickListener(this);
            bRotate.setOnLongClickListener(this);
            bScale.setOnLongClickListener(this);

            // Only audio and image layouts are expected to contain ivIcon; the audio case below
            // dereferences it.
            if (v.findViewById(R.id.ivIcon) != null) {
                ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            }
            switch (type) {
                case Constants.FILE_TYPE_AUDIO: //audio also falls through to the shared player setup below
                    // A plain click on the album art asks the host to show the controls, and
                    // touches are also fed to the gesture detector for double-tap play and pause.
                    ivIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MEDIA_CONTROLS_SHOW);
                        }
                    });
                    ivIcon.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent e) {
                            // The gesture objects are rebuilt lazily, because stopPlayer sets
                            // playerGestureManager to null and a touch can arrive before the next
                            // bind.
                            if (gestureDetector == null || playerGestureManager == null) {
                                initGestureDetector();
                            }
                            return gestureDetector.onTouchEvent(e);
                        }
                    });
                case Constants.FILE_TYPE_VIDEO:
                case Constants.FILE_TYPE_VIDEO_FULLSCREEN:
                    bSubtitle = (ImageView) v.findViewById(R.id.bSubtitle);
                    bSubtitleToggle = (ImageView) v.findViewById(R.id.bSubtitleToggle);
                    bQueue = (ImageView) v.findViewById(R.id.bQueue);
                    bCache = (ImageView) v.findViewById(R.id.bCache);
                    bBrightness = (ImageView) v.findViewById(R.id.bBrightness);
                    tvCache = (TextView) v.findViewById(R.id.tvCache);
                    tvVolumeMute = (TextView) v.findViewById(R.id.tvVolumeMute);
                    tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitle);
                    tvBalance = (TextView) v.findViewById(R.id.tvBalance);
                    tvRepeat = (TextView) v.findViewById(R.id.tvRepeat);
                    tvVolume = (TextView) v.findViewById(R.id.tvVolume);
                    tvQueue = (TextView) v.findViewById(R.id.tvQueue);
                    tvQueueView = (TextView) v.findViewById(R.id.tvQueueView);
                    tvQueueLoop = (TextView) v.findViewById(R.id.tvQueueLoop);
                    tvBrightness = (TextView) v.findViewById(R.id.tvBrightness);
                    llQueueControls = (LinearLayout) v.findViewById(R.id.llQueueControls);
                    llOptCache = (LinearLayout) v.findViewById(R.id.llOptCache);
                    llOptSubtitle = (LinearLayout) v.findViewById(R.id.llOptSubtitle);
                    llOptQueueOpts = (LinearLayout) v.findViewById(R.id.llOptQueueOpts);
                    llOptQueue = (LinearLayout) v.findViewById(R.id.llOptQueue);
                    llOptBrightness = (LinearLayout) v.findViewById(R.id.llOptBrightness);

                    bSubtitle.setOnClickListener(this);
                    bSubtitleToggle.setOnClickListener(this);
                    bQueue.setOnClickListener(this);
                    bCache.setOnClickListener(this);
                    bBrightness.setOnClickListener(this);

                    rlScreenManager = (RelativeLayout) v.findViewById(R.id.rlScreenManager);

                    // Lock, fullscreen and queue buttons are looked up only in layouts that
                    // contain llMediaController. setAudioLayout and setFullscreenLayout use bFullscreen, so the
                    // layouts they run on need that controller.
                    if (v.findViewById(R.id.llMediaController) != null) {
                        if (v.findViewById(R.id.videoView) != null) {
                            // Only video layouts contain videoView, so audio keeps textureView
                            // null and relies on the icon's touch listener instead.
                            textureView = (TextureView) v.findViewById(R.id.videoView);
                            textureView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent e) {
                                    if (gestureDetector == null || playerGestureManager == null) {
                                        initGestureDetector();
                                    }
                                    return gestureDetector.onTouchEvent(e);
                                }
                            });
                        }
                        bLock = (ImageView) v.findViewById(R.id.bLock);
                        bFullscreen = (ImageView) v.findViewById(R.id.bFullscreen);
                        tvQueueCounter = (TextView) v.findViewById(R.id.tvQueueCounter);
                        bQueueView = (ImageView) v.findViewById(R.id.bQueueView);
                        bQueuePrev = (ImageView) v.findViewById(R.id.bQueuePrev);
                        bQueueNext = (ImageView) v.findViewById(R.id.bQueueNext);
                        bQueueLoop = (ImageView) v.findViewById(R.id.bQueueLoop);
                        bQueueView.setOnClickListener(this);
                        bQueuePrev.setOnClickListener(this);
                        bQueueNext.setOnClickListener(this);
                        bQueueLoop.setOnClickListener(this);
                        bLock.setOnClickListener(this);
                        bFullscreen.setOnClickListener(this);
                    }

                    tvVideoSubtitle = (TextView) v.findViewById(R.id.tvVideoSubtitle);
                    // The typeface, colors and sizes are fixed at construction. Line spacing is dp
                    // converted to pixels with multiplier 1. Size is sp converted to pixels and
                    // set in pixels, so 18 sp at a scaled density of 2.0 gives 36 px.
                    tvVideoSubtitle.setTypeface(tfSubtitle);
                    tvVideoSubtitle.setTextColor(ctx.getResources().getColor(subtitleTextColor));
                    tvVideoSubtitle.setBackgroundColor(ctx.getResources().getColor(subtitleBgColor));
                    tvVideoSubtitle.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, subtitleLineSpacing, ctx.getResources().getDisplayMetrics()), 1);
                    tvVideoSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, subtitleSize, ctx.getResources().getDisplayMetrics()));
                    tvSubtitleToggle = (TextView) v.findViewById(R.id.tvSubtitleToggle);

                    bPlayPause = (ImageView) v.findViewById(R.id.bPlayPause);
                    bLoop = (ImageView) v.findViewById(R.id.bLoop);
                    bVolume = (ImageView) v.findViewById(R.id.bVolume);
                    bVolumeMute = (ImageView) v.findViewById(R.id.bVolumeMute);
                    bVolumeBalance = (ImageView) v.findViewById(R.id.bVolumeBalance);
                    bForward = (ImageView) v.findViewById(R.id.bForward);
                    bRewind = (ImageView) v.findViewById(R.id.bRewind);
                    tvProgress = (TextView) v.findViewById(R.id.tvProgress);
                    tvDuration = (TextView) v.findViewById(R.id.tvDuration);
                    sbProgress = (SeekBar) v.findViewById(R.id.seekBar);
                    Res.fontSetTv(tfBold, tvProgress, tvDuration);
                    Res.fontSetTv(tfLight, tvBalance, tvCache, tvQueueCounter, tvRotate, tvSubtitleToggle, tvRepeat, tvVolume, tvQueue, tvQueueView, tvQueueLoop, tvBrightness, tvAdd, tvSubtitle);

                    bPlayPause.setOnClickListener(this);
                    bLoop.setOnClickListener(this);
                    bVolume.setOnClickListener(this);
                    bVolumeMute.setOnClickListener(this);
                    bVolumeBalance.setOnClickListener(this);
                    bForward.setOnClickListener(this);
                    bRewind.setOnClickListener(this);
                    // bStop has no field; it is looked up once here and handled by onClick like
                    // the other buttons.
                    v.findViewById(R.id.bStop).setOnClickListener(this);
                    break;
                case Constants.FILE_TYPE_WEB_URL:
                    // Web pages cannot be scaled or rotated, so those options and the more-options
                    // row are hidden.
                    Res.setObjVisibility(View.GONE, llMediaMoreOpts, llScale, llRotate);
                    webView = (WebView) v.findViewById(R.id.webView);
                    webView.setWebViewClient(new WebClientCustom((ProgressBar) v.findViewById(R.id.pbLoading)));
                    // JavaScript, zoom controls, wide viewport and overview mode let ordinary web
                    // pages lay out and zoom inside the screen.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDisplayZoomControls(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.setVerticalScrollBarEnabled(true);
                    webView.setHorizontalScrollBarEnabled(true);
                    // Asks the host to disable list scrolling, so swipes inside the page are not
                    // taken as list scrolls.
                    generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_DISABLE_SCROLL);
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Stops the parent from intercepting the gesture. Returning false lets
                            // the WebView still handle the event itself, so the page scrolls and
                            // zooms.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                    break;
                case Constants.FILE_TYPE_IMAGE:
                    // Images have no player options; the scale button gets the image-scale icon,
                    // and scaleImage handles its presses.
                    llMediaMoreOpts.setVisibility(View.GONE);
                    bScale.setImageResource(R.drawable.ic_scale);
                    break;
            }

            // Sets the rotate label to 0 degrees at creation; rotateVideoAndImage updates it on
            // each turn.
            rotateLabel(0);
        }

        /**
         * A single tap asks the host to show the controls, and a double tap toggles play and pause
         * unless the screen is locked. Scroll and fling are only logged, and the detector wraps
         * the manager so touch listeners can feed raw events to it.
         */
        private void initGestureDetector() {
            playerGestureManager = new PlayerGestureManager();
            playerGestureManager.setInterface(new Interfaces.GestureInterface() {
                @Override
                public void onDown(MotionEvent e) {

                }

                @Override
                public void onSingleTapConfirmed(MotionEvent e) {
                    generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MEDIA_CONTROLS_SHOW);
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public void onDoubleTap(MotionEvent e) {
                    if (!isLocked) {
                        togglePlayPause();
                    }
                }

                @Override
                public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    Res.logger("onScroll: " + distanceX + " / " + distanceY);
                }

                @Override
                public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    Res.logger("onFling: " + velocityX + " / " + velocityY);
                }
            });
            gestureDetector = new GestureDetector(ctx, playerGestureManager);
        }

        /**
         * CACHE STUFF
         */
        private boolean isCacheServerNull() {
            return proxyCacheServer == null;
        }

        /**
         * Called again on each prepared web source and before each caching attempt, so
         * proxyCacheServer is reassigned from MediaCacheManager.getProxy rather than kept from
         * construction.
         */
        private void initCache() {
            proxyCacheServer = MediaCacheManager.getProxy(ctx);
        }

        /**
         * The cacheRegistered flag keeps repeated enable calls from adding this listener twice for
         * the same URL. cacheUnregister clears the flag.
         */
        private void cacheRegister(String streamURL) {
            if (cacheRegistered) {
                Res.logger("already registered the cache listener for " + streamURL);
                return;
            }
            cacheRegistered = true;
            proxyCacheServer.registerCacheListener(this, streamURL);
        }

        private void showCacheLayout() {
            llOptCache.setVisibility(View.VISIBLE);
        }

        /**
         * Does nothing once the stream is fully cached. Otherwise it flips between stopping the
         * read loop and starting a new one, and toasts the new state.
         */
        public void cacheToggle(String streamURL) {
            Res.logger("cacheToggle isCached " + isCached);
            if (!isCached) {
                if (isCaching) {
                    cacheStop();
                    showMessage(R.string.label_cache_paused);
                } else {
                    cacheSingleEnable(streamURL);
                    showMessage(R.string.label_cache_resumed);
                }
            }
        }

        /**
         * Besides answering, a positive result moves the screen to cached state: it stops any
         * loop, turns the cache icon off, shows 100% and asks the host to reload from disk. It
         * returns false without a server, and tvCache must exist, as it does in audio and video
         * layouts.
         */
        private boolean isCached(String streamURL) {
            boolean result = (!isCacheServerNull() && proxyCacheServer.isCached(streamURL));
            if (result) {
                Res.logger("already cached " + streamURL);
                cacheStop();
                setIconCache(false);
                isCached = true;
                tvCache.setText("100%");
                cacheGetFromDisk();
            }
            return result;
        }

        /**
         * Shows the percentage and the file's current size, for example 42% with the formatted
         * size on the next line; a null file leaves the label as it is.
         */
        private void cacheUpdateLabel(File file, int percentsAvailable) {
            if (file != null) {
                tvCache.setText(percentsAvailable + "%\n" + Res.formatSize(ctx, file.length()));
            }
        }

        private void cacheGetFromDisk() {
            generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MEDIA_CACHE_GET_FROM_DISK);
        }

        /**
         * The order matters: make sure a proxy exists, stop early if the stream is already cached,
         * stop if storage is short, then register for progress and clear stopCache before the read
         * task starts.
         */
        private void cacheSingleEnable(final String streamURL) {
            Res.logger("cacheSingleEnable " + streamURL);

            if (isCacheServerNull()) {
                initCache();
            }
            if (isCached(streamURL)) {
                return;
            }

            if (!MediaCacheManager.isEnoughSpace(ctx)) {
                Res.logger("not enough space for caching");
                return;
            }

            cacheRegister(streamURL);
            stopCache = false;
            // The task reads the stream through the proxy, and the proxy's CacheListener callbacks
            // report progress into onCacheAvailable.
            AsyncTaskManager task = new AsyncTaskManager(true);
            task.setInterface(new Interfaces.AsyncInterface() {
                @Override
                public void beforeExec() {
                    setIconCache(true);
                }

                // isCaching is set inside the task. cacheStop clears it and sets stopCache, which
                // the loop below checks.
                @Override
                public String exec(String... params) {
                    InputStream is = null;
                    try {
                        isCaching = true;
                        // Reading the proxy URL instead of the original one makes
                        // HttpProxyCacheServer download and store the stream while this loop
                        // consumes it.
                        URL url = new URL(proxyCacheServer.getProxyUrl(streamURL));
                        is = url.openStream();
                        byte[] buffer = new byte[1024];
                        // The bytes are discarded; the loop only drives the download. stopCache is
                        // tested after each read, so a stop takes effect within one 1024-byte
                        // chunk.
                        while (is.read(buffer) != -1) {
                            if (stopCache) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Res.logger("failed while reading bytes from " + streamURL + " e: " + e.toString());
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Res.logger("inputStream ex in cache " + e.toString());
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void afterExec(String value) {
                    Res.logger("afterExec cache");
                    if (stopCache) {
                        cacheStop();
                        setIconCache(false);
                    }
                    if (isCached(streamURL)) {
                        Res.logger("getting from disk afterExec cache");
                    }
                }
            });
        }

        /**
         * The cache option is shown even when caching is off. Caching starts only if it is enabled
         * and initCache already created a proxy.
         */
        private void cacheEnableRegister(final String streamURL) {
            showCacheLayout();
            if (isCacheEnabled && proxyCacheServer != null) {
                cacheSingleEnable(streamURL);
            }
        }

        /**
         * Only sets flags. The read loop and afterExec react to stopCache, and cacheToggle uses
         * isCaching to pick its next action.
         */
        public void cacheStop() {
            stopCache = true;
            isCaching = false;
        }

        /**
         * Called from destroyPlayer, so a recycled screen stops receiving cache callbacks for its
         * old URL, and a later register is allowed again.
         */
        private void cacheUnregister(String streamURL) {
            if (proxyCacheServer != null) {
                Res.logger("unregistering MediaCache " + streamURL);
                proxyCacheServer.unregisterCacheListener(this, streamURL);
                cacheRegistered = false;
            }
        }

        public WebView getWebView() {
            return webView;
        }

        //QUEUE
        public void initQueue(int pos, int total) {
            queueTotal = total;
            setQueuePosition(pos);
            showQueue();
            Res.logger("init queue " + pos + " / " + total);
        }

        public void setQueuePosition(int pos) {
            // tvQueueCounter exists only in layouts with the controller block.
            tvQueueCounter.setText(pos + " / " + queueTotal);
        }

        public void showQueue() {
            Res.setObjVisibility(View.VISIBLE, llQueueControls, llOptQueueOpts);
            Res.logger("showQueue");
        }

        public void hideQueue() {
            Res.setObjVisibility(View.GONE, llQueueControls, llOptQueueOpts);
        }

        //BUTTONS
        private void setButtonState(ImageView iv, boolean active) {
            int res = active ? R.drawable.selector_round_media_button_active : R.drawable.selector_round_media_button_inactive;
            iv.setBackgroundResource(res);
        }

        private void setButtonStateActive(ImageView iv) {
            setButtonState(iv, true);
        }

        private void setButtonStateInactive(ImageView iv) {
            setButtonState(iv, false);
        }

        /**
         * Audio screens have no fullscreen mode or subtitles, so the fullscreen button is hidden
         * and made unclickable and the subtitle option is hidden.
         */
        private void setAudioLayout() {
            bFullscreen.setVisibility(View.INVISIBLE);
            bFullscreen.setClickable(false);
            hideSubtitle();
        }

        /**
         * Fullscreen screens drop the queue and add options and offer brightness. The last call
         * asks the host to restore this entry's progress on the new screen.
         */
        public void setFullscreenLayout() {
            screenManagerTimerReset();
            llOptQueue.setVisibility(View.GONE);
            llOptAdd.setVisibility(View.GONE);
            llOptBrightness.setVisibility(View.VISIBLE);
            bFullscreen.setImageResource(R.drawable.ic_fullscreen_on);
            generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MEDIA_SET_PROGRESS);
        }

        public void setIconQueueLoop(boolean active) {
            setButtonState(bQueueLoop, active);
        }

        public void setIconLoop(boolean active) {
            setButtonState(bLoop, active);
        }

        public void setIconVolumeMute(boolean active) {
            setButtonState(bVolumeMute, active);
            // The label tells what the button will do, so an active mute shows the unmute text.
            tvVolumeMute.setText(labelsManager.getLabelFromRes(active ? R.string.btn_mp_volume_unmute : R.string.btn_mp_volume_mute));
        }

        public void setIconCache(boolean active) {
            setButtonState(bCache, active);
        }

        //PROGRESS
        public int getSeekerCurrentPosition() {
            // Returns -1 when no player exists, and the seek helpers then pass through to
            // setSeekerPosition, which ignores the call.
            return !isPlayerNull() ? mp.getCurrentPosition() : -1;
        }

        public void setSeekerPosition(int newPosition) {
            if (!isPlayerNull()) {
                mp.seekTo(newPosition);
                // Refreshes the seek bar and time label at once instead of waiting for the next
                // tick, and restarts the tick when playing.
                progressUpdate();
            }
        }

        public void seekerForward() {
            screenManagerTimerReset();
            int position = getSeekerCurrentPosition();
            // A jump that would reach or pass the end is skipped. With a step of 10000 ms at
            // position 55000 of 60000, 65000 is not below 60000, so nothing happens.
            if (position + playbackFWRW < getTotalDuration()) {
                setSeekerPosition(position + playbackFWRW);
            }
        }

        public void seekerRewind() {
            screenManagerTimerReset();
            int position = getSeekerCurrentPosition();
            // A rewind past the start is clamped to 0. With a step of 10000 ms at position 4000,
            // 4000 - 10000 is negative, so it seeks to 0.
            if (position - playbackFWRW >= 0) {
                setSeekerPosition(position - playbackFWRW);
            } else {
                setSeekerPosition(0);
            }
        }

        /**
         * VOLUME AND SOUND
         */
        public int getCurrentBalance() {
            return currentBalance;
        }

        public void changeVolumeBalanceMode() {
            // Steps to the next balance value and wraps from VOLUME_BALANCE_RIGHT back to
            // VOLUME_BALANCE_CENTER. Values without their own case show the centered icon and
            // label.
            currentBalance++;
            if (currentBalance > Constants.VOLUME_BALANCE_RIGHT) {
                currentBalance = Constants.VOLUME_BALANCE_CENTER;
            }
            int icon = R.drawable.ic_balance_center;
            int label = R.string.label_balance_center;
            switch (currentBalance) {
                case Constants.VOLUME_BALANCE_LEFT:
                    icon = R.drawable.ic_balance_left;
                    label = R.string.label_balance_left;
                    break;
                case Constants.VOLUME_BALANCE_RIGHT:
                    icon = R.drawable.ic_balance_right;
                    label = R.string.label_balance_right;
                    break;
            }
            bVolumeBalance.setImageResource(icon);
            tvBalance.setText(labelsManager.getLabelFromRes(label));
        }

        public void setVolume(float left, float right) {
            if (!isPlayerNull()) {
                // Only stores per-channel gains on the player; the host chooses the left and right
                // values, for example from getCurrentBalance.
                mp.setVolume(left, right);
            }
        }

        public String getScreenNumberLabel() {
            // Every screen's title, snack and toast is prefixed with this label, so messages from
            // several screens can be told apart.
            return labelsManager.replaceLabel(R.string.label_screen_number, String.valueOf(screenNumberLabel));
        }

        private void setScreenNumberLabel(String _screenNumber) {
            screenNumberLabel = _screenNumber;
        }

        private void showMessage(int id) {
            showMessage(labelsManager.getLabelFromRes(id));
        }

        private void showMessage(String s) {
            // All toasts from a screen go through here, so each carries that screen's label.
            SimpleAlertersManager.showToast(ctx, getScreenNumberLabel() + s);
        }

        /**
         * CONTROLS AND SUBTITLES
         */
        public void unlockControls() {
            // Shows the header again. The controls rows and the lock button state change only in
            // layouts that have them.
            isLocked = false;
            llMediaHeader.setVisibility(View.VISIBLE);
            if (llMediaControls != null) {
                llMediaControls.setVisibility(View.VISIBLE);
                llMediaControlsOpt.setVisibility(View.VISIBLE);
                setButtonStateInactive(bLock);
            }
        }

        public void lockControls() {
            // Locking hides the header, the controls and the more-options panel. It also makes
            // onDoubleTap ignore play and pause, and showControls keeps these hidden while locked.
            isLocked = true;
            llMediaHeader.setVisibility(View.GONE);
            if (llMediaControls != null) {
                llMediaControls.setVisibility(View.GONE);
                llMediaControlsOpt.setVisibility(View.GONE);
                setButtonStateActive(bLock);
            }
            hideMoreOptions();
        }

        private void hideSubtitle() {
            llOptSubtitle.setVisibility(View.GONE);
        }

        private void showSubtitle() {
            llOptSubtitle.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the index of the last track of the given type, the one added most recently, or
         * -1 when none matches or the array is empty.
         */
        private int getTrackIndex(final int type, final MediaPlayer.TrackInfo[] trackInfo) {
            int index = -1;
            final int size = trackInfo.length;
            for (int i = 0; i < size; i++) {
                if (trackInfo[i].getTrackType() == type) {
                    index = i;
                }
            }
            return index;
        }

        public void removeSubtitle() {
            // Dropping handlerSubtitle makes the next loadSubtitle skip its removal step; the text
            // view is also cleared and hidden.
            handlerSubtitle = null;
            if (tvVideoSubtitle != null) {
                tvVideoSubtitle.setText("");
                tvVideoSubtitle.setVisibility(View.GONE);
            }
        }

        public void loadSubtitle(final String subtitlePath) {
            // A pending text update from the previous subtitle is removed before a new source is
            // added.
            if (handlerSubtitle != null) {
                handlerSubtitle.removeCallbacks(runnableSubtitle);
                handlerSubtitle = new Handler();
            }
            runnableSubtitle = null;

            try {
                // Adds the file as a SubRip timed-text source. Its text appears only once
                // initSubtitle selects the resulting track.
                mp.addTimedTextSource(subtitlePath, "application/x-subrip");
                mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mediaPlayer, final TimedText timedText) {
                        if (timedText != null) {
                            // The text is posted through handlerSubtitle, so the TextView is
                            // updated on that handler's thread and not directly inside the player
                            // callback.
                            runnableSubtitle = new Runnable() {
                                @Override
                                public void run() {
                                    tvVideoSubtitle.setText(timedText.getText().trim());
                                }
                            };
                            handlerSubtitle.post(runnableSubtitle);
                        }
                    }
                });
            } catch (IOException e) {
                Res.logger("loadSubtitle after e " + e.toString());
            }
        }

        private void showVideoSubtitle() {
            tvVideoSubtitle.setVisibility(View.VISIBLE);
            setButtonState(bSubtitleToggle, true);
            tvSubtitleToggle.setText(LabelsManager.getLabelFromRes(ctx, R.string.btn_mp_subtitle_toggle_on));
        }

        private void hideVideoSubtitle() {
            tvVideoSubtitle.setVisibility(View.GONE);
            setButtonState(bSubtitleToggle, false);
            tvSubtitleToggle.setText(LabelsManager.getLabelFromRes(ctx, R.string.btn_mp_subtitle_toggle_off));
        }

        public void toggleSubtitle() {
            // The current visibility decides the direction, so the button label and state always
            // follow what is on screen.
            if (tvVideoSubtitle.getVisibility() == View.VISIBLE) {
                hideVideoSubtitle();
            } else {
                showVideoSubtitle();
            }
        }

        /**
         * A null path clears any subtitle and returns. Otherwise the SubRip source is added first
         * so it appears in getTrackInfo, and then that newest timed text track is selected.
         */
        public void initSubtitle(final String subtitlePath) {
            Res.logger("loadSubtitle " + subtitlePath);
            if (subtitlePath == null) {
                removeSubtitle();
                Res.logger("fail to load subtitle due to null path");
                return;
            }

            loadSubtitle(subtitlePath);

            int textTrackIndex = getTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mp.getTrackInfo());
            Res.logger("textTrackIndex = " + textTrackIndex);
            if (textTrackIndex < 0) {
                Res.logger("textTrackIndex < 0");
            } else {
                // The handler is created before the track is selected, so the listener below can
                // post as soon as text arrives. Setting the listener again replaces the one from
                // loadSubtitle.
                handlerSubtitle = new Handler();
                mp.selectTrack(textTrackIndex);
                mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mediaPlayer, final TimedText timedText) {
                        if (timedText != null) {
                            runnableSubtitle = new Runnable() {
                                @Override
                                public void run() {
                                    tvVideoSubtitle.setText(timedText.getText().trim());
                                }
                            };
                            handlerSubtitle.post(runnableSubtitle);
                        }
                    }
                });
            }
        }

        //PLAYER
        private boolean isPlayerNull() {
            return mp == null;
        }

        /**
         * Progress callbacks are cancelled before the player is released, so no queued tick reads
         * a released MediaPlayer. The gesture manager is detached and dropped as well, so the next
         * touch runs initGestureDetector again.
         */
        public void stopPlayer() {
            if (handlerProgress != null) {
                handlerProgress.removeCallbacks(runnableProgress);
            }
            if (!isPlayerNull()) {
                if (playerGestureManager != null) {
                    playerGestureManager.setInterface(null);
                    playerGestureManager = null;
                }
                mp.stop();
                mp.release();
                mp = null;
            }
        }

        /**
         * The player's own playing state decides between pause and start, so double tap and the
         * button agree even after completion or seeks.
         */
        public void togglePlayPause() {
            if (!isPlayerNull()) {
                if (mp.isPlaying()) {
                    pausePlayer();
                } else {
                    startPlayer();
                }
            }
        }

        public void startPlayer() {
            if (!isPlayerNull()) {
                // The icon and button state are updated even when already playing. The progress
                // loop is restarted only when playback actually starts, so no second loop is
                // added.
                bPlayPause.setImageResource(R.drawable.ic_pause);
                setButtonState(bPlayPause, false);
                if (!mp.isPlaying()) {
                    mp.start();
                    progressUpdate();
                }
            }
        }

        public void pausePlayer() {
            if (!isPlayerNull()) {
                screenManagerTimerReset();
                // Pausing resets the overlay countdown. The progress loop stops by itself because
                // progressUpdate posts the next tick only while playing.
                bPlayPause.setImageResource(R.drawable.ic_play);
                setButtonState(bPlayPause, true);
                if (mp.isPlaying()) {
                    mp.pause();
                }
            }
        }

        public void destroyPlayer(ObjectPlayback item) {
            // Only web sources have cache work to stop and a listener to unregister; local files
            // go straight to subtitle and player teardown.
            if (item.getFile().isFromWeb()) {
                cacheStop();
                cacheUnregister(item.getFile().getPath());
            }
            removeSubtitle();
            stopPlayer();
        }

        private void initPlayer(final ObjectPlayback item, final int position, final boolean isAudio, SurfaceTexture surfaceTexture) {
            try {
                // Releases any earlier player of this holder first, so a rebind or a new surface
                // never leaves two players running.
                stopPlayer();

                mp = new MediaPlayer();
                if (playbackPlayLocked) {
                    // A partial wake lock keeps the CPU running during playback with the screen
                    // off, when that setting is on.
                    mp.setWakeMode(ctx, PowerManager.PARTIAL_WAKE_LOCK);
                }
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The path can be a local file or a URL; a failure to open it is caught below and
                // only logged, leaving mp created but unprepared.
                mp.setDataSource(item.getFile().getPath());
                if (!isAudio) {
                    // The Surface wraps the TextureView's texture, so video frames render into
                    // this screen.
                    mp.setSurface(new Surface(surfaceTexture));
                }
                mp.prepareAsync();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Tracks can be read and selected only once the player is prepared.
                        if (!isAudio && subtitleAutoload) {
                            initSubtitle(item.getFile().getSubtitleAuto());
                            showVideoSubtitle(); //we show the subtitle initially
                        }
                        // With an already cached source this returns before progress setup, volume
                        // and playback start. The host, told through
                        // ACTION_MEDIA_CACHE_GET_FROM_DISK, takes over from there.
                        if (item.getFile().isFromWeb() && isCacheEnabled) {
                            initCache();
                            /**
                             * If the web source is already cached, it is loaded from disk instead;
                             * otherwise caching starts if autostart is enabled.
                             */
                            if (isCached(item.getFile().getPath())) {
                                return;
                            }
                            if (isCacheAutostart) {
                                cacheEnableRegister(item.getFile().getPath());
                            }
                        }
                        // Must run here and not earlier, because it reads getDuration, which needs
                        // a prepared player.
                        initProgress();

                        // A stored mute is cleared and replayed as a mute action, so the host
                        // mutes the new player and keeps the flag consistent with it.
                        if (item.getAudioManager().isMuted()) {
                            item.getAudioManager().setMuted(false);
                            generalInterface.onClickAction(position, Constants.ACTION_MEDIA_CONTROL_VOLUME_MUTE);
                        }
                        generalInterface.onClickAction(position, Constants.ACTION_MEDIA_CONTROL_VOLUME_ADJUST);

                        // Restores the saved position on the bar before playback decides whether
                        // to seek to it.
                        sbProgress.setProgress(item.getProgress());
                        // Queue entries hide the more-options panel and ask the host to refresh
                        // the queue counter labels; other entries hide the queue controls.
                        if (item.getFile().isFromQueue()) {
                            hideMoreOptions();
                            generalInterface.onClickAction(position, Constants.ACTION_MEDIA_QUEUE_UPDATE_LABELS);
                        } else {
                            hideQueue();
                        }

                        //start or resume play!
                        if (!isAudio) { //VIDEO
                            if (!item.isFullscreen()) { //only non-fullscreen video depends on autoplay
                                if (playbackAutoplay) {
                                    startPlayer(); //only do this if autoplay is enabled
                                    if (item.getProgress() > 0) {
                                        setSeekerPosition(item.getProgress());
                                    }
                                }
                            } else {
                                startPlayer();
                                if (item.getProgress() > 0) {
                                    setSeekerPosition(item.getProgress());
                                }
                            }
                        } else { //AUDIO
                            if (playbackAutoplay) {
                                startPlayer(); //only do this if autoplay is enabled
                                if (item.getProgress() > 0) {
                                    setSeekerPosition(item.getProgress());
                                }
                            }
                        }
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Pausing first sets the play icon, and seeking to 0 rewinds so a replay
                        // or a loop starts from the beginning.
                        pausePlayer();
                        setSeekerPosition(0);
                        if (item.isLooping()) {
                            startPlayer();
                        } else {
                            // A finished entry unlocks itself in both the holder and the item, so
                            // showControls can reveal the controls before the host is told about
                            // completion.
                            if (isLocked) {
                                isLocked = false;
                                item.setLocked(false);
                            }
                            showControls();
                            generalInterface.onClickAction(position, Constants.ACTION_MEDIA_CONTROL_ON_COMPLETION);
                        }
                    }
                });
            } catch (IOException e) {
                Res.logger("MP ex IO " + e.toString());
            }
        }

        //PROGRESS
        public int getTotalDuration() {
            return currentDuration;
        }

        private void setTotalDuration(int _duration) {
            currentDuration = _duration;
        }

        private void screenManagerTimerReset() {
            currentScreenManagerTimer = 0;
        }

        public int getCurrentProgress() {
            return currentProgress;
        }

        private void setCurrentProgress(int _progress) {
            currentProgress = _progress;
        }

        /**
         * Each tick copies the player position into currentProgress, the seek bar and the time
         * label, then schedules the next tick one second later, but only while playing.
         */
        private void progressUpdate() {
            if (!isPlayerNull()) {
                int progress = getSeekerCurrentPosition();

                setCurrentProgress(progress);
                sbProgress.setProgress(progress);
                tvProgress.setText(Res.getDurationFormatted(progress));
                if (mp.isPlaying()) {
                    if (llMore.getVisibility() == View.GONE && rlScreenManager != null) {
                        // The counter grows only while the more-options panel is closed and the
                        // screen has an overlay. The overlay is hidden on the tick where it equals
                        // 6, so with no reset it hides six seconds after the last interaction.
                        currentScreenManagerTimer++;
                        if (currentScreenManagerTimer == SCREEN_MANAGER_TIMER && rlScreenManager.getVisibility() != View.GONE) {
                            rlScreenManager.setVisibility(View.GONE);
                        }
                    }
                    // Each tick drops a tick still pending (after a seek) and posts a fresh
                    // runnable stored here, so one loop runs and stopPlayer removes it.
                    handlerProgress.removeCallbacks(runnableProgress);
                    runnableProgress = new Runnable() {
                        @Override
                        public void run() {
                            progressUpdate();
                        }
                    };
                    handlerProgress.postDelayed(runnableProgress, 1000);
                }
            }
        }

        /**
         * Wires the seek bar, sets its range to the duration in milliseconds and starts the first
         * progress tick; it needs a prepared player.
         */
        private void initProgress() {
            sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, so the setProgress calls made by progressUpdate do not
                    // seek the player back to where it already is.
                    if (fromUser) {
                        mp.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the seek bar counts as interaction and restarts the overlay
                    // countdown.
                    screenManagerTimerReset();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            int duration = mp.getDuration();
            setTotalDuration(duration);
            tvDuration.setText(Res.getDurationFormatted(duration));
            sbProgress.setMax(duration);
            // The progress handler is created here, so progressUpdate must not post before
            // initProgress has run once for this player.
            handlerProgress = new Handler();
            progressUpdate();
        }

        public void showControls() {
            // Showing the overlay always resets the countdown. While locked, the header and
            // controller stay hidden, so only the overlay reappears.
            if (rlScreenManager != null) {
                screenManagerTimerReset();
                rlScreenManager.setVisibility(View.VISIBLE);
            }
            if (!isLocked) {
                hideMoreOptions();
                llMediaHeader.setVisibility(View.VISIBLE);
                if (llMediaController != null) {
                    llMediaController.setVisibility(View.VISIBLE);
                }
            }
        }

        public void hideControls(boolean isAudio) {
            // Audio keeps its header visible because there is no video to uncover.
            if (!isAudio) {
                llMediaHeader.setVisibility(View.GONE);
            }
            if (llMediaController != null) {
                llMediaController.setVisibility(View.GONE);
            }
        }

        public void toggleMoreOptions() {
            // The controller is hidden first, so the two panels never show together.
            if (llMediaController != null) {
                llMediaController.setVisibility(View.GONE);
            }
            if (llMore.getVisibility() == View.GONE) {
                llMore.setVisibility(View.VISIBLE);
            } else {
                hideMoreOptions();
            }
        }

        public void hideMoreOptions() {
            // Closing more options restarts the countdown; progressUpdate counts only while this
            // panel is closed.
            screenManagerTimerReset();
            llMore.setVisibility(View.GONE);
        }

        public int getScale() {
            return currentScale;
        }

        public void scaleImage() {
            // Cycles through the image scale constants and wraps after SCALE_IMAGE_FIT_END to
            // SCALE_FILL. SCALE_FILL and any value without a case map to FIT_XY with the fill
            // label.
            currentScale++;
            if (currentScale > Constants.SCALE_IMAGE_FIT_END) {
                currentScale = Constants.SCALE_FILL;
            }

            int titleId = R.string.label_scale_fill;
            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
            switch (currentScale) {
                case Constants.SCALE_IMAGE_CENTER:
                    scaleType = ImageView.ScaleType.CENTER;
                    titleId = R.string.label_scale_image_center;
                    break;
                case Constants.SCALE_IMAGE_CENTER_CROP:
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    titleId = R.string.label_scale_image_center_crop;
                    break;
                case Constants.SCALE_IMAGE_CENTER_INSIDE:
                    scaleType = ImageView.ScaleType.CENTER_INSIDE;
                    titleId = R.string.label_scale_image_center_inside;
                    break;
                case Constants.SCALE_IMAGE_FIT_CENTER:
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                    titleId = R.string.label_scale_image_fit_center;
                    break;
                case Constants.SCALE_IMAGE_FIT_START:
                    scaleType = ImageView.ScaleType.FIT_START;
                    titleId = R.string.label_scale_image_fit_start;
                    break;
                case Constants.SCALE_IMAGE_FIT_END:
                    scaleType = ImageView.ScaleType.FIT_END;
                    titleId = R.string.label_scale_image_fit_end;
                    break;
            }

            ivIcon.setScaleType(scaleType);
            tvScale.setText(labelsManager.getLabelFromRes(titleId));
        }

        public void scaleVideo() {
            // Cycles through the video scale constants and wraps after SCALE_VIDEO_VERTICAL to
            // SCALE_FILL. The chosen shape comes only from the padding on llScaleHolder, with no
            // padding for fill.
            currentScale++;
            if (currentScale > Constants.SCALE_VIDEO_VERTICAL) {
                currentScale = Constants.SCALE_FILL;
            }

            int icon = R.drawable.ic_scale_fill;
            String label = labelsManager.getLabelFromRes(R.string.label_scale_fill);

            // Padding is in pixels. 16:9 gives 50 top and bottom, 4:3 adds 100 left and right, and
            // vertical gives 150 left and right; 16:10 and fill use none.
            int pTop = 0, pBottom = 0, pRight = 0, pLeft = 0;
            switch (currentScale) {
                case Constants.SCALE_VIDEO_16_9:
                    icon = R.drawable.ic_scale_16_9;
                    label = "16:9";
                    pBottom = 50;
                    pTop = 50;
                    break;
                case Constants.SCALE_VIDEO_16_10:
                    icon = R.drawable.ic_scale_16_10;
                    label = "16:10";
                    break;
                case Constants.SCALE_VIDEO_4_3:
                    icon = R.drawable.ic_scale_4_3;
                    label = "4:3";
                    pBottom = 50;
                    pTop = 50;
                    pRight = 100;
                    pLeft = 100;
                    break;
                case Constants.SCALE_VIDEO_VERTICAL:
                    icon = R.drawable.ic_scale_vertical;
                    label = labelsManager.getLabelFromRes(R.string.label_scale_video_vertical);
                    pRight = 150;
                    pLeft = 150;
                    break;
            }

            bScale.setImageResource(icon);
            llScaleHolder.setPadding(pLeft, pTop, pRight, pBottom);
            tvScale.setText(label);
        }

        public void restoreScaleVideo() {
            // Setting -1 makes the increment in scaleVideo land on 0, so the restore goes through
            // the same code as a normal press.
            currentScale = -1;
            scaleVideo();
        }

        public void restoreScaleImage() {
            // Same -1 trick as restoreScaleVideo, so scaleImage lands on index 0.
            currentScale = -1;
            scaleImage();
        }

        public void rotateVideoAndImage() {
            // Cycles the rotation index and wraps after ROTATION_270 to ROTATION_0. The same
            // llScaleHolder turns for both video and image.
            currentRotation++;
            if (currentRotation > Constants.ROTATION_270) {
                currentRotation = Constants.ROTATION_0;
            }

            // Each step turns 90 degrees the other way, so index 1 gives -90, which the label
            // shows as 90.
            int rotation = (currentRotation * -90);
            llScaleHolder.setRotation(rotation);
            rotateLabel(rotation);
        }

        private void rotateLabel(int rotation) {
            // The absolute value is shown, so -270 is labelled 270.
            tvRotate.setText(labelsManager.replaceLabelNumber(R.string.btn_mp_rotate, Math.abs(rotation)));
        }

        public void restoreRotation() {
            // Setting -1 makes the increment land on 0, which gives 0 degrees and resets the label
            // through the same path.
            currentRotation = -1;
            rotateVideoAndImage();
        }

        //LISTENERS
        @Override
        public void onClick(View v) {
            // Maps the pressed view to an action code and sends it to the host with this holder's
            // position; views not listed keep -1 and are ignored.
            int action = -1;
            switch (v.getId()) {
                case R.id.bMore:
                    action = Constants.ACTION_MORE_OPTIONS;
                    break;
                case R.id.bRemove:
                    action = Constants.ACTION_REMOVE_SCREEN_WITH_ALERT;
                    break;
                case R.id.bQueue:
                    action = Constants.ACTION_MEDIA_QUEUE_SELECT;
                    break;
                case R.id.bAdd:
                    action = Constants.ACTION_MEDIA_ADD;
                    break;
                case R.id.bScale:
                    action = Constants.ACTION_MEDIA_SCALE;
                    break;
                case R.id.bRotate:
                    action = Constants.ACTION_MEDIA_ROTATE;
                    break;
                case R.id.bSubtitle:
                    action = Constants.ACTION_MEDIA_SUBTITLE_SELECT;
                    break;
                case R.id.bSubtitleToggle:
                    action = Constants.ACTION_MEDIA_SUBTITLE_TOGGLE;
                    break;
                case R.id.bCache:
                    action = Constants.ACTION_MEDIA_CACHE_CONTROL;
                    break;
                case R.id.bFullscreen:
                    action = Constants.ACTION_MEDIA_CONTROL_FULLSCREEN;
                    break;
                case R.id.bLock:
                    action = Constants.ACTION_MEDIA_CONTROL_LOCK_TOGGLE;
                    break;
                case R.id.bQueueView:
                    action = Constants.ACTION_MEDIA_QUEUE_VIEW;
                    break;
                case R.id.bQueuePrev:
                    action = Constants.ACTION_MEDIA_QUEUE_PLAY_PREV;
                    break;
                case R.id.bQueueNext:
                    action = Constants.ACTION_MEDIA_QUEUE_PLAY_NEXT;
                    break;
                case R.id.bQueueLoop:
                    action = Constants.ACTION_MEDIA_QUEUE_LOOP;
                    break;
                case R.id.bLoop:
                    action = Constants.ACTION_MEDIA_CONTROL_LOOP;
                    break;
                case R.id.bVolumeBalance:
                    action = Constants.ACTION_MEDIA_CONTROL_VOLUME_BALANCE;
                    break;
                case R.id.bVolume:
                    action = Constants.ACTION_MEDIA_CONTROL_VOLUME_SHOW;
                    break;
                case R.id.bVolumeMute:
                    action = Constants.ACTION_MEDIA_CONTROL_VOLUME_MUTE;
                    break;
                case R.id.bPlayPause:
                    action = Constants.ACTION_MEDIA_CONTROL_PLAY_PAUSE;
                    break;
                case R.id.bStop:
                    action = Constants.ACTION_MEDIA_CONTROL_STOP;
                    break;
                case R.id.bRewind:
                    action = Constants.ACTION_MEDIA_CONTROL_REWIND;
                    break;
                case R.id.bForward:
                    action = Constants.ACTION_MEDIA_CONTROL_FORWARD;
                    break;
                case R.id.bBrightness:
                    action = Constants.ACTION_MEDIA_SET_BRIGHTNESS;
                    break;
            }
            if (action != -1) {
                generalInterface.onClickAction(getAdapterPosition(), action);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int action = -1;
            switch (v.getId()) {
                case R.id.bRotate:
                    action = Constants.ACTION_RESTORE_ROTATE;
                    break;
                case R.id.bScale:
                    action = Constants.ACTION_RESTORE_SCALE;
                    break;
            }
            if (action != -1) {
                generalInterface.onClickAction(getAdapterPosition(), action);
            }
            // Always returns true, which consumes the long press, so the button's normal click
            // does not also fire.
            return true;
        }

        /**
         * CACHE LISTENER
         *
         * @param file                 the file being cached
         * @param streamURL            the URL being cached
         * @param percentsAvailableInt the cached percentage
         */
        @Override
        public void onCacheAvailable(File file, String streamURL, int percentsAvailableInt) {
            /**
             * if only Wi-Fi is enabled and Wi-Fi is not on, we disable caching
             */
            if (isNetworkCacheOnlyWiFi && !isConnectedWifi) {
                // This uses the Wi-Fi snapshot from setSettingsManager, so the check reflects the
                // network at that time and not the current one.
                setIconCache(false);
                cacheStop();
                showMessage(R.string.err_no_wifi_when_caching);
                return;
            }
            if (file != null) {
                Res.logger("allowedCacheSize " + Res.formatSize(ctx, allowedCacheSize) + " | " + allowedCacheSize);
                // The label and the host are updated before the limit checks, so the last
                // percentage is shown even when caching stops on this callback.
                cacheUpdateLabel(file, percentsAvailableInt);
                cacheInterface.onCacheAvailable(getAdapterPosition(), file.getName(), percentsAvailableInt);
                // Free storage is checked before the quota. For example, a quota of 500 MB with
                // 510 MB already used stops caching and shows the cache-full message, while a
                // quota of 0 skips that check.
                if (!MediaCacheManager.isEnoughSpace(ctx)) {
                    showMessage(R.string.info_memory_full);
                    setIconCache(false);
                    cacheStop();
                } else if (allowedCacheSize > 0 && allowedCacheSize < MediaCacheManager.getURLCacheSize()) {
                    // A max size of 0 is the settings' "unlimited".
                    Res.logger("allowedCacheSize is full " + MediaCacheManager.getURLCacheSize());
                    showMessage(R.string.info_cache_full);
                    setIconCache(false);
                    cacheStop();
                } else {
                    Res.logger("onCacheAvailable " + file.getAbsolutePath() + " | " + streamURL + " - " + percentsAvailableInt + "%");
                }
            }
        }
    }
}
