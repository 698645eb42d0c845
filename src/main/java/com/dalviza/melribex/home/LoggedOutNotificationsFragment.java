/*
 * Shows the notifications screen to a user who is not logged in, with sign-in and sign-up buttons
 * and an options menu. onCreateView inflates the layout, binds the buttons, then subscribes to
 * their click streams: sign-in starts registration, while sign-up pushes a location string into
 * the inherited locationRelay. The menu's find-friends and inbox items open screens for a
 * logged-in user and otherwise push their own location strings into the same relay.
 * onPrepareOptionsMenu sets up the host's action bar, title, visible items and status bar colour.
 */
package com.dalviza.melribex.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.login.RegistrationDelegateActivity;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.Menus;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class LoggedOutNotificationsFragment extends MainFragment {

    @Bind(R.id.logged_out_notification_sign_up)
    View signUp;
    @Bind(R.id.logged_out_notification_sign_in)
    View signIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the host never calls this fragment's onPrepareOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_logged_out_notifications, container, false);
        // Fills signIn and signUp from the inflated view; it must run before the RxView.clicks
        // calls below, which need both views set.
        ButterKnife.bind(this, view);

        // Both click chains are tied to the next DESTROY_VIEW lifecycle event; the replayed last
        // event, DESTROY_VIEW when the view is made again, is skipped. Sign-in opens registration
        // with the MAIN location type.
        RxView.clicks(signIn)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> RegistrationDelegateActivity.start(getActivity(), LoginLocationType.MAIN));

        // throttleFirst lets the first click through and drops any further click within 250 ms, so
        // a double tap fires once; sign-up opens no screen here but sends the location "Activity"
        // into locationRelay.
        RxView.clicks(signUp)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .compose(RxLifecycle.bindUntilEvent(lifecycle().skip(1), FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> locationRelay.call("Activity"));

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Re-applied each time the menu is prepared, so the host's action bar is shown with the
        // notifications title whenever this fragment's menu is set up.
        getMainActivity().configureActionBar(false, false);
        getMainActivity().getSupportActionBar().show();
        getMainActivity().setTitle(R.string.fg_string_notifications);
        // Settings, find-friends and inbox are shown; search, refresh and edit-profile are hidden.
        Menus.setMenuItemVisible(menu, R.id.menu_item_settings, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_search, false);
        Menus.setMenuItemVisible(menu, R.id.menu_item_find_friends, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_refresh, false);
        Menus.setMenuItemVisible(menu, R.id.menu_item_inbox, true);
        Menus.setMenuItemVisible(menu, R.id.menu_item_edit_profile, false);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and setStatusBarColor exist only from API 21
        // (Lollipop), so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Styles.getPrimaryDarkColor(getContext()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_find_friends:
                // A logged-in user goes to FollowFriendsActivity when
                // Prefs.isFollowFriendsEnabled() is true and to SuggestedUsersActivity otherwise;
                // a logged-out user instead sends "Add Friends" to locationRelay.
                if (AuthApi.isLoggedIn()) {
                    if (Prefs.isFollowFriendsEnabled()) {
                        Activities.startFragmentActivity(this,
                                FollowFriendsActivity
                                        .newIntent(getActivity(), LoginLocationType.NOT_LOGIN,
                                                "Navigation Bar - Explore"));
                    } else {
                        Activities.startActivity(getActivity(),
                                SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
                    }
                } else {
                    locationRelay.call("Add Friends");
                }
                // Returning true marks the item as handled here, so it is not passed on.
                return true;
            case R.id.menu_item_inbox:
                // Same split as find-friends: the inbox opens only for a logged-in user, otherwise
                // "Inbox" goes to locationRelay.
                if (AuthApi.isLoggedIn()) {
                    DirectMessageInboxActivity.start(getContext());
                } else {
                    locationRelay.call("Inbox");
                }
                return true;
            default:
                // Any other id, settings included, is left to MainFragment's handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
