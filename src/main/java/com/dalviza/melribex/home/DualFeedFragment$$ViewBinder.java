/*
 * Binds the tab strip, view pager and status bar spacer of DualFeedFragment by their layout ids
 * through the ButterKnife finder, failing with the field's description when a required view is
 * absent.
 */
package com.dalviza.melribex.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;

public class DualFeedFragment$$ViewBinder<T extends DualFeedFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tabStrip = (PagerSlidingTabStrip) finder.castView((View) finder.findRequiredView(source, R.id.feedTabs, "field 'tabStrip'"), R.id.feedTabs, "field 'tabStrip'");
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
        target.statusBarSpacer = (View) finder.findRequiredView(source, R.id.status_bar_spacer, "field 'statusBarSpacer'");
    }

    @Override
    public void unbind(T target) {
        target.tabStrip = null;
        target.viewPager = null;
        target.statusBarSpacer = null;
    }
}
