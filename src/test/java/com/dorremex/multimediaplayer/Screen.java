package com.dorremex.multimediaplayer;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorremex.multimediaplayer.host.AppHost;

import java.util.ArrayList;
import java.util.List;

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
        RecyclerView list = files(main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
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
}
