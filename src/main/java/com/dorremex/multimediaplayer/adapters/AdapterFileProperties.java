/*
 * Shows a list of file properties, each row a bold title over a regular-weight value, taken from
 * the ObjectFileProperties items passed to the constructor. The constructor keeps that list object
 * itself, so changes the caller makes show up once the adapter is notified. setFonts has to be
 * called before any rows are created, because each ViewHolder applies the typefaces only once,
 * when it is built.
 */
package com.dorremex.multimediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.objects.ObjectFileProperties;

import java.util.Collections;
import java.util.List;

public class AdapterFileProperties extends RecyclerView.Adapter<AdapterFileProperties.ViewHolder> {
    private List<ObjectFileProperties> list = Collections.emptyList();
    private LayoutInflater inflater;
    private Context ctx = null;

    private Typeface tfPrimary;
    private Typeface tfPrimaryBold;

    public AdapterFileProperties(Context _ctx, List<ObjectFileProperties> _list) {
        this.ctx = _ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.list = _list;
    }

    public void setFonts(Typeface _tfPrimary, Typeface _tfPrimaryBold) {
        tfPrimary = _tfPrimary;
        tfPrimaryBold = _tfPrimaryBold;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_file_properties, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ObjectFileProperties item = list.get(position);

        // getKey returns a string resource id, so the title is resolved through the resources,
        // while the value is set as given.
        holder.tvTitle.setText(ctx.getResources().getString(item.getKey()));
        holder.tvDetails.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDetails;

        ViewHolder(View v) {
            super(v);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);

            // Fonts are read from the adapter fields here, when the holder is created, so a later
            // setFonts call does not restyle rows already built.
            tvTitle.setTypeface(tfPrimaryBold);
            tvDetails.setTypeface(tfPrimary);
        }
    }
}
