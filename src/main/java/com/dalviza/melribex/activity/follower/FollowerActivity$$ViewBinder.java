/*
 * Fills the follower screen's list and swipe-refresh fields from the inflated layout when bound,
 * and nulls both again on unbind so the target no longer references those views. Each lookup
 * throws when the id is missing or the view has the wrong type, and the quoted field name goes
 * into that error text.
 */
package com.dalviza.melribex.activity.follower;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class FollowerActivity$$ViewBinder<T extends FollowerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_list_view, "field 'list'");
    target.list = finder.castView(view, R.id.notification_list_view, "field 'list'");
    view = finder.findRequiredView(source, R.id.swiperefresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swiperefresh, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.swipeRefreshLayout = null;
  }
}
