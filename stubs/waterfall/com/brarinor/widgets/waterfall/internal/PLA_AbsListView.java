/*
 * Stand-in for the waterfall list library that the content pages use (outside code that no registry serves),
 * written from the app's calls alone: a list of a ListAdapter's rows, with its scroll listener.
 */
package com.brarinor.widgets.waterfall.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        /** scrollState 2 is a fling. */
        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
