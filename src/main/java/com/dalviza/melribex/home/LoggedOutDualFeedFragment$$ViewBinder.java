/*
 * Wires the fragment's views to its fields. bind looks up each required view in source by id and
 * stores it in the target's package-private fields, casting the tab strip and the pager to their
 * declared types. unbind clears the same seven fields, so the fragment no longer holds references
 * into a destroyed view hierarchy.
 */
package com.dalviza.melribex.home;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.PagerSlidingTabStrip;

public class LoggedOutDualFeedFragment$$ViewBinder<T extends LoggedOutDualFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the id is absent; the quoted text only labels the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.feedTabs, "field 'tabStrip'");
    target.tabStrip = finder.castView(view, R.id.feedTabs, "field 'tabStrip'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.status_bar_spacer, "field 'statusBarSpacer'");
    // Plain View fields take the found view directly, so no cast is needed.
    target.statusBarSpacer = view;
    view = finder.findRequiredView(source, R.id.btn_search, "field 'searchBtn'");
    target.searchButton = view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'loginBtn'");
    target.loginButton = view;
    view = finder.findRequiredView(source, R.id.btn_setting, "field 'settingBtn'");
    target.settingButton = view;
    view = finder.findRequiredView(source, R.id.btn_create_video, "field 'createVideoBtn'");
    target.createVideoButton = view;
  }

  @Override public void unbind(T target) {
    target.tabStrip = null;
    target.viewPager = null;
    target.statusBarSpacer = null;
    target.searchButton = null;
    target.loginButton = null;
    target.settingButton = null;
    target.createVideoButton = null;
  }
}
