/*
 * Horizontal RecyclerView that sets up its own LinearLayoutManager and ToolStripAdapter; the
 * adapter's actions list starts empty.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ToolStripView extends RecyclerView {
    LayoutManager layoutManager;
    ToolStripAdapter adapter;

    public ToolStripView(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        // The adapter keeps this layout manager and reads its width to size the buttons.
        adapter = new ToolStripAdapter(context, layoutManager);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
