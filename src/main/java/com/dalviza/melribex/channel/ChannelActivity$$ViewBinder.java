/*
 * Copies the swipe container and feed views from a ChannelActivity's inflated layout into its
 * fields on bind, and sets both fields back to null on unbind; findRequiredView fails with the
 * given field description when an id is missing.
 */
package com.dalviza.melribex.channel;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.swipeContainer = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe, "field 'swipeContainer'"), R.id.swipe, "field 'swipeContainer'");
		target.feed = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.feed, "field 'feed'"), R.id.feed, "field 'feed'");
	}

	@Override
	public void unbind(T target) {
		target.swipeContainer = null;
		target.feed = null;
	}
}
