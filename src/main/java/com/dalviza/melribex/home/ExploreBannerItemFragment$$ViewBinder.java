/*
 * Binds the fragment's poster field to the view with id poster, checked as a PosterAssetView, and
 * sets it back to null in unbind.
 */
package com.dalviza.melribex.home;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.PosterAssetView;

public class ExploreBannerItemFragment$$ViewBinder<T extends ExploreBannerItemFragment> implements ButterKnife.ViewBinder<T> {

    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.poster = (PosterAssetView) finder.castView((View) finder.findRequiredView(source, R.id.poster, "field 'poster'"), R.id.poster, "field 'poster'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        target.poster = null;
    }
}
