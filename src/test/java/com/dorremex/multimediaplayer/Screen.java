package com.dorremex.multimediaplayer;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.multimediaplayer.host.AppHost;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a user sees and taps on ActivityMain. */
public final class Screen {
    private Screen() {
    }

    public static void selectTab(ActivityMain main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        AppHost.settle();
    }

    /** The counter shown on the selected tab. */
    public static String tabCount(ActivityMain main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        return ((TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView()
                .findViewById(R.id.tvDetails)).getText().toString();
    }

    public static RecyclerView files(ActivityMain main) {
        return main.findViewById(R.id.recyclerviewMedia);
    }

    /** The titles of the file rows shown, in order. */
    public static List<String> fileTitles(ActivityMain main) {
        RecyclerView list = layOutAll(files(main));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the file row showing this title. */
    public static View row(ActivityMain main, String title) {
        RecyclerView list = files(main);
        fileTitles(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (tv != null && title.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + fileTitles(main));
    }

    public static void tapRow(ActivityMain main, String title) {
        row(main, title).findViewById(R.id.llContent).performClick();
        AppHost.settle();
    }

    /** Opens a file row's menu and picks the entry with this title. */
    public static void fileMenu(ActivityMain main, String file, int titleId) {
        row(main, file).findViewById(R.id.bMore).performClick();
        AppHost.settle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(titleId).contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
                menu.performItemClick(items.getView(i, null, menu), i, i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + main.getString(titleId));
    }

    /** Lays a list out tall enough to hold all its rows, as scrolling through it would show them. */
    public static RecyclerView layOutAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The rows of a dialog's list, each row's texts joined. */
    public static List<String> dialogRows(Dialog dialog) {
        RecyclerView list = layOutAll((RecyclerView) dialog.findViewById(R.id.recyclerView));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tvTitle, R.id.tvDetails}) {
                TextView tv = list.getChildAt(i).findViewById(id);
                if (tv != null && tv.getVisibility() == View.VISIBLE) {
                    row.append(row.length() > 0 ? ": " : "").append(tv.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Taps the row of the latest dialog's list that shows this text. */
    public static void tapDialogRow(String text) {
        RecyclerView list = layOutAll((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvDetails);
            if (text.contentEquals(tv.getText())) {
                list.getChildAt(i).findViewById(R.id.llContent).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no dialog row " + text);
    }

    /** The screens open in the playback panel. */
    public static int screens(ActivityMain main) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * A watched rewarded video: the ad service's callback, which its stand-in never sends, is
     * sent here to the listener the app gave it.
     */
    public static void rewardAd(ActivityMain main) throws ReflectiveOperationException {
        Field ad = ActivityMain.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        Object rewardedVideoAd = ad.get(main);
        Field listener = rewardedVideoAd.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        ((RewardedVideoAdListener) listener.get(rewardedVideoAd)).onRewarded(new RewardItem() {
        });
        AppHost.settle();
    }

    /** The view of the playback screen at this position in the panel. */
    public static View screen(ActivityMain main, int position) {
        return layOutAll((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** The MediaPlayer behind a playback screen's view, null when it has none. */
    public static android.media.MediaPlayer player(View screen) throws ReflectiveOperationException {
        RecyclerView list = (RecyclerView) screen.getParent();
        Object holder = list.getChildViewHolder(screen);
        Field mp = holder.getClass().getDeclaredField("mp");
        mp.setAccessible(true);
        return (android.media.MediaPlayer) mp.get(holder);
    }

    public static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the drawer's row with this title. */
    public static void drawer(ActivityMain main, int titleId) {
        RecyclerView rows = layOutAll((RecyclerView) main.findViewById(R.id.fragment_navigation_drawer).findViewById(R.id.recyclerView));
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && main.getString(titleId).contentEquals(title.getText())) {
                tap(rows.getChildAt(i).findViewById(R.id.llContent));
                return;
            }
        }
        throw new AssertionError("no drawer row " + main.getString(titleId));
    }

    /** The row of a list whose title (or button) text starts with this text. */
    public static View listRow(RecyclerView list, String start) {
        layOutAll(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[]{R.id.tvTitle, R.id.bOK}) {
                TextView tv = list.getChildAt(i).findViewById(id);
                if (tv != null && tv.getVisibility() == View.VISIBLE && tv.getText().toString().startsWith(start)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row starting " + start);
    }

    /** The settings screen's row with this title. */
    public static View settingsRow(ActivitySettings settings, int titleId) {
        return listRow((RecyclerView) settings.findViewById(R.id.recyclerView), settings.getString(titleId));
    }

    /** The text of the snackbar shown, null when none is. */
    public static String snack(android.app.Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the latest dialog's positive button. */
    public static void confirm() {
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }
}
