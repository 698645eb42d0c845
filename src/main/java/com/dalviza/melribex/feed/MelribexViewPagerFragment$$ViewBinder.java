/*
 * ButterKnife binder that looks up the pager view by id and assigns it to the fragment's field on
 * bind. On unbind it sets the field to null, so the fragment holds no pager reference afterwards.
 */
package com.dalviza.melribex.feed;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MelribexViewPagerFragment$$ViewBinder<T extends MelribexViewPagerFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView makes binding fail when the layout lacks R.id.melribex_view_pager.
        target.melribexViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.melribex_view_pager, "field 'melribexViewPager'"), R.id.melribex_view_pager, "field 'melribexViewPager'");
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the view itself is left as it is.
        target.melribexViewPager = null;
    }
}
