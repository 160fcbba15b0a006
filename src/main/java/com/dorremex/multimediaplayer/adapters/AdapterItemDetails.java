/*
 * Shows saved media entries and forwards taps on each row and on its remove button through a
 * GeneralInterface. Each row has a type-specific icon, the file name and an "added on" line.
 * onBindViewHolder picks how the icon is loaded from the file type: a fixed folder drawable, a
 * video thumbnail, album art looked up in the database, or the image itself scaled down with
 * Picasso. setFonts reads a second, light typeface from Res alongside the given one. It must run
 * before the first ViewHolder is made, because the holder constructor applies both fonts once.
 */
package com.dorremex.multimediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.helpers.DatabaseHandler;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectItemDetails;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class AdapterItemDetails extends RecyclerView.Adapter<AdapterItemDetails.ViewHolder> {
    private List<ObjectItemDetails> list = Collections.emptyList();
    private Interfaces.GeneralInterface generalInterface = null;
    private LayoutInflater inflater;
    private Context ctx = null;

    private Typeface tfPrimary;
    private Typeface tfLight;

    public AdapterItemDetails(Context _ctx, List<ObjectItemDetails> _list) {
        this.ctx = _ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.list = _list;
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        this.generalInterface = _interface;
    }

    public void setFonts(Typeface _tfPrimary) {
        this.tfPrimary = _tfPrimary;
        this.tfLight = Res.getFont(ctx, Res.FONT_PRIMARY_LIGHT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectItemDetails item = list.get(position);

        holder.tvTitle.setText(item.getFile().getName());
        // Res.replaceArg puts the added value into the label_added_on string to form the details
        // line.
        holder.tvDetails.setText(Res.replaceArg(ctx, R.string.label_added_on, item.getAdded()));

        // This local ctx is the icon view's context, and it hides the adapter field for the rest
        // of the method.
        Context ctx = holder.ivIcon.getContext();
        int type = item.getFile().getType();
        String path = item.getFile().getPath();

        switch (type) {
            case Constants.FILE_TYPE_FOLDER:
                Picasso.with(ctx).load(R.drawable.ic_folder_light).into(holder.ivIcon);
                break;
            case Constants.FILE_TYPE_VIDEO:
                Res.loadVideoThumb(ctx, item.getFile().getRawName(), holder.ivIcon);
                break;
            case Constants.FILE_TYPE_AUDIO:
                // On every bind, album art is fetched by file path from DatabaseHandler and stored
                // on the file object, and the stored value is then handed to the thumbnail loader.
                item.getFile().setAlbumArt(DatabaseHandler.getAlbumArt(ctx, path));
                Res.loadAudioThumb(ctx, item.getFile().getAlbumArt(), holder.ivIcon);
                break;
            case Constants.FILE_TYPE_IMAGE:
                // Images are loaded from their path, resized to IMG_SIZE_SMALL on both sides and
                // center-cropped, with one drawable shown while loading and another on error.
                Picasso.with(ctx)
                        .load(path)
                        .resize(Constants.IMG_SIZE_SMALL, Constants.IMG_SIZE_SMALL)
                        .placeholder(R.drawable.ic_media_image_unselected)
                        .error(R.drawable.ic_media_image)
                        .centerCrop()
                        .into(holder.ivIcon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;

        private ImageView ivIcon, bRemove;
        private TextView tvTitle, tvDetails;

        ViewHolder(View v) {
            super(v);

            llContent = (LinearLayout) v.findViewById(R.id.llContent);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);
            bRemove = (ImageView) v.findViewById(R.id.bRemove);

            // These rows do not use the subtitle line of the shared layout.
            v.findViewById(R.id.tvSubtitle).setVisibility(View.GONE);

            tvTitle.setTypeface(tfPrimary);
            tvDetails.setTypeface(tfLight);

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap goes to onClickAction with -1 as the action, while a tap on
                    // bRemove goes to onClick, so the listener tells the two apart by which method
                    // is called.
                    generalInterface.onClickAction(getAdapterPosition(), -1);
                }
            });

            bRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generalInterface.onClick(getAdapterPosition());
                }
            });
        }
    }
}
