/*
 * Shows a horizontally scrolling row of text tabs built from a ViewPager adapter's page titles,
 * with a line under the current tab and dots on flagged tabs. setViewPager must be called once the
 * pager has an adapter: it registers the inner listener and builds the tabs. As pages move, the
 * listener records the current position and drag fraction, scrolls the strip to follow, and passes
 * each event on to the optional delegate. onDraw reads those two fields to place the line. Tapping
 * a tab asks the pager for that page.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager, with an indicator line under the selected tab
 * and an optional badge dot per tab. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    /**
     * Unselected tabs use white with alpha 0xB3 out of 0xFF, so they look dimmer than the selected
     * one.
     */
    private static final int TEXT_COLOR = 0xB3FFFFFF;
    private static final int INDICATOR_COLOR = Color.WHITE;
    private static final int BADGE_COLOR = 0xFFFF3B30;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Keyed by tab position, so any position never set reads as false; rebuilding the tabs does
     * not clear these flags.
     */
    private final SparseBooleanArray badges = new SparseBooleanArray();
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the tab the indicator starts from; while dragging, currentPositionOffset is the
     * fraction in [0, 1) moved towards the next tab.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int indicatorHeight;
    private final int badgeRadius;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip's width when the tabs are narrower, so its CENTER
        // gravity can centre them.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and without this the indicator and badges would
        // never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        final float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp; at density 2 the line is 6 px high and the tab side padding is 32
        // px.
        indicatorHeight = Math.round(3 * density);
        badgeRadius = Math.round(3 * density);
        tabPadding = Math.round(16 * density);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorPaint.setColor(INDICATOR_COLOR);
        badgePaint.setColor(BADGE_COLOR);
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set already.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The field is assigned before this check, so a failing call still leaves it pointing at
        // the pager.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        // Must come before building the tabs so that updateTabStyles highlights the pager's
        // current page.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Height in pixels of the line under the selected tab; 0 hides it.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setBadge(int position, boolean visible) {
        badges.put(position, visible);
        invalidate();
    }

    public boolean hasBadge(int position) {
        return badges.get(position, false);
    }

    private void notifyDataSetChanged() {
        // Clears the old tabs first so that a rebuild does not add a second set.
        tabsContainer.removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The lambda captures this tab's position, so each tab selects its own page.
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        tabsContainer.addView(tab, position,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            final TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the text colour changes here; the indicator line is drawn separately in onDraw.
            tab.setTextColor(i == currentPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    private void scrollToChild(int position, int offset) {
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab, shifted by offset: a tab at left 400 and width 100 in a 300-wide
            // strip scrolls to 400 − (300 − 100)/2 = 300. Max keeps the first tabs from giving a
            // negative scroll.
            scrollTo(Math.max(0, tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, getChildAt would return null below.
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        final int height = getHeight();

        if (indicatorHeight > 0) {
            final View currentTab = tabsContainer.getChildAt(currentPosition);
            float left = currentTab.getLeft();
            float right = currentTab.getRight();
            // Slides the line towards the next tab while a page is being dragged.
            if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
                final View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                // Linear blend of the two tabs' edges: at offset 0.25, with the current left at 0
                // and the next left at 120, left becomes 30.
                left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
                right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
            }
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            if (hasBadge(i)) {
                final View tab = tabsContainer.getChildAt(i);
                // The dot sits half the tab padding in from the tab's right edge and a third of
                // the strip's height down.
                canvas.drawCircle(tab.getRight() - tabPadding / 2f, height / 3f, badgeRadius, badgePaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            final View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls by the dragged share of the tab's width: a 0.5 offset on a 200 px tab
                // adds 100 px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, snaps the strip to the settled page without the drag
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Clears the drag fraction so the line sits entirely under the newly selected tab.
            currentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
