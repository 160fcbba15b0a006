/*
 * Lists the actions that can be run on selected files, one tappable row each, and reports the
 * tapped row's position through a GeneralInterface. It reuses the file-properties row layout with
 * the title hidden. The action's label goes in the details text, taken from the item's key as a
 * string resource id. setFonts must be called before rows are built, because the typeface is
 * applied in the ViewHolder constructor. setGeneralInterface must be called before the first tap,
 * because the click listener calls the interface directly.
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
import com.dorremex.multimediaplayer.objects.ObjectFileProperties;

import java.util.Collections;
import java.util.List;

public class AdapterFilesMultipleAction extends RecyclerView.Adapter<AdapterFilesMultipleAction.ViewHolder> {
    private List<ObjectFileProperties> list = Collections.emptyList();
    private Interfaces.GeneralInterface generalInterface = null;
    private LayoutInflater inflater;
    private Context ctx = null;

    private Typeface tfPrimary;

    public AdapterFilesMultipleAction(Context _ctx, List<ObjectFileProperties> _list) {
        this.ctx = _ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.list = _list;
    }

    public void setFonts(Typeface _tfPrimary) {
        tfPrimary = _tfPrimary;
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        this.generalInterface = _interface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_file_properties, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectFileProperties item = list.get(position);

        // Only the key is shown; this adapter does not use any value the item carries.
        holder.tvDetails.setText(ctx.getResources().getString(item.getKey()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContent;
        private TextView tvDetails;

        ViewHolder(View v) {
            super(v);

            v.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);
            llContent = (LinearLayout) v.findViewById(R.id.llContent);
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current position, which is
                    // RecyclerView.NO_POSITION while the row is being removed.
                    generalInterface.onClick(getAdapterPosition());
                }
            });

            tvDetails.setTypeface(tfPrimary);
        }
    }
}
