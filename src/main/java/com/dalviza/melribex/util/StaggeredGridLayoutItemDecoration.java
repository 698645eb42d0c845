/*
 * Sets the spacing around each item of a staggered grid according to its span column: the outer
 * edges of the first and last columns get no margin, every gap between neighbouring columns adds
 * up to the same width, and each item gets space below it. All of these sizes come from one offset
 * computed from spacing and spanCount.
 */
package com.dalviza.melribex.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 1;
    private int spanCount = 3;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int pos = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // With spacing 1 and spanCount 3, 1*2/6 rounds to 0 and Math.max raises it to 1, so
        // offsetPx is 1.
        int offsetPx = Math.max(1, (int) Math.round(1d * spacing * (spanCount - 1) / (spanCount + 3)));

        // With offsetPx 1: column 0 gets 0 left and 2 right, middle columns get 1 and 1, and the
        // last column gets 2 and 0, so each gap between two columns totals 2.
        if ( pos == 0 ) {
            outRect.left = 0;
            outRect.right = 2 * offsetPx;
        }
        else {
            if (pos < spanCount - 1) {
                outRect.left = offsetPx;
                outRect.right = offsetPx;
            }
            else {
                outRect.left = 2 * offsetPx;
                outRect.right = 0;
            }
        }
        outRect.bottom = 3 * offsetPx;
        outRect.top = 0;
    }

}
