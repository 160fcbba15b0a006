/*
 * Shows the playback queue and reports taps through a GeneralInterface. Each row shows one
 * ObjectFile with a thumbnail, name, formatted duration and resolution. Rows reuse the details
 * layout: tvDetails carries the duration and tvSubtitle the resolution. Tapping the row asks the
 * listener to play that entry with ACTION_MEDIA_QUEUE_PLAY, and tapping bRemove calls onClick with
 * the position. setFonts must be called before rows are created, and setGeneralInterface before
 * the first tap, because the ViewHolder constructor applies the fonts and wires the listeners.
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
import com.dorremex.multimediaplayer.objects.ObjectFile;

import java.util.Collections;
import java.util.List;

public class AdapterQueue extends RecyclerView.Adapter<AdapterQueue.ViewHolder> {
    private List<ObjectFile> list = Collections.emptyList();
    private Interfaces.GeneralInterface generalInterface = null;
    private LayoutInflater inflater;
    private Context ctx = null;

    private Typeface tfRegular;
    private Typeface tfLight;

    public AdapterQueue(Context _ctx, List<ObjectFile> _list) {
        this.ctx = _ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.list = _list;
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        this.generalInterface = _interface;
    }

    public void setFonts(Typeface _tfRegular, Typeface _tfLight) {
        this.tfRegular = _tfRegular;
        this.tfLight = _tfLight;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectFile file = list.get(position);

        holder.tvTitle.setText(file.getName());
        holder.tvDuration.setText(file.getDurationFormatted());

        // A file with no resolution empties the row, which may be a reused one.
        holder.tvResolution.setText(file.getResolution());

        int type = file.getType();
        String path = file.getPath();

        // Only video and audio get a thumbnail; other type values load no icon into the row.
        switch (type) {
            case Constants.FILE_TYPE_VIDEO:
                Res.loadVideoThumb(ctx, file.getRawName(), holder.ivIcon);
                break;
            case Constants.FILE_TYPE_AUDIO:
                // On each bind, the album art is looked up by path and saved on the file, then
                // loaded from that saved value.
                file.setAlbumArt(DatabaseHandler.getAlbumArt(ctx, path));
                Res.loadAudioThumb(ctx, file.getAlbumArt(), holder.ivIcon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon, bRemove;
        private TextView tvTitle, tvDuration, tvResolution;
        private LinearLayout llContent;

        ViewHolder(View v) {
            super(v);

            // The field names follow what each view shows, not the layout ids used to find them.
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDuration = (TextView) v.findViewById(R.id.tvDetails);
            tvResolution = (TextView) v.findViewById(R.id.tvSubtitle);
            bRemove = (ImageView) v.findViewById(R.id.bRemove);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);

            tvTitle.setTypeface(tfRegular);
            // Res.fontSetTv applies the light typeface to both the duration view and the
            // resolution view.
            Res.fontSetTv(tfLight, tvDuration, tvResolution);

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition reads the position at tap time, so the action applies to
                    // the row's current place in the queue even after earlier entries were removed
                    // and notified.
                    generalInterface.onClickAction(getAdapterPosition(), Constants.ACTION_MEDIA_QUEUE_PLAY);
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
