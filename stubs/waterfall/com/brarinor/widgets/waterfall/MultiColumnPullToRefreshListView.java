/*
 * Stand-in for the waterfall list library that the content pages use (outside code that no registry serves),
 * written from the app's calls alone: the adapter's rows in two columns that scroll together, rebuilt when
 * the adapter's data changes; a tap on a row reports its position and the adapter's id, a fling reports
 * scroll state 2.
 */
package com.brarinor.widgets.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brarinor.widgets.waterfall.internal.PLA_AbsListView;

public class MultiColumnPullToRefreshListView extends PLA_AbsListView {

    private final LinearLayout[] columns = new LinearLayout[2];
    private final GestureDetector flingDetector;
    private ListAdapter adapter;
    private OnScrollListener onScrollListener;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }
    };

    public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(MultiColumnPullToRefreshListView.this, 2);
                }
                return false;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        fillColumns();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /** Lays the adapter's rows out anew, one after the other in the left and the right column. */
    private void fillColumns() {
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout column = columns[position % columns.length];
            View view = adapter.getView(position, null, column);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(MultiColumnPullToRefreshListView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
            column.addView(view);
        }
    }
}
