/*
 * Hosts the "explore" React Native component inside a native fragment and fits the Android toolbar
 * and options menu around it. The constructor puts the component name into the fragment arguments.
 * Deep links the native side left unhandled, and scroll-to-top requests, are passed to the React
 * side as events. onPrepareOptionsMenu sets up the action bar and which menu items show.
 * onOptionsItemSelected opens search, or handles find friends according to login state and whether
 * suggested users were already seen.
 */
package com.dalviza.melribex.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.reactnative.ReactFragment;
import com.dalviza.melribex.reactnative.ReactObjectMapper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.Menus;

public class ExploreFragment extends ReactFragment {

  /**
   * Arguments are set in the no-argument constructor, so every instance made through it carries
   * the component name "explore" nested in a "launchOptions" bundle.
   */
  public ExploreFragment() {
    Bundle module = new Bundle();
    module.putString("component", "explore");

    Bundle options = new Bundle();
    options.putBundle("launchOptions", module);
    setArguments(options);
  }

  @Override
  public final boolean shouldTrack(TrackingGlobals trackingGlobals) {
    // Returns false whatever tracking globals are passed.
    return false;
  }

  @Override
  public final void setConfiguration(Bundle configuration) {

  }

  @Override
  public final void applyToolbarConfiguration() {

  }

  /**
   * A null intent, or one without the UNHANDLED_DEEP_LINK extra, sends nothing. The extra is cast
   * to Uri, so a different parcelable there would throw. The method returns false even after it
   * forwards a link.
   */
  public final boolean handleDeepLink(Intent intent) {
    Optional<Intent> possibleIntent = Optional.ofNullable(intent);

    // A deep link the native side could not handle is passed on to the React component
    Optional<Uri> possibleUri = possibleIntent
      .filter(x -> x.hasExtra("UNHANDLED_DEEP_LINK"))
      .map(y -> (Object) y.getParcelableExtra("UNHANDLED_DEEP_LINK"))
        .map(Uri.class::cast);

    // The React side receives "fg:unhandledDeepLink" with a map holding the link string under
    // "uri".
    possibleUri.map(Uri::toString)
      .ifPresent(uriStr -> getReactNative().sendEvent("fg:unhandledDeepLink", ReactObjectMapper.toWritableMap("uri", uriStr)));

    return false;
  }

  public final void scrollToTop() {
    // The event carries no payload.
    getReactNative().sendEvent("fg:scrollToTop", null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the framework would not invoke onPrepareOptionsMenu or
    // onOptionsItemSelected for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The bottom margin is recomputed on every resume, not only once at creation.
    setBottomMargin(Styles.getBottomMargin(getContext()));
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // If no activity is available, the action bar setup is skipped, but the menu visibility below
    // is still applied.
    getOptionalActivity().ifPresent(toHomeActivity -> {
      toHomeActivity.configureActionBar(false, false);
      toHomeActivity.getSupportActionBar().show();
      toHomeActivity.setTitle(R.string.fg_string_discover);
    });

    // Settings, find friends and search are shown. Refresh and the profile-specific items are
    // hidden.
    Menus.setVisible(menu, R.id.menu_item_settings, true);
    Menus.setVisible(menu, R.id.menu_item_find_friends, true);
    Menus.setVisible(menu, R.id.menu_item_search, true);
    Menus.setVisible(menu, R.id.menu_item_refresh, false);
    Menus.setVisible(menu, R.id.menu_item_share_profile, false);
    Menus.setVisible(menu, R.id.menu_item_copy_profile_link, false);
    Menus.setVisible(menu, R.id.menu_item_edit_profile, false);


  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    if (item.getItemId() == R.id.menu_item_search) {
      SearchActivity.start(getActivity());
      handled = true;
    } else if (item.getItemId() == R.id.menu_item_find_friends) {
      // Logged-in users go to follow friends if they have already seen suggested users, and to
      // suggested users otherwise. Logged-out users go through the location relay tagged "Add
      // Friends". Both paths report the item as handled.
      if(AuthApi.isLoggedIn()) {
        if (Prefs.hasSeenSuggestedUsers()) {
          Activities.startFragmentActivity(this, FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Explore"));
        } else {
          Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
        }
      } else {
        locationRelay.call("Add Friends");
      }
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
