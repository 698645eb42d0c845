/*
 * Wires the views of a UserProfileHeaderView to its fields and click handlers. bind looks up each
 * view by ID in the given source through the finder. Where the field is narrower than View, it
 * casts the view to the field's type. It stores each view on the target, and for five views it
 * attaches a click listener that calls the matching target method. unbind only sets the same
 * fields back to null, so the listeners attached in bind stay on the views. bind must run after
 * the target's layout has been inflated, because every lookup is required.
 */
package com.dalviza.melribex.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalviza.melribex.R;

/**
 * Sits in the same package as UserProfileHeaderView, so it can write that class's package-private
 * fields and call its protected click methods directly.
 */
public class UserProfileHeaderView$$ViewBinder<T extends UserProfileHeaderView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the ID is absent from source, and castView throws if the
   * view is not of the field's type; the quoted description names the field and method in that
   * error. Lookups run in order, so a failure partway leaves the earlier fields assigned and the
   * later ones unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onAvatarClicked'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, which keeps a fast double tap from calling onAvatarClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onAvatarClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_verified_badge, "field 'userVerifiedBadge'");
    // userVerifiedBadge is declared as a plain View, so it is stored without a cast; bioContainer,
    // followingContainer, followersContainer and buttonContainer are handled the same way.
    target.userVerifiedBadge = view;
    view = finder.findRequiredView(source, R.id.video_views, "field 'videoViews'");
    target.videoViews = finder.castView(view, R.id.video_views, "field 'videoViews'");
    view = finder.findRequiredView(source, R.id.following, "field 'following'");
    target.following = finder.castView(view, R.id.following, "field 'following'");
    view = finder.findRequiredView(source, R.id.followers, "field 'followers'");
    target.followers = finder.castView(view, R.id.followers, "field 'followers'");
    view = finder.findRequiredView(source, R.id.bio, "field 'bio'");
    target.bio = finder.castView(view, R.id.bio, "field 'bio'");
    view = finder.findRequiredView(source, R.id.url, "field 'url' and method 'onUrlClicked'");
    target.url = finder.castView(view, R.id.url, "field 'url'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onUrlClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.bioContainer, "field 'bioContainer'");
    target.bioContainer = view;
    view = finder.findRequiredView(source, R.id.tab_bar, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_bar, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.editProfileButton, "field 'editProfileButton' and method 'onEditProfileClicked'");
    target.editProfileButton = finder.castView(view, R.id.editProfileButton, "field 'editProfileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onEditProfileClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.followButton, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.followButton, "field 'followButton'");
    // The click handler goes on followingContainer, not on the following TextView bound above;
    // followersContainer below works the same way.
    view = finder.findRequiredView(source, R.id.followingContainer, "field 'followingContainer' and method 'onFollowingClicked'");
    target.followingContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onFollowingClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.followersContainer, "field 'followersContainer' and method 'onFollowersClicked'");
    target.followersContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onFollowersClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonContainer, "field 'buttonContainer'");
    target.buttonContainer = view;
    view = finder.findRequiredView(source, R.id.tab_flips_text, "field 'flipsTabText'");
    target.flipsTabText = finder.castView(view, R.id.tab_flips_text, "field 'flipsTabText'");
    view = finder.findRequiredView(source, R.id.tab_hidden_text, "field 'hiddenTabText'");
    target.hiddenTabText = finder.castView(view, R.id.tab_hidden_text, "field 'hiddenTabText'");
    view = finder.findRequiredView(source, R.id.tab_liked_text, "field 'likedTabText'");
    target.likedTabText = finder.castView(view, R.id.tab_liked_text, "field 'likedTabText'");
    view = finder.findRequiredView(source, R.id.tab_flips, "field 'flipsTab'");
    target.flipsTab = finder.castView(view, R.id.tab_flips, "field 'flipsTab'");
    view = finder.findRequiredView(source, R.id.tab_hidden, "field 'hiddenTab'");
    target.hiddenTab = finder.castView(view, R.id.tab_hidden, "field 'hiddenTab'");
    view = finder.findRequiredView(source, R.id.tab_liked, "field 'likedTab'");
    target.likedTab = finder.castView(view, R.id.tab_liked, "field 'likedTab'");
    view = finder.findRequiredView(source, R.id.user_real_name, "field 'realName'");
    target.realName = finder.castView(view, R.id.user_real_name, "field 'realName'");
    view = finder.findRequiredView(source, R.id.request_follow_view, "field 'requestFollowView'");
    target.requestFollowView = finder.castView(view, R.id.request_follow_view, "field 'requestFollowView'");
  }

  /**
   * Clears every field that bind sets and performs no lookups, so it is harmless even if bind
   * stopped partway. It does not remove the click listeners set in bind.
   */
  @Override public void unbind(T target) {
    target.avatar = null;
    target.userName = null;
    target.userVerifiedBadge = null;
    target.videoViews = null;
    target.following = null;
    target.followers = null;
    target.bio = null;
    target.url = null;
    target.bioContainer = null;
    target.tabLayout = null;
    target.editProfileButton = null;
    target.followButton = null;
    target.followingContainer = null;
    target.followersContainer = null;
    target.buttonContainer = null;
    target.flipsTabText = null;
    target.hiddenTabText = null;
    target.likedTabText = null;
    target.flipsTab = null;
    target.hiddenTab = null;
    target.likedTab = null;
    target.realName = null;
    target.requestFollowView = null;
  }
}
