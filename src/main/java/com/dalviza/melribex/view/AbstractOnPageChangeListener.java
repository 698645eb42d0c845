package com.dalviza.melribex.view;

import android.support.v4.view.ViewPager;

/**
 * {@link android.support.v4.view.ViewPager.OnPageChangeListener} which ignores all events.
 */
public class AbstractOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * All three methods are empty, so subclasses override only the events they need.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
