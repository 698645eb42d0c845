package com.dalviza.melribex.activity.selectmusic;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class SelectMusicActivity$$ViewBinder<T extends SelectMusicActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder paramFinder, T paramT, Object paramObject) {
        paramT.viewPager = ((ViewPager) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'"));
        paramT.tabLayout = ((TabLayout) paramFinder.castView((View) paramFinder.findRequiredView(paramObject, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'"));
    }

    @Override
    public void unbind(T paramT) {
        // Clears the view references so the activity no longer holds them.
        paramT.viewPager = null;
        paramT.tabLayout = null;
    }
}
