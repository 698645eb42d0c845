/*
 * Fills the activity's view pager and tab layout fields from the inflated views in bind and clears
 * both in unbind.
 */
package com.dalviza.melribex.activity.selectmusic;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SelectMusicActivity$$ViewBinder<T extends SelectMusicActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the quoted field name if view_pager is absent, and castView
        // checks the found view against ViewPager.
        target.viewPager = ((ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'"));
        target.tabLayout = ((TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'"));
    }

    @Override
    public void unbind(T target) {
        // Dropping the references lets the views be released once the activity no longer needs
        // them.
        target.viewPager = null;
        target.tabLayout = null;
    }
}
