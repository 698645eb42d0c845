/*
 * Binds the two view fields of MelribexSaveToDeviceActivity by id: bind finds each required view
 * in source and casts it to the field's type, and unbind sets both to null.
 */
package com.dalviza.melribex.feed;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.view.PosterAssetView;

public class MelribexSaveToDeviceActivity$$ViewBinder<T extends MelribexSaveToDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is what ButterKnife reports if the id is missing or the cast fails.
    view = finder.findRequiredView(source, R.id.poster, "field 'poster'");
    target.poster = finder.<PosterAssetView>castView(view, R.id.poster, "field 'poster'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.<FrameLayout>castView(view, R.id.root_layout, "field 'rootLayout'");
  }

  @Override public void unbind(T target) {
    target.poster = null;
    target.rootLayout = null;
  }
}
