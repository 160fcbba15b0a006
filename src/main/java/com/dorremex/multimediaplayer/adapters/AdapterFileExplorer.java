/*
 * Binds a list of ObjectFileExplorer entries to RecyclerView rows. Each row shows the folder part
 * of the item's path as its title, the item's name as details, and a fixed subtitle icon. A tap on
 * a row's content area goes to the GeneralInterface as the row's adapter position. Set the fonts
 * before any rows are created, because each holder applies tfPrimary once, in its constructor. Set
 * the interface before any tap, because the listener calls it directly.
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
import com.dorremex.multimediaplayer.helpers.FileManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectFileExplorer;

import java.util.Collections;
import java.util.List;

public class AdapterFileExplorer extends RecyclerView.Adapter<AdapterFileExplorer.ViewHolder> {
    private List<ObjectFileExplorer> list = Collections.emptyList();
    private Typeface tfPrimary;
    private LayoutInflater inflater;
    private Interfaces.GeneralInterface generalInterface = null;

    public AdapterFileExplorer(Context ctx, List<ObjectFileExplorer> _list) {
        inflater = LayoutInflater.from(ctx);
        // The caller's list is kept by reference, so changes to it show up after a notify call on
        // this adapter.
        list = _list;
    }

    public void setFonts(Typeface _tfPrimary) {
        tfPrimary = _tfPrimary;
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        generalInterface = _interface;
    }

    /**************************
     * VIEW HOLDER
     **************************/
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle, tvDetails;
        private LinearLayout llContent;

        ViewHolder(View v) {
            super(v);
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);

            // Init
            ivIcon.setVisibility(View.VISIBLE);

            // Setups
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current position, which stays correct
                    // after items are inserted or removed above it.
                    generalInterface.onClick(getAdapterPosition());
                }
            });

            Res.fontSetTv(tfPrimary, tvTitle, tvDetails);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_file_properties, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectFileExplorer item = list.get(position);

        holder.tvDetails.setText(item.getName());
        // The folder path from FileManager.getFolderPath fills tvTitle, and the file name fills
        // tvDetails.
        holder.tvTitle.setText(FileManager.getFolderPath(item.getPath()));
        holder.ivIcon.setImageResource(R.drawable.ic_subtitle_light);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
