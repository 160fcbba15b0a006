/*
 * Lists the screens currently playing, one row per ObjectPlayback, and reports a row tap by its
 * position through a GeneralInterface. Each row has a "screen number" title and the name of the
 * file on that screen. It reuses the file-properties row layout, with the regular typeface on the
 * title and the light one on the file name. Call setFonts and setGeneralInterface before rows are
 * created or tapped, because the holder constructor applies the fonts and its click listener calls
 * the interface.
 */
package com.dorremex.multimediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFile;
import com.dorremex.multimediaplayer.objects.ObjectPlayback;

import java.util.Collections;
import java.util.List;

public class AdapterScreenQueue extends RecyclerView.Adapter<AdapterScreenQueue.ViewHolder> {
    private List<ObjectPlayback> list = Collections.emptyList();
    private LayoutInflater inflater;
    private Interfaces.GeneralInterface generalInterface = null;
    private Context ctx = null;

    private Typeface tfRegular;
    private Typeface tfLight;

    public AdapterScreenQueue(Context _ctx, List<ObjectPlayback> _list) {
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
        View view = inflater.inflate(R.layout.list_item_file_properties, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectPlayback item = list.get(position);
        // The row shows the file held by the playback entry, not the entry itself.
        ObjectFile file = item.getFile();

        // Res.replaceArg puts the file's screen number label into the label_screen_number text, so
        // the title names that screen.
        holder.tvTitle.setText(Res.replaceArg(
                ctx.getResources().getString(R.string.label_screen_number),
                file.getScreenNumberLabel()
        ));
        holder.tvDetails.setText(file.getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;

        private TextView tvTitle, tvDetails;

        ViewHolder(View v) {
            super(v);

            llContent = (LinearLayout) v.findViewById(R.id.llContent);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);

            tvTitle.setTypeface(tfRegular);
            tvDetails.setTypeface(tfLight);

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position is sent, so the listener must look the entry up in the
                    // same list it gave this adapter.
                    generalInterface.onClick(getAdapterPosition());
                }
            });
        }
    }
}
