package com.dalviza.melribex.view;

import android.support.v4.view.ViewPager;

/**
 * {@link android.support.v4.view.ViewPager.OnPageChangeListener} which ignores all events.
 */
public class AbstractOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * All three methods are final, so subclasses cannot override any of them.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
