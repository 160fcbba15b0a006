/*
 * Builds the settings screen from ObjectSettings items, choosing a row layout per item type and
 * wiring each row to one of three callbacks. getItemViewType returns the item's type, and
 * onCreateViewHolder maps that type to a layout and passes it to the ViewHolder, so only that
 * layout's controls are looked up. onBindViewHolder fills the text and restores the stored
 * preference for seek bars and switches. Seek bar moves go to SeekBarInterface, switch changes to
 * CheckboxInterface, and button and simple-action taps to GeneralInterface, each with the item's
 * position. Set the matching interface before its rows are used.
 */
package com.dorremex.multimediaplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.helpers.SettingsManager;
import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectSettings;

import java.util.Collections;
import java.util.List;

public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {
    private List<ObjectSettings> list = Collections.emptyList();
    private Interfaces.GeneralInterface generalInterface = null;
    private Interfaces.CheckboxInterface checkboxInterface = null;
    private Interfaces.SeekBarInterface seekBarInterface = null;
    private LayoutInflater inflater;
    private Context ctx = null;

    private Typeface tfPrimary;

    public AdapterSettings(Context _ctx, List<ObjectSettings> _list) {
        this.ctx = _ctx;
        this.inflater = LayoutInflater.from(this.ctx);
        this.list = _list;
        // The font is loaded here rather than through a setter, so it is ready before any
        // ViewHolder is created.
        this.tfPrimary = Res.getFont(ctx, Res.FONT_PRIMARY_REGULAR);
    }

    public void setGeneralInterface(Interfaces.GeneralInterface _interface) {
        this.generalInterface = _interface;
    }

    public void setCheckboxInterface(Interfaces.CheckboxInterface _interface) {
        this.checkboxInterface = _interface;
    }

    public void setSeekBarInterface(Interfaces.SeekBarInterface _interface) {
        this.seekBarInterface = _interface;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ObjectSettings item = list.get(position);
        // Listeners made during bind keep this value, so they report the position the row had when
        // it was last bound.
        final int positionFinal = position;
        int type = item.getType();
        final String key = item.getKey();

        // The title comes from the resource id when that id is not -1, and a non-null plain name
        // then overrides it.
        if (item.getNameId() != -1) {
            holder.tvTitle.setText(ctx.getResources().getString(item.getNameId()));
        }
        if (item.getName() != null) {
            holder.tvTitle.setText(item.getName());
        }
        // Header, simple text and simple action rows never get details text from detailsId.
        if (item.getDetailsId() != -1 && type != Constants.SETTINGS_TYPE_HEADER && type != Constants.SETTINGS_TYPE_SIMPLE_TEXT && type != Constants.SETTINGS_TYPE_SIMPLE_ACTION) {
            holder.tvDetails.setText(ctx.getResources().getString(item.getDetailsId()));
        }

        switch (type) {
            case Constants.SETTINGS_TYPE_SEEKBAR:
                // The stored value is read under the item's key, falling back to the item's
                // default, and is shown through formatProgress before the bar is set.
                int progress = Res.getPrefsInt(ctx, key, item.getDefaultIntValue());
                holder.tvValue.setText(formatProgress(key, progress));
                holder.seekBar.setMax(item.getMaxSeekbarValue());
                holder.seekBar.setProgress(progress);

                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are shown and reported; the setProgress call in bind
                        // arrives with fromUser false and is ignored.
                        if (fromUser) {
                            holder.tvValue.setText(formatProgress(key, progress));

                            seekBarInterface.onSeekBarChanged(positionFinal, progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                break;
            case Constants.SETTINGS_TYPE_CHECKBOX:
                // drop the recycled holder's listener so restoring the state is not reported as a change
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked(Res.getPrefsBoolean(ctx, key, item.getDefaultBooleanValue()));
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Both flipping the switch itself and tapping the row end up here, because
                        // the row click toggles the switch.
                        checkboxInterface.onChecked(positionFinal, b);
                    }
                });
                break;
            case Constants.SETTINGS_TYPE_SIMPLE_ACTION:
                // A simple action's button text uses the resource name when nameId is set, and the
                // plain name otherwise.
                String name = item.getName();
                if (item.getNameId() != -1) {
                    name = ctx.getResources().getString(item.getNameId());
                }

                holder.button.setText(name);
                break;
        }
    }

    /**
     * Turns a seek bar position into display text for two keys, and returns the plain number for
     * any other key. For settings_ads_freq the value is (progress + 1) * 5, so position 0 shows 5
     * and position 3 shows 20. For the network cache size each step is 100 MB: 5 shows 500MB, 10
     * shows 1.0GB, 15 gives 1500 and shows 1.5GB, and 0 shows the size_unlimited string.
     */
    private String formatProgress(String key, int progress) {
        String value = String.valueOf(progress);

        if (key.equalsIgnoreCase("settings_ads_freq")) {
            value = String.valueOf((progress + 1) * 5);
        } else if (key.equalsIgnoreCase(SettingsManager.SETTINGS_NETWORK_CACHE_MAX_SIZE)) {
            int n = progress * 100;
            value = String.valueOf(n) + "MB";
            if (n >= 1000) {
                double d = (double) n / 1000;
                value = String.valueOf(d) + "GB";
            }
            if (n == 0) value = ctx.getResources().getString(R.string.size_unlimited);
        }

        return value;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not listed, headers included, gets the header layout.
        int layout = R.layout.list_item_settings_header;
        switch (viewType) {
            case Constants.SETTINGS_TYPE_SEEKBAR:
                layout = R.layout.list_item_settings_seekbar;
                break;
            case Constants.SETTINGS_TYPE_CHECKBOX:
                layout = R.layout.list_item_settings_checkbox;
                break;
            case Constants.SETTINGS_TYPE_BUTTON:
                layout = R.layout.list_item_settings_button;
                break;
            case Constants.SETTINGS_TYPE_SIMPLE_ACTION:
                layout = R.layout.list_item_settings_simple_action;
                break;
            case Constants.SETTINGS_TYPE_SIMPLE_TEXT:
                layout = R.layout.list_item_settings_simple_text;
                break;
        }

        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llContent;

        private SwitchCompat checkbox;
        private Button button;
        private TextView tvTitle, tvDetails, tvValue;
        private SeekBar seekBar;

        ViewHolder(View v, int type) {
            super(v);

            llContent = (LinearLayout) v.findViewById(R.id.llContent);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDetails = (TextView) v.findViewById(R.id.tvDetails);

            Res.fontSetTv(tfPrimary, tvTitle, tvDetails);

            // Only the views of the chosen layout are looked up, so tvValue, seekBar, checkbox and
            // button stay null for other types and must not be used when binding those rows.
            switch (type) {
                case Constants.SETTINGS_TYPE_SEEKBAR:
                    tvValue = (TextView) v.findViewById(R.id.tvSubtitle);
                    tvValue.setTypeface(tfPrimary);

                    seekBar = (SeekBar) v.findViewById(R.id.seekBar);
                    break;
                case Constants.SETTINGS_TYPE_CHECKBOX:
                    checkbox = (SwitchCompat) v.findViewById(R.id.checkBox);

                    llContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap anywhere on the row flips the switch, which fires its change
                            // listener just as a tap on the switch itself would.
                            checkbox.setChecked(!checkbox.isChecked());
                        }
                    });
                    break;
                case Constants.SETTINGS_TYPE_BUTTON:
                    // With no break, button rows fall through to the simple-action case and also
                    // bind bOK, so both the whole row and the button route to onClick below.
                    llContent.setOnClickListener(this);
                case Constants.SETTINGS_TYPE_SIMPLE_ACTION:
                    button = (Button) v.findViewById(R.id.bOK);

                    button.setTypeface(tfPrimary);
                    button.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Row clicks and button clicks give the same result: the item's current adapter
            // position is sent to GeneralInterface.onClick.
            switch (v.getId()) {
                case R.id.llContent:
                case R.id.bOK:
                    generalInterface.onClick(getAdapterPosition());
                    break;
            }
        }
    }
}
