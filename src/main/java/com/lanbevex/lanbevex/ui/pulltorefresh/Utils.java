package com.lanbevex.lanbevex.ui.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.lanbevex.lanbevex.util.DebugBase;

public class Utils {

    static final String LOG_TAG = "PullToRefresh";
    
    /**
     * Only logs, and only when the debug state is on, so deprecated attributes go unreported in
     * release builds.
     */
    static public void warnDeprecation(String depreacted, String replacement) {
    	DebugBase.Log_e(LOG_TAG, "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }

    /**
     * True when a pull from the start may begin: the list is empty or its first item shows whole.
     */
    static boolean isFirstItemVisible(AbsListView listView) {
        Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (0 < listView.getFirstVisiblePosition()) {
            return false;
        }
        View first = listView.getChildAt(0);
        return null == first || first.getTop() >= listView.getPaddingTop();
    }

    /**
     * True when a pull from the end may begin: the list is empty or its last item shows whole.
     */
    static boolean isLastItemVisible(AbsListView listView) {
        Adapter adapter = listView.getAdapter();
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return null == last || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
