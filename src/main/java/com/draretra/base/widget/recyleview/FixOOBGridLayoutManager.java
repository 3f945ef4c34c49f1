/*
 * A grid layout manager that behaves like GridLayoutManager except that any Exception thrown while
 * laying out RecyclerView children is caught and its stack trace printed, so it never propagates
 * out of the layout pass.
 */
package com.draretra.base.widget.recyleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FixOOBGridLayoutManager extends GridLayoutManager {

    public FixOOBGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixOOBGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public FixOOBGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass layout throws partway through, the pass simply stops there and
        // RecyclerView receives no exception; Errors are not caught and still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
