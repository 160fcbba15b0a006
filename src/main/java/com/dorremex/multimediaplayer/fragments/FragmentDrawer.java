/*
 * Builds the navigation drawer's menu as a list of ObjectDrawer rows and shows it in a
 * RecyclerView inside a DrawerLayout. loadData fills the list with three groups of action rows
 * separated by divider entries. setUp hands that same list to the inner adapter, which picks a row
 * or divider layout for each entry. A tap on a row reads its action code from the shared list,
 * passes it to drawerListener and closes the drawer. setUp also ties an ActionBarDrawerToggle to
 * the toolbar and needs onCreateView to have run first, because it uses the RecyclerView found
 * there.
 */
package com.dorremex.multimediaplayer.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.helpers.LabelsManager;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectAppInfo;
import com.dorremex.multimediaplayer.objects.ObjectDrawer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Navigation drawer list. Call setTypefaces, setDrawerListener and setBMPro before setUp: loadData
 * reads isPro, and each view holder reads tfPrimary and drawerListener.
 */
public class FragmentDrawer extends Fragment {
    /**
     * Request code passed with the market link when the +1 button is initialized.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    /**
     * Action codes handed to drawerListener.onClick when a row is tapped; each row carries one of
     * these values.
     */
    public static final int ACTION_HISTORY = 10;
    public static final int ACTION_BLACKLIST = 11;
    public static final int ACTION_SETTINGS = 12;
    public static final int ACTION_FAQ = 13;
    public static final int ACTION_RATE = 14;
    public static final int ACTION_FEEDBACK = 15;
    public static final int ACTION_SHARE = 16;
    public static final int ACTION_PRIVACY_POLICY = 17;
    public static final int ACTION_OPEN_SOURCE = 18;
    public static final int ACTION_CHANGELOG = 19;
    public static final int ACTION_WATCH_AD = 20;

    /**
     * The drawer panel that closeDrawer closes; setUp assigns it only when the activity holds a
     * view with the given id, and it stays null otherwise.
     */
    public View containerView;
    public DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private PlusOneButton plusOneButton;
    private RecyclerView recyclerView;
    private Interfaces.ViewControls drawerListener;
    /**
     * Built by loadData and passed by reference to the adapter, so the click handler can index it
     * with the adapter position.
     */
    private List<ObjectDrawer> arraylist = null;
    private Typeface tfPrimary = null;
    private boolean isPro = false;


    public void setTypefaces(Typeface _tfPrimary) {
        tfPrimary = _tfPrimary;
    }


    public void setDrawerListener(Interfaces.ViewControls _interface) {
        drawerListener = _interface;
    }


    public void setBMPro(boolean _isPro) {
        isPro = _isPro;
    }


