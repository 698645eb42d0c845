/*
 * Butter Knife binder for DualFeedFragmentV2. bind looks up the tab strip, status bar spacer and
 * pager in the inflated view and assigns them to the fragment's fields, and unbind clears them
 * again.
 */
package com.dalviza.melribex.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;

// Generated code from Butter Knife. Do not modify!
public class DualFeedFragmentV2$$ViewBinder<T extends DualFeedFragmentV2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a renamed id surfaces at bind time.
    view = finder.findRequiredView(source, R.id.feedTabs, "field 'tabStrip'");
    target.tabStrip = finder.castView(view, R.id.feedTabs, "field 'tabStrip'");
    view = finder.findRequiredView(source, R.id.status_bar_spacer, "field 'statusBarSpacer'");
    target.statusBarSpacer = view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.tabStrip = null;
    target.statusBarSpacer = null;
    target.viewPager = null;
  }
}
