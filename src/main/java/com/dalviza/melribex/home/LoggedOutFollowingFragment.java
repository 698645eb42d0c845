/*
 * Shows the Following feed to logged-out users as a layout with sign-in and sign-up buttons. Views
 * are bound in onCreateView and unbound in onDestroyView. The click streams are throttled and end
 * when the view is destroyed. Sign-in starts the registration delegate, and sign-up calls the
 * location relay. The options menu handles find friends and the inbox. The MainFragment overrides
 * report the Home tab with the sub location "Following".
 */
package com.dalviza.melribex.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.login.RegistrationDelegateActivity;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.util.Prefs;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class LoggedOutFollowingFragment extends MainFragment {

  @Bind(R.id.logged_out_following_sign_up) View signUp;
  @Bind(R.id.logged_out_following_sign_in) View signIn;

  /**
   * Takes no arguments, so the instance is the same as one made with the public constructor.
   */
  public static LoggedOutFollowingFragment newInstance() { return new LoggedOutFollowingFragment(); }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View fragmentRoot = inflater.inflate(R.layout.fragment_logged_out_following, container, false);

    // Must run before the click streams below, because they read the signIn and signUp fields it
    // fills.
    ButterKnife.bind(this, fragmentRoot);

    // Bound to the fragment's next DESTROY_VIEW event. Each onCreateView adds a new subscription,
    // which lasts until its view is destroyed. The lifecycle replays its last event, DESTROY_VIEW
    // when the view is made again, so that one is skipped.
    RxView
      .clicks(this.signIn)
      .throttleFirst(250, TimeUnit.MILLISECONDS)
      .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ignored -> {
        // Sign-in goes through the registration delegate with location MAIN. Sign-up goes through
        // the location relay tagged "Following Feed".
        RegistrationDelegateActivity.start(getActivity(), LoginLocationType.MAIN);
      });

    // throttleFirst passes the first click and drops any others within 250 ms. For example, taps
    // at 0, 100 and 300 ms trigger at 0 and 300.
    RxView
        .clicks(this.signUp)
        .throttleFirst(250, TimeUnit.MILLISECONDS)
        .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(ignored -> { locationRelay.call("Following Feed");});

    return fragmentRoot;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fields are nulled after super.onDestroyView. The DESTROY_VIEW event has already ended
    // that view's click subscriptions.
    ButterKnife.unbind(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts as true, and only the default branch replaces it. The find friends branch here checks
    // no login state and branches on Prefs alone.
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.menu_item_find_friends:
        if (Prefs.hasSeenSuggestedUsers()) {
          Activities.startFragmentActivity(this, FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Explore"));
        } else {
          Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
        }
        break;
      case R.id.menu_item_inbox:
        DirectMessageInboxActivity.start(getContext());
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }
  //////////////////////////////////////////////////////////////////////////////
  // Implementing MainFragment
  //////////////////////////////////////////////////////////////////////////////
  @Override
  public final Optional<String> getTab() {
    return Optional.of(Tab.Home.metricsName);
  }

  /**
   * Calls get() on getSubLocation. That method is final here and always returns a value, so get()
   * does not throw.
   */
  @Override
  public final Optional<String> getLocation() {
    // Home metrics name plus the sub location, e.g. "<Home name> - Following".
    return Optional.of(Tab.Home.metricsName + " - " + getSubLocation().get());
  }

  @Override
  public final Optional<String> getSubLocation() {
    return Optional.of("Following");
  }

  public final Optional<String> getSubtitle() {
    // This method carries no @Override, and it always returns an empty subtitle.
    return Optional.empty();
  }
}