    /**
     * Rebuilds the list from scratch on each call. Divider entries come from ObjectDrawer(true),
     * and an icon of -1 marks a text-only row. For example, a non-pro build with version code 2
     * gets 3 + 1 + 5 + 1 + 3 = 13 entries, while a pro build with version code 1 gets 3 + 1 + 4 +
     * 1 + 2 = 11.
     */
    public void loadData() {
        arraylist = new ArrayList<>();

        arraylist.add(new ObjectDrawer(getLabel(R.string.label_history), ACTION_HISTORY, R.drawable.ic_drawer_history));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_blacklist), ACTION_BLACKLIST, R.drawable.ic_drawer_blacklist));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_settings), ACTION_SETTINGS, R.drawable.ic_drawer_settings));
        arraylist.add(new ObjectDrawer(true));

        arraylist.add(new ObjectDrawer(getLabel(R.string.label_faq), ACTION_FAQ, R.drawable.ic_drawer_faq));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_rate), ACTION_RATE, R.drawable.ic_drawer_rate));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_share), ACTION_SHARE, R.drawable.ic_drawer_share));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_feedback), ACTION_FEEDBACK, R.drawable.ic_drawer_feedback));
        // The watch-ad row is added only when setBMPro has not marked the app as pro.
        if (!isPro) {
            arraylist.add(new ObjectDrawer(getLabel(R.string.label_watch_ad), ACTION_WATCH_AD, R.drawable.ic_drawer_ad));
        }
        arraylist.add(new ObjectDrawer(true));

        // An icon of -1 makes onBindViewHolder hide the ImageView, so these rows show only their
        // label.
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_privacy_policy), ACTION_PRIVACY_POLICY, -1));
        arraylist.add(new ObjectDrawer(getLabel(R.string.label_open_source), ACTION_OPEN_SOURCE, -1));
        ObjectAppInfo appInfo = Res.getAppInfo(getActivity());
        // No changelog row for version code 1; for other versions the label's argument is replaced
        // with the version name.
        if (appInfo.getVersionCode() != 1) {
            arraylist.add(new ObjectDrawer(
                    Res.replaceArg(getLabel(R.string.label_changelog), appInfo.getVersionName()),
                    ACTION_CHANGELOG, -1
            ));
        }
    }


    private String getLabel(int id) {
        return LabelsManager.getLabelFromRes(getActivity(), id);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_drawer, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		plusOneButton = (PlusOneButton) v.findViewById(R.id.plus_one_button);

        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the +1 button when Google+ is missing; the button was looked up in onCreateView,
        // which runs before this callback.
        if (!Res.isGooglePlusInstalled(getActivity())) {
            plusOneButton.setVisibility(View.GONE);
            Res.logger("Google+ is not installed");
        }
    }


    /**
     * Uses the button found in onCreateView, so it must not be called before the view exists.
     */
    public void refreshPlusOneButton() {
        plusOneButton.initialize(Res.marketLink(getActivity()), PLUS_ONE_REQUEST_CODE);
    }


    public boolean isDrawerOpen(int gravity) {
        // Returns false instead of failing when setUp has not yet assigned drawerLayout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(gravity);
    }


    public void closeDrawer() {
        // Needs setUp to have run, since both drawerLayout and containerView are assigned there.
        drawerLayout.closeDrawer(containerView);
    }


    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }


    /**
     * Must be called after onCreateView, because the adapter is attached to the recyclerView found
     * there; loadData runs here, so the setters must be called before this.
     */
    public void setUp(int fragmentId, DrawerLayout _drawerLayout, final Toolbar toolbar) {
        loadData();
        LoadAdapterDrawer adapter = new LoadAdapterDrawer(arraylist);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(Res.getLLMVertical(getActivity()));
        recyclerView.setAdapter(adapter);

        if (getActivity() != null && getActivity().findViewById(fragmentId) != null) {
            containerView = getActivity().findViewById(fragmentId);
        }

        drawerLayout = _drawerLayout;
        // The toggle drives the toolbar's drawer icon. Opening or closing invalidates the options
        // menu so the activity rebuilds it for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), _drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar by half at most: slideOffset 0 gives alpha 1, 0.5 gives 0.75,
                // and a fully open drawer (1) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after the current layout pass, once the DrawerLayout has
        // settled its open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }


    private class LoadAdapterDrawer extends RecyclerView.Adapter<LoadAdapterDrawer.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_DIVIDER = 1;
        /**
         * The empty default is replaced by the list passed to the constructor.
         */
        private List<ObjectDrawer> list = Collections.emptyList();
        private LayoutInflater inflater;

        private LoadAdapterDrawer(List<ObjectDrawer> _list) {
            inflater = LayoutInflater.from(getActivity());
            list = _list;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.list_item_drawer;
            // The view type from getItemViewType picks the layout: a divider gets its own layout
            // and every other entry gets the item layout.
            if (viewType == TYPE_DIVIDER) {
                layout = R.layout.list_item_drawer_divider;
            }

            return new ViewHolder(inflater.inflate(layout, parent, false));
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ObjectDrawer item = list.get(position);

            // Divider holders have no title or icon views, so only non-divider entries are bound.
            if (!item.isDivider()) {
                holder.tvTitle.setText(item.getTitle());

                if (item.getIcon() == -1) {
                    holder.ivIcon.setVisibility(View.GONE);
                } else {
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    holder.ivIcon.setImageResource(item.getIcon());
                }
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }


        @Override
        public int getItemViewType(int position) {
            return list.get(position).isDivider() ? TYPE_DIVIDER : TYPE_ITEM;
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout llContent;
            private ImageView ivIcon;
            private TextView tvTitle;


            /**
             * Content views, typeface and click listener are set once when the holder is created,
             * not on each bind, because holders are reused across positions.
             */
            ViewHolder(View v) {
                super(v);

                // Divider rows have no content views
                if (v.findViewById(R.id.ivIcon) != null) {
                    llContent = (LinearLayout) v.findViewById(R.id.llContent);
                    ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
                    tvTitle = (TextView) v.findViewById(R.id.tvTitle);

                    tvTitle.setTypeface(tfPrimary);
                    llContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getAdapterPosition indexes arraylist, which is the same list the
                            // adapter shows, so the action matches the tapped row; the drawer
                            // closes after the listener runs.
                            drawerListener.onClick(view, arraylist.get(getAdapterPosition()).getAction());
                            closeDrawer();
                        }
                    });
                }
            }
        }
    }
}
