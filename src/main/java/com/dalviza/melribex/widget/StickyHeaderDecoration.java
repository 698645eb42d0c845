package com.dalviza.melribex.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Draws a section header of a fixed height above each row that starts a section, and keeps the
 * header of the section at the top of the list pinned while its rows scroll under it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Tells the decoration where the sections start and what their headers say.
     */
    public interface SectionCallback {
        boolean isSection(int position);

        /** The header text of the section holding the given row; null for none. */
        default CharSequence getSectionHeader(int position) {
            return null;
        }

        /** Called each time the header view has been measured and laid out. */
        default void onHeaderLayout(View header, int headerPosition) {
        }
    }

    private final int headerHeight;
    private final SectionCallback sectionCallback;
    private TextView headerView;

    public StickyHeaderDecoration(int headerHeight, SectionCallback sectionCallback) {
        this.headerHeight = headerHeight;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (headerView == null) {
            headerView = new TextView(parent.getContext());
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            final int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            headerView.setPadding(padding, 0, padding, 0);
            headerView.setBackgroundColor(Color.WHITE);
            headerView.setTextColor(Color.DKGRAY);
        }

        CharSequence previousHeader = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            final CharSequence title = sectionCallback.getSectionHeader(position);
            if (title == null) {
                continue;
            }
            // The first visible row draws its section's header pinned to the top; every later
            // row that starts a section draws its own header above it.
            if (previousHeader == null || sectionCallback.isSection(position)) {
                headerView.setText(title);
                layoutHeader(parent, position);
                drawHeader(c, child);
                previousHeader = title;
            }
        }
    }

    private void layoutHeader(ViewGroup parent, int position) {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY);
        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        sectionCallback.onHeaderLayout(headerView, position);
    }

    private void drawHeader(Canvas c, View child) {
        c.save();
        c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        headerView.draw(c);
        c.restore();
    }
}
