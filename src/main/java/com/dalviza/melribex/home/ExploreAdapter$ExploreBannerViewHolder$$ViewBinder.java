/*
 * Fills the banner holder's pager and dots fields from the views with those ids under source, and
 * clears them in unbind. findRequiredView fails when an id is absent, and castView fails when the
 * view has another type; the quoted field name goes into the error.
 */
package com.dalviza.melribex.home;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class ExploreAdapter$ExploreBannerViewHolder$$ViewBinder<T extends ExploreAdapter.ExploreBannerViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.pager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'pager'"), R.id.pager, "field 'pager'");
        target.dots = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.dots, "field 'dots'"), R.id.dots, "field 'dots'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        // Nulling the fields drops the holder's references to the view tree.
        target.pager = null;
        target.dots = null;
    }
}
