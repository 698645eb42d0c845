/*
 * Hosts a React Native notifications screen, chosen by the "component" value "activity" that the
 * constructor passes as launch options. Native code keeps the action bar and options menu:
 * find-friends opens FollowFriendsActivity or SuggestedUsersActivity depending on Prefs, and inbox
 * opens the direct message inbox, with no login check. The host calls handleIntent to forward an
 * unhandled deep link and scrollToTop to ask the React side to scroll; both send events through
 * getReactNative().
 */
package com.dalviza.melribex.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.MainActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.reactnative.ReactFragment;
import com.dalviza.melribex.reactnative.ReactObjectMapper;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.Menus;

public class NotificationsFragment extends ReactFragment {

    // -----------------Lifecycle-----------------
    public NotificationsFragment() {
        // Doing this in the constructor ensures setArguments runs before the fragment is added;
        // the launch options sit nested under the "launchOptions" key.
        final Bundle launchOptions = new Bundle();
        launchOptions.putString("component", "activity");

        final Bundle arguments = new Bundle();
        arguments.putBundle("launchOptions", launchOptions);

        setArguments(arguments);
    }

    @Override
    public final boolean shouldTrack(final TrackingGlobals globals) {
        // Always false, whatever TrackingGlobals is passed, so this screen is not tracked.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so the bottom margin follows Styles.getBottomMargin for the
        // current context.
        setBottomMargin(Styles.getBottomMargin(getContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When getMainActivity() is null the action bar setup is skipped, but the menu items below
        // are still set.
        getOptionalActivity().ifPresent((Consumer<MainActivity>) activity -> {
            activity.configureActionBar(false, false);
            activity.getSupportActionBar().show();
            activity.setTitle(R.string.fg_string_notifications);
        });

        Menus.setMenuItemVisible(menu, R.id.menu_item_settings, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_search, false);
        Menus.setMenuItemVisible(menu, R.id.menu_item_find_friends, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_refresh, false);
        Menus.setMenuItemVisible(menu, R.id.menu_item_inbox, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_edit_profile, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_find_friends:
                // Whether Prefs.isFollowFriendsEnabled() is true picks FollowFriendsActivity over
                // SuggestedUsersActivity.
                if (Prefs.isFollowFriendsEnabled()) {
                    Activities.startFragmentActivity(this,
                            FollowFriendsActivity
                                    .newIntent(getActivity(), LoginLocationType.NOT_LOGIN,
                                            "Navigation Bar - Explore"));
                } else {
                    Activities.startActivity(getActivity(),
                            SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
                }

                return true;
            case R.id.menu_item_inbox:
                DirectMessageInboxActivity.start(getContext());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Acts only on an intent carrying the UNHANDLED_DEEP_LINK extra: its Uri is turned into a
     * string and sent as the "fg:unhandledDeepLink" event under the key "uri". A null intent or a
     * missing extra sends nothing, and the result is false in every case.
     */
    public final boolean handleIntent(final Intent intent) {
        Optional.ofNullable(intent)
                .filter((Predicate<Intent>) i -> i.hasExtra("UNHANDLED_DEEP_LINK"))
                .map((Function<Intent, Uri>) i -> (Uri) i.getParcelableExtra("UNHANDLED_DEEP_LINK"))
                .map((Function<Uri, String>) Uri::toString)
                .ifPresent((Consumer<String>) uri -> getReactNative().sendEvent("fg:unhandledDeepLink", ReactObjectMapper.toWritableMap("uri", uri)));

        return false;
    }

    @Override
    public final void setConfiguration(final Bundle configuration) {
        // No configuration options for this screen
    }

    @Override
    public final void applyToolbarConfiguration() {
        // No configuration for the toolbar
    }

    public final void scrollToTop() {
        // The event goes out with a null payload; the React side decides how to scroll.
        getReactNative().sendEvent("fg:scrollToTop", null);
    }

    @Override
    public final Optional<MainActivity> getOptionalActivity() {
        // Wraps a possibly null getMainActivity() result, so callers such as onPrepareOptionsMenu
        // can skip work when there is no activity.
        return Optional.ofNullable(getMainActivity());
    }
}
