/*
 * Wires the landing screen's layout views into a LandingActivity and clears them again. bind first
 * lets the parent binder fill the inherited fields. It then looks up each view by id, casts it to
 * the field's type and stores it, and attaches debounced click listeners to the create-account and
 * sign-in views. unbind nulls the same six fields after the parent's unbind.
 */
package com.dalviza.melribex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.player.VideoAssetView;

public class LandingActivity$$ViewBinder<T extends LandingActivity> extends BaseLoginActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each of these ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.landing_video, "field 'landingVideo'");
    target.landingVideo = finder.<VideoAssetView>castView(view, R.id.landing_video, "field 'landingVideo'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.<ViewGroup>castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.create_account, "field 'createAccount' and method 'onCreateAccountClicked'");
    target.createAccount = finder.<Button>castView(view, R.id.create_account, "field 'createAccount'");
    // The listener goes on the view that was just looked up. DebouncingOnClickListener drops
    // repeat clicks that arrive in quick succession, so a rapid double tap does not run
    // onCreateAccountClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onCreateAccountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.fb_login_account, "field 'loginWithFB'");
    target.loginWithFB = finder.<TextView>castView(view, R.id.fb_login_account, "field 'loginWithFB'");
    view = finder.findRequiredView(source, R.id.google_login_account, "field 'loginWithGoogle'");
    target.loginWithGoogle = finder.<TextView>castView(view, R.id.google_login_account, "field 'loginWithGoogle'");
    view = finder.findRequiredView(source, R.id.sign_in, "field 'signIn' and method 'onHaveAccountClicked'");
    target.signIn = finder.<TextView>castView(view, R.id.sign_in, "field 'signIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onHaveAccountClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.landingVideo = null;
    target.container = null;
    target.createAccount = null;
    target.loginWithFB = null;
    target.loginWithGoogle = null;
    target.signIn = null;
  }
}
