/*
 * Stand-in for the waterfall list library that the content pages use (outside code that no registry serves),
 * written from the app's calls alone: the base of the two-column list, with its item click listener.
 */
package com.brarinor.widgets.waterfall.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
