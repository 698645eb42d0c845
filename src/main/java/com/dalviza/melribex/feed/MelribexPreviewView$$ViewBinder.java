/*
 * Connects the ten view fields of MelribexPreviewView to views in its inflated layout, and later
 * disconnects them. bind looks up each id through the ButterKnife finder and casts the result
 * wherever the field has a narrower type than View. unbind sets every field back to null, so the
 * target keeps no views after it.
 */
package com.dalviza.melribex.feed;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class MelribexPreviewView$$ViewBinder<T extends MelribexPreviewView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing instead of returning null, so after bind every
    // field is non-null. The quoted description names the field in that failure.
    view = finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'");
    target.coverImage = finder.castView(view, R.id.cover_image, "field 'coverImage'");
    view = finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
    // bottomGradient and officialText are declared as plain View, so the found view is assigned
    // without castView.
    target.bottomGradient = view;
    view = finder.findRequiredView(source, R.id.melribex_title, "field 'melribexTitle'");
    target.melribexTitle = finder.castView(view, R.id.melribex_title, "field 'melribexTitle'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    // The user_verified_badge id fills the field named featuredUserBadge; the description string
    // names the field, not the id.
    view = finder.findRequiredView(source, R.id.user_verified_badge, "field 'featuredUserBadge'");
    target.featuredUserBadge = finder.castView(view, R.id.user_verified_badge, "field 'featuredUserBadge'");
    view = finder.findRequiredView(source, R.id.featured_badge, "field 'featuredBadge'");
    target.featuredBadge = finder.castView(view, R.id.featured_badge, "field 'featuredBadge'");
    view = finder.findRequiredView(source, R.id.featured_title, "field 'featuredTitle'");
    target.featuredTitle = finder.castView(view, R.id.featured_title, "field 'featuredTitle'");
    view = finder.findRequiredView(source, R.id.offical_text, "field 'officialText'");
    target.officialText = view;
    view = finder.findRequiredView(source, R.id.medal_icon, "field 'medalIcon'");
    target.medalIcon = finder.castView(view, R.id.medal_icon, "field 'medalIcon'");
  }

  /**
   * Clears the same ten fields that bind set.
   */
  @Override public void unbind(T target) {
    target.coverImage = null;
    target.bottomGradient = null;
    target.melribexTitle = null;
    target.userAvatar = null;
    target.userName = null;
    target.featuredUserBadge = null;
    target.featuredBadge = null;
    target.featuredTitle = null;
    target.officialText = null;
    target.medalIcon = null;
  }
}
