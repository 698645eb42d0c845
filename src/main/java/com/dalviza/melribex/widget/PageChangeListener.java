package com.dalviza.melribex.widget;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tab views of a {@link TabViewPager} in step when the user swipes to another page.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final TabViewPager pager;

    PageChangeListener(TabViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        pager.selectTabAt(position);
    }
}
