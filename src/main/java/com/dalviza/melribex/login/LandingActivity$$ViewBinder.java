/*
 * Binds the four LandingActivity view fields by resource id through a ButterKnife finder, and
 * clears them again on unbind. findRequiredView fails when an id is missing from the layout, and
 * the quoted field name labels that failure.
 */
package com.dalviza.melribex.login;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.player.VideoAssetView;

public class LandingActivity$$ViewBinder<T extends com.dalviza.melribex.login.LandingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.googlePlusSignInButton = (View) finder.findRequiredView(source, R.id.google_login_account, "field 'googlePlusSignInButton'");
    target.signInButton = (View) finder.findRequiredView(source, R.id.sign_in, "field 'signIn'");
    target.container = (View) finder.findRequiredView(source, R.id.container, "field 'container'");
    // The video view also goes through castView, which checks that it is a VideoAssetView and not
    // a plain View.
    target.landingVideo = (VideoAssetView) finder.castView((View) finder.findRequiredView(source, R.id.landing_video, "field 'landingVideo'"), R.id.landing_video, "field 'landingVideo'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the activity from holding the views after unbind.
    target.googlePlusSignInButton = null;
    target.signInButton = null;
    target.container = null;
    target.landingVideo = null;
  }
}
