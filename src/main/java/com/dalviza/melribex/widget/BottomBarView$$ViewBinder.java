/*
 * Connects the bottom bar's child views to the fields of a BottomBarView. bind looks up each view
 * by its layout id and stores it in the matching field; unbind later sets every one of those
 * fields back to null. BottomBarView's init runs the binding through ButterKnife.bind right after
 * it inflates its layout, so each id must already be present in the view tree at that point.
 */
package com.dalviza.melribex.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;

public class BottomBarView$$ViewBinder<T extends BottomBarView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, with the quoted field description in its message, when an id is
   * missing. castView casts the found view to the field's declared type, such as BottomBarToolView
   * or FrameLayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottombar_home, "field 'homeTab'");
    target.homeTab = finder.castView(view, R.id.bottombar_home, "field 'homeTab'");
    view = finder.findRequiredView(source, R.id.bottombar_explore, "field 'exploreTab'");
    target.exploreTab = finder.castView(view, R.id.bottombar_explore, "field 'exploreTab'");
    view = finder.findRequiredView(source, R.id.bottombar_notifications, "field 'notificationsTab'");
    target.notificationsTab = finder.castView(view, R.id.bottombar_notifications, "field 'notificationsTab'");
    view = finder.findRequiredView(source, R.id.bottombar_profile, "field 'profileTab'");
    // Fields declared as plain View take the found view directly, without a cast.
    target.profileTab = view;
    view = finder.findRequiredView(source, R.id.bottombar_plus, "field 'plusButton'");
    target.plusButton = finder.castView(view, R.id.bottombar_plus, "field 'plusButton'");
    view = finder.findRequiredView(source, R.id.bottombar_plus_inner, "field 'plusButtonInner'");
    target.plusButtonInner = view;
    view = finder.findRequiredView(source, R.id.useravatar_view, "field 'userAvatarView'");
    target.userAvatarView = finder.castView(view, R.id.useravatar_view, "field 'userAvatarView'");
    view = finder.findRequiredView(source, R.id.default_avatar_view, "field 'defaultAvatarView'");
    target.defaultAvatarView = view;
    view = finder.findRequiredView(source, R.id.bottombar_profile_text, "field 'profileText'");
    target.profileText = view;
  }

  /**
   * Clears all nine bound fields so the target no longer holds references to its child views.
   */
  @Override public void unbind(T target) {
    target.homeTab = null;
    target.exploreTab = null;
    target.notificationsTab = null;
    target.profileTab = null;
    target.plusButton = null;
    target.plusButtonInner = null;
    target.userAvatarView = null;
    target.defaultAvatarView = null;
    target.profileText = null;
  }
}
