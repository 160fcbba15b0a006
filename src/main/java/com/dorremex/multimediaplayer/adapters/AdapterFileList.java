/*
 * Feeds a RecyclerView from one mixed list. AdView items become banner rows and
 * ObjectRewardedVideoAdAction items become rewarded-ad rows. Every other item is cast to
 * ObjectFile and shown as a folder or file row, in a list or grid layout. getItemViewType picks
 * the holder kind from the item's class, and onBindViewHolder casts by the same rule. File rows
 * show names, durations, resolutions and thumbnails; video thumbnails are written once into a
 * cache directory and read back from it. Taps and menu choices leave through GeneralInterface as a
 * position plus an action code, so set the fonts and interfaces before rows are created and
 * tapped.
 */
package com.dorremex.multimediaplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.helpers.AsyncTaskManager;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectRewardedVideoAdAction;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFileList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds items of mixed types; the constructor replaces this empty default with the caller's
     * list, which is kept by reference.
     */
    private List<Object> list = Collections.emptyList();
    private Typeface tfRegular, tfLight;
    private LayoutInflater inflater;
    /**
     * Fixed at construction and read only when holders are created: the list layout for
     * DISPLAY_TYPE_LIST, the grid layout for any other value.
     */
    private int currentDisplayType;
    private Interfaces.GeneralInterface generalInterface = null;
    private Interfaces.CheckboxInterface checkboxInterface = null;
    /**
     * In selection mode every file row shows a checkbox. When insideFolder is also set, position 0
     * is treated as the go-back row and gets no checkbox.
     */
    private boolean isSelectingMultiple = false, insideFolder = false;
    private Context ctx = null;

    public AdapterFileList(Context _ctx, List<Object> _list, int _displayType) {
        ctx = _ctx;
        inflater = LayoutInflater.from(_ctx);
        list = _list;
        currentDisplayType = _displayType;

        // Set thumb directory
        File thumbDirectory = new File(Constants.THUMB_CACHE_DIRECTORY);
        // Creates the thumbnail cache directory if needed; video thumbnails are later written into
        // it by raw file name.
        if (!thumbDirectory.exists()) {
            if (thumbDirectory.mkdirs()) {
                Res.logger("thumbDirectory created");
            }
        }
    }

    public void setSelectingMultiple(boolean _isSelectingMultiple) {
        isSelectingMultiple = _isSelectingMultiple;
        // Every row has to be rebound, because checkbox visibility is set per row in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    public void setInsideFolder(boolean _value) {
        // There is no notify here, so the position-0 rule takes effect from the next bind.
        insideFolder = _value;
    }

    /**
     * Both fonts are read in the ViewHolder constructor, so calling this after holders exist
     * leaves those rows with their old fonts.
     */
    public void setFonts(Typeface regular, Typeface light) {
        tfRegular = regular;
        tfLight = light;
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        generalInterface = _interface;
    }

    public void setCheckboxInterface(Interfaces.CheckboxInterface _interface) {
        checkboxInterface = _interface;
    }

    /**************************
     * VIEW HOLDER
     **************************/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivIcon, ivCheckbox, bMore;
        private TextView tvTitle, tvDetails, tvSubtitle, tvExtra;
        private LinearLayout llContent, llCheckbox;
        /**
         * The check state of the row as it is shown, set through checkFile and uncheckFile; the
         * item's own state comes from item.isChecked at bind time.
         */
        private boolean checked = false;
        /**
         * Captured before any bind changes the icon's padding, so it keeps the layout's original
         * bottom padding as the base value.
         */
        private int iconPadding;

        ViewHolder(View v) {
            super(v);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            iconPadding = ivIcon.getPaddingBottom();
            llCheckbox = (LinearLayout) v.findViewById(R.id.llCheckbox);
            ivCheckbox = (ImageView) v.findViewById(R.id.ivCheckbox);
            bMore = (ImageView) v.findViewById(R.id.bMore);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);
            tvSubtitle = (TextView) v.findViewById(R.id.tvSubtitle);

            // Init
            tvTitle.setTypeface(tfRegular);
            Res.fontSetTv(tfLight, tvSubtitle, tvDetails);

            View elmExtra = v.findViewById(R.id.tvExtra);
            // Only layouts that contain tvExtra take this branch; otherwise tvExtra stays null,
            // and the bind code checks for null before touching it.
            if (elmExtra != null) {
                tvExtra = (TextView) v.findViewById(R.id.tvExtra);
                tvExtra.setTypeface(tfLight);

                // Sets the first checkbox visibility from the selection mode; onBindViewHolder
                // sets it again for each row.
                if (isSelectingMultiple) {
                    showCheckFile();
                } else {
                    hideCheckFile();
                }
            }

            // Setups
            llContent.setOnClickListener(this);
            bMore.setOnClickListener(this);
            llCheckbox.setOnClickListener(this);
        }

        /**
         * Cancels any Picasso load still aimed at this icon, so a late result cannot land in a row
         * that now shows another item. It then puts the dotted placeholder into both text lines.
         */
        private void cleanView() {
            Picasso
                    .with(ivIcon.getContext())
                    .cancelRequest(ivIcon);
            String s = LabelsManager.getLabelFromRes(ctx, R.string.dotted);
            tvDetails.setText(s);
            tvSubtitle.setText(s);
        }

        /**
         * Forwards to checkboxInterface, which must be set before this is called.
         */
        public void triggerCheck(int position, boolean checked) {
            checkboxInterface.onChecked(position, checked);
        }

        public boolean isChecked() {
            return checked;
        }

        private void setCheckedIcon() {
            ivCheckbox.setImageResource(R.drawable.ic_checked);
        }

        private void setUncheckedIcon() {
            ivCheckbox.setImageResource(R.drawable.ic_unchecked);
        }

        public void checkFile() {
            checked = true;
            setCheckedIcon();
        }

        public void uncheckFile() {
            checked = false;
            setUncheckedIcon();
        }

        /**
         * Showing the box always resets it to the unchecked icon, so callers mark checked rows
         * afterwards with checkFile.
         */
        public void showCheckFile() {
            llCheckbox.setVisibility(View.VISIBLE);
            setUncheckedIcon();
        }

        public void hideCheckFile() {
            llCheckbox.setVisibility(View.GONE);
            setUncheckedIcon();
        }

        /**
         * Needs a layout with tvExtra whenever the vars hold "progress". Without that key, tvExtra
         * stays hidden as the bind left it.
         */
        private void fileVars(ObjectFile item) {
            if (item.getVars() != null) {
                try {
                    JSONObject obj = item.getVars();

                    // Show resume progress
                    if (obj.has("progress")) {
                        // The resume text is the resume-progress label, with its argument set to
                        // the formatted progress value.
                        tvExtra.setVisibility(View.VISIBLE);
                        String txt = Res.replaceArg(
                                ctx.getResources().getString(R.string.label_resume_progress),
                                Res.getDurationFormatted(obj.getInt("progress")));
                        tvExtra.setText(txt);
                    }
                } catch (JSONException e) {
                    Res.logger("get vars ex audio fList ex " + e.toString());
                }
            }
        }

        // Popup menu ----------------------------------------------------------------------------
        private MenuItem getMenuItem(PopupMenu menu, int id) {
            return menu.getMenu().findItem(id);
        }

        /**
         * Builds the folder menu or the file menu and anchors it to the more button. For files,
         * the favourite entry reads as removal when isFav is set. The queue entry shows only when
         * showQueue is set and the type is neither image nor web URL.
         */
        public void popupMenu(Activity activity, final int position, int type, final boolean isFav, boolean showQueue, boolean isFolder) {
            PopupMenu popup = new PopupMenu(activity, bMore);
            popup.inflate(isFolder ? R.menu.menu_popup_folder : R.menu.menu_popup_files);

            // Only if its a file
            if (!isFolder) {
                if (isFav) {
                    getMenuItem(popup, R.id.menuFav).setTitle(R.string.label_fav_remove);
                }

                if (showQueue && type != Constants.FILE_TYPE_IMAGE && type != Constants.FILE_TYPE_WEB_URL) {
                    getMenuItem(popup, R.id.menuQueue).setVisible(true);
                }
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // -1 marks a menu item with no mapped action; such a click is not reported.
                    int action = -1;
                    switch (item.getItemId()) {
                        case R.id.menuPlay:
                            action = Constants.ACTION_MEDIA_QUEUE_PLAY;
                            break;
                        case R.id.menuQueue:
                            action = Constants.ACTION_MEDIA_QUEUE_SELECT_SCREEN;
                            break;
                        case R.id.menuProperties:
                            action = Constants.ACTION_FILES_PROPERTIES;
                            break;
                        case R.id.menuFav:
                            if (isFav) {
                                action = Constants.ACTION_FILES_FAV_REMOVE;
                            } else {
                                action = Constants.ACTION_FILES_FAV_ADD;
                            }
                            break;
                        case R.id.menuBlacklist:
                            action = Constants.ACTION_FILES_BLACKLIST_ADD;
                            break;
                        case R.id.menuShare:
                            action = Constants.ACTION_FILES_SHARE;
                            break;
                        case R.id.menuDelete:
                            action = Constants.ACTION_FILES_DELETE;
                            break;
                    }

                    if (action != -1) {
                        generalInterface.onClickAction(position, action);
                    }

                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
            popup.show();
        }

        // Interface Listener --------------------------------------------------------------------
        @Override
        public void onClick(View v) {
            // The more button only reports ACTION_MORE_OPTIONS; opening popupMenu is left to the
            // receiver. Checkbox taps and content taps share one callback, so the receiver also
            // decides whether selection is toggled.
            switch (v.getId()) {
                case R.id.bMore:
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                    // removed; the value is passed on as it is.
                    generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MORE_OPTIONS);
                    break;
                case R.id.llContent:
                case R.id.llCheckbox:
                    generalInterface.onClick(getAdapterPosition());
                    break;
            }
        }
    }

    /*************************************
     * AD VIEW HOLDER - Banner ------------------------------------------------------------------
     ************************************/
    public class BannerAdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;

        BannerAdViewHolder(View v) {
            super(v);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);
        }
    }

    // Rewarded video ad action ------------------------------------------------------------------
    public class RewardedVideoAdActionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;
        private TextView tvTitle;

        RewardedVideoAdActionViewHolder(View v) {
            super(v);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        }
    }

    // Inflate views ------------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isDisplayList = currentDisplayType == Constants.DISPLAY_TYPE_LIST;
        RecyclerView.ViewHolder itemHolder;

        switch (viewType) {
            // -5 is the rewarded-ad view type. getItemViewType and onBindViewHolder use the same
            // literal, so all three places must change together.
            case -5:
                // Rewarded-ad rows always use the grid rewarded layout and banners the list banner
                // layout, whatever the display type.
                itemHolder = new RewardedVideoAdActionViewHolder(inflater.inflate(R.layout.list_item_grid_rewarded_video_ad_action, parent, false));
                break;
            case Constants.ITEM_TYPE_BANNER_AD:
                itemHolder = new BannerAdViewHolder(inflater.inflate(R.layout.list_item_list_banner_ad, parent, false));
                break;
            default:
                // Every other view type, ITEM_TYPE_NORMAL included, gets a file holder in the list
                // or grid layout.
                itemHolder = new ViewHolder(inflater.inflate(isDisplayList
                        ? R.layout.list_item_list_file
                        : R.layout.list_item_grid_file, parent, false));
                break;
        }

        return itemHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the item's class. Any item that is neither an AdView nor an
        // ObjectRewardedVideoAdAction must be an ObjectFile, because the bind casts it to one.
        Object item = list.get(position);
        if (item instanceof AdView) {
            return Constants.ITEM_TYPE_BANNER_AD;
        } else if (item instanceof ObjectRewardedVideoAdAction) {
            return -5;
        } else {
            return Constants.ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position) {
        // The type is worked out again from the list item, so the cast below matches the holder
        // RecyclerView created for that type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case -5:
                RewardedVideoAdActionViewHolder rewardedVideoAdActionViewHolder = (RewardedVideoAdActionViewHolder) rowHolder;

                rewardedVideoAdActionViewHolder.llContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the fixed position -1 and action 250 instead of the row's
                        // position.
                        generalInterface.onClickAction(-1, 250);
                    }
                });

                ObjectRewardedVideoAdAction obj = (ObjectRewardedVideoAdAction) list.get(position);
                // The number in the title comes from the item's reward value, filled in by
                // replaceLabelNumber.
                rewardedVideoAdActionViewHolder.tvTitle.setText(LabelsManager.replaceLabelNumber(ctx, R.string.label_watch_ad_details, obj.getReward()));
                break;
            case Constants.ITEM_TYPE_BANNER_AD:
                BannerAdViewHolder bannerAdViewHolder = (BannerAdViewHolder) rowHolder;

                // A reused banner holder may still contain the previous ad, so its container is
                // emptied first.
                if (bannerAdViewHolder.llContent.getChildCount() > 0) {
                    bannerAdViewHolder.llContent.removeAllViews();
                }
                // The ad view may also still sit in another holder that showed this row before.
                AdView adView = (AdView) list.get(position);
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // The ad view fills the container in both directions.
                bannerAdViewHolder.llContent.addView(adView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            default:
                final ViewHolder holder = (ViewHolder) rowHolder;

                // Get item
                final ObjectFile item = (ObjectFile) list.get(position);

                // Get item details
                final int type = item.getType();
                final String path = item.getPath();
                String name = item.getName();

                // A reused row may still show another file's resume line.
                if (holder.tvExtra != null) {
                    holder.tvExtra.setVisibility(View.GONE);
                }

                // Set checkbox
                if (isSelectingMultiple) {
                    // Position 0 inside a folder is the go-back row, so it never shows a checkbox
                    // and is kept unchecked.
                    if (insideFolder && position == 0) {
                        holder.hideCheckFile();
                        holder.uncheckFile();
                    } else {
                        holder.showCheckFile();
                        // Unchecked items keep the unchecked icon that showCheckFile has just set.
                        if (item.isChecked()) {
                            holder.checkFile();
                        }
                    }
                } else {
                    holder.hideCheckFile();
                    holder.uncheckFile();
                }

                // Folders
                if (item.isFolder()) {
                    // The root external directory's raw name is replaced by the internal-storage
                    // label.
                    if (Constants.ROOT_EXTERNAL_DIRECTORY.equals(name)) {
                        name = LabelsManager.getLabelFromRes(ctx, R.string.label_internal_storage);
                    }

                    holder.tvTitle.setText(name);
                    // The details line carries either the go-back label or the file count, so
                    // folder rows always show it.
                    holder.tvDetails.setVisibility(View.VISIBLE);

                    // Set correct padding for folder
                    int padding = holder.iconPadding * 3;
                    // All four sides get three times the layout's bottom padding, so a bottom
                    // padding of 4 gives 12 on every side; file rows get the layout's back.
                    holder.ivIcon.setPadding(padding, padding, padding, padding);

                    // Let's set details as files inside folders
                    int imgId = R.drawable.ic_balance_left;
                    // The defaults are the back icon and the go-back label. Folders that do not go
                    // back on action replace both with the folder icon and a file count.
                    holder.tvDetails.setText(LabelsManager.getLabelFromRes(ctx, R.string.label_go_back));
                    if (!item.goBackOnAction()) {
                        // Show popup button
                        holder.bMore.setVisibility(View.VISIBLE);

                        imgId = R.drawable.ic_folder_light;

                        int totalFiles = item.getTotalFiles();
                        // Exactly one file gets the singular label, and any other count, zero
                        // included, gets the plural. The switches below narrow it by type: one
                        // video gives count_video, three audio files give count_audios, and other
                        // types keep count_file or count_files.
                        int labelType = totalFiles == 1 ? R.string.count_file : R.string.count_files;

                        if (totalFiles == 1) {
                            switch (item.getType()) {
                                case Constants.FILE_TYPE_VIDEO:
                                    labelType = R.string.count_video;
                                    break;
                                case Constants.FILE_TYPE_AUDIO:
                                    labelType = R.string.count_audio;
                                    break;
                                case Constants.FILE_TYPE_IMAGE:
                                    labelType = R.string.count_image;
                                    break;
                            }
                        } else {
                            switch (item.getType()) {
                                case Constants.FILE_TYPE_VIDEO:
                                    labelType = R.string.count_videos;
                                    break;
                                case Constants.FILE_TYPE_AUDIO:
                                    labelType = R.string.count_audios;
                                    break;
                                case Constants.FILE_TYPE_IMAGE:
                                    labelType = R.string.count_images;
                                    break;
                            }
                        }
                        // replaceLabelNumber puts the count into the chosen label.
                        holder.tvDetails.setText(LabelsManager.replaceLabelNumber(ctx, labelType, totalFiles));
                    } else {
                        // Go-back folders get no more button.
                        holder.bMore.setVisibility(View.GONE);
                    }
                    // Loaded through Picasso so that cleanView can cancel the request if the row
                    // is recycled first.
                    Picasso
                            .with(ctx)
                            .load(imgId)
                            .into(holder.ivIcon);

                    // Files
                } else {
                    // Clears the previous row's icon before the new thumbnail loads.
                    holder.ivIcon.setImageResource(android.R.color.transparent);
                    // Restores the base padding that folder rows triple.
                    holder.ivIcon.setPadding(holder.iconPadding, holder.iconPadding, holder.iconPadding, holder.iconPadding);
                    holder.bMore.setVisibility(View.VISIBLE);
                    switch (type) {
                        case Constants.FILE_TYPE_VIDEO:
                            holder.tvTitle.setText(name);
                            // Resume progress is shown only when the item's vars hold a progress
                            // value.
                            holder.fileVars(item);
                            holder.tvSubtitle.setVisibility(View.VISIBLE);
                            holder.tvDetails.setVisibility(View.VISIBLE);
                            holder.tvDetails.setText(item.getDurationFormatted());

                            // exec creates the cached thumbnail if needed and reads the resolution
                            // once, storing both outside the holder. afterExec then writes them
                            // into the holder captured here.
                            AsyncTaskManager task = new AsyncTaskManager(true);
                            task.setInterface(new Interfaces.AsyncInterface() {
                                @Override
                                public void beforeExec() {

                                }

                                @Override
                                public String exec(String... args) {
                                    // Thumbnails are cached under the item's raw name, and an
                                    // existing file skips generation, so each video gets a
                                    // MINI_KIND thumbnail written only once.
                                    File file = new File(Constants.THUMB_CACHE_DIRECTORY + item.getRawName());
                                    if (!file.exists()) {
                                        FileOutputStream fos = null;

                                        // Create and save thumbnail
                                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                        // A null bitmap makes compress throw; the exception is
                                        // logged and the empty file removed, so a later bind
                                        // tries again.
                                        try {
                                            fos = new FileOutputStream(file);
                                            // Saved as JPEG at quality 90.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                        } catch (Exception e) {
                                            Res.logger("save video thumb ex " + e.toString());
                                            file.delete();
                                        } finally {
                                            // Flush, close and bitmap recycle run only if the
                                            // stream was opened; an IOException here is logged and
                                            // the file is kept.
                                            try {
                                                if (fos != null) {
                                                    fos.flush();
                                                    fos.close();
                                                    if (bitmap != null) {
                                                        bitmap.recycle();
                                                    }
                                                }
                                            } catch (IOException e) {
                                                Res.logger("save video thumb io ex " + e.toString());
                                            }
                                        }
                                    }

                                    // The resolution is read once and stored on the item, so later
                                    // binds skip the retriever. A video 1920 wide and 1080 high
                                    // gives "1920x1080"; a failure stores "-", so it is not
                                    // retried.
                                    if (item.getResolution() == null) {
                                        String resolution = "-";
                                        try {
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            retriever.setDataSource(path);
                                            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                            retriever.release();
                                            resolution = width + "x" + height;
                                        } catch (RuntimeException | IOException e) {
                                            Res.logger("RuntimeException resolution " + path);
                                        }
                                        item.setResolution(resolution);
                                    }

                                    return null;
                                }

                                @Override
                                public void afterExec(String value) {
                                    // Shows the stored resolution and loads the cached thumbnail,
                                    // by raw name, into the icon.
                                    holder.tvSubtitle.setText(item.getResolution());
                                    Res.loadVideoThumb(ctx, item.getRawName(), holder.ivIcon);
                                }
                            });
                            break;
                        case Constants.FILE_TYPE_IMAGE:
                            // Decoded to at most IMG_SIZE_SMALL on each side, with centerInside
                            // keeping the aspect ratio. A placeholder shows while loading and an
                            // error icon shows if decoding fails.
                            Picasso
                                    .with(ctx)
                                    .load(new File(item.getPath()))
                                    .resize(Constants.IMG_SIZE_SMALL, Constants.IMG_SIZE_SMALL)
                                    .placeholder(R.drawable.ic_media_image_unselected)
                                    .error(R.drawable.ic_media_image)
                                    .centerInside()
                                    .into(holder.ivIcon);
                            holder.tvTitle.setText(name);

                            if (item.getResolution() == null) {
                                // inJustDecodeBounds reads only the width and height, without
                                // decoding pixels. The result is stored on the item, so a 4000 by
                                // 3000 photo gives "4000x3000" and later binds reuse it.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(item.getPath(), options);
                                int height = options.outHeight;
                                int width = options.outWidth;
                                item.setResolution(width + "x" + height);
                            }
                            holder.tvSubtitle.setVisibility(View.VISIBLE);
                            holder.tvSubtitle.setText(item.getResolution());
                            break;
                        case Constants.FILE_TYPE_AUDIO:
                            // Audio rows show the name, resume progress, album art and duration;
                            // tvSubtitle is not set here.
                            holder.tvTitle.setText(name);
                            holder.fileVars(item);
                            Res.loadAudioThumb(ctx, item.getAlbumArt(), holder.ivIcon);
                            holder.tvDetails.setVisibility(View.VISIBLE);
                            holder.tvDetails.setText(item.getDurationFormatted());
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, ads included, so adapter positions are the list indexes directly.
        return list.size();
    }

    /*****************************
     * ACTIONS
     *****************************/
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only file holders are cleaned; banner and rewarded-ad holders are left as they are.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).cleanView();
        }
    }
}
