/*
 * Runs a find-friends screen that shows a Facebook connect prompt when no token is stored and
 * swaps in a FindFacebookFriendsFragment once a token exists. onCreate reads the network type and
 * login location from saved state or the intent, and onResume chooses between the prompt and the
 * list and wires up the login paths. showFindFriends does the swap itself. The fragment reports
 * back through the FindFriendsListener callbacks, which update the friend count and the skip/done
 * menu or close the screen. handleDone reads the fragment's follow states and asks its controller
 * to follow the chosen users.
 */
package com.dalviza.melribex.activity.followFriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.user.UserListItemView;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.user.UserFBSoftPromptSeenEvent;
import com.dalviza.melribex.metrics.events.user.UserFindFriendsDisplayedEvent;
import com.dalviza.melribex.metrics.events.user.UserFindFriendsSocialConnect;
import com.dalviza.melribex.metrics.events.user.UserFindFriendsStartedEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.Menus;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FollowFriendsActivity
        extends RxBaseActivity
        implements FindFacebookFriendsFragment.FindFriendsListener
{

    /**
     * Intent extra key for the click source; getClickSource reads it back and falls back to
     * "Unknown" when it is missing.
     */
    private static final String clickSourceKey = ActivityConstants.extraName("EXTRA_CLICK_SOURCE");
    /**
     * Set by onFriendsLoaded; a positive count switches the menu from skip to done.
     */
    int friendCount;
    List<User> friends = new ArrayList<>();
    List<User> selectedFriends = new ArrayList<>();
    /**
     * Appended to on each Facebook connect and each finished address-book upload; no entry is ever
     * removed.
     */
    List<String> connectedNetworks = new ArrayList<>();
    FacebookApi facebookApi;
    private ViewGroup connectView;
    private FrameLayout fragmentContainer;
    private int networkType;
    /**
     * When false, handleDone just finishes instead of following; starts true and onFollowSelected
     * sets it true again.
     */
    private boolean fragmentReady = true;
    /**
     * Chooses between the skip and done menu items; it starts true only when no Facebook token was
     * stored at creation, and it turns false once any friends load.
     */
    private boolean showSkip = false;
    private LoginLocationType loginLocation = LoginLocationType.NOT_LOGIN;

    public static Intent newIntent(Context context, LoginLocationType loginLocation, String clickSource) {
        final Intent intent = new Intent(context, FollowFriendsActivity.class);
        intent.putExtra(clickSourceKey, clickSource);
        intent.putExtra(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, loginLocation);
        // Network 0 is the only value for which onResume can show the Facebook prompt.
        intent.putExtra("EXTRA_NETWORK", 0);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list fragment's refresh events check or request this same permission again later
        // with request code 99.
        permissionHelper.checkPermissions(new String[] {"android.permission.READ_CONTACTS"});

        showSkip = !Prefs.hasFbAccessToken();

        facebookApi = new FacebookApi();

        setContentView(R.layout.activity_follow_friends);
        ButterKnife.bind(this);

        connectView = (ViewGroup) findViewById(R.id.follow_friends_connect);
        fragmentContainer = (FrameLayout) findViewById(R.id.container);

        configureActionBar(false, false);
        setTitle(R.string.fg_string_find_friends);

        // onSaveInstanceState writes the same two keys, so the network type and login location are
        // read back here after recreation.
        Bundle extras = Bundles.getActivityExtras(this, savedInstanceState);
        networkType = extras.getInt("EXTRA_NETWORK");
        loginLocation = (LoginLocationType) extras.getSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE);
    }

    public void onResume() {
        super.onResume();

        // The prompt needs network 0, no stored token and a still-visible connect view. In every
        // other case the list is shown at once, unless it is already shown, and Facebook counts
        // as connected.
        if (networkType == 0 && !Prefs.hasFbAccessToken() && connectView.getVisibility() == View.VISIBLE) {
            // Sent on every resume while the prompt is up, so leaving the screen and returning
            // counts again.
            new UserFBSoftPromptSeenEvent().sendEvent();

            final View findFriendsButton = findViewById(R.id.findFriendsButton);
            // Passing false shows the connect view and keeps the container clickable, so taps
            // anywhere on it act like the button.
            showFindFriends(false);

            // Any later non-null login token replaces the prompt with the list. The subscription
            // ends on PAUSE and is made again on the next resume while the prompt shows.
            facebookApi.createLoginObservable()
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(accessToken -> accessToken != null)
                    .subscribe(accessToken -> showFindFriends(true));

            // Shared by the button and the whole container: if the SDK already holds a token it is
            // stored and the list shown, otherwise a read-permission login starts and its result
            // comes back through onActivityResult.
            final View.OnClickListener findFriendsListener = v -> {
                if (FacebookApi.currentAccessToken().isPresent()) {
                    connectedNetworks.add("Facebook");
                    final UserFindFriendsSocialConnect networkEvent = new UserFindFriendsSocialConnect();
                    networkEvent.network = "Facebook";
                    networkEvent.sendEvent();
                    Prefs.setFbAccessToken(FacebookApi.currentAccessToken().get().getToken());
                    showFindFriends(true);
                }
                else {
                    // Kept until DESTROY, not PAUSE, so a login result that arrives after this
                    // screen was paused still reaches the subscriber.
                    facebookApi.loginWithReadPermissions(this)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(errorLoggingTransformer())
                            .subscribe(event -> {
                                // A login that did not succeed leaves the prompt in place.
                                if (event.isLoggedIn()) {
                                    Prefs.setFbAccessToken(event.loginResult.getAccessToken().getToken());
                                    showFindFriends(true);
                                }
                            });

                }
            };
            fragmentContainer.setClickable(true);
            fragmentContainer.setOnClickListener(findFriendsListener);
            findFriendsButton.setOnClickListener(findFriendsListener);
        }
        else if (connectView.getVisibility() == View.VISIBLE
                || getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            connectedNetworks.add("Facebook");
            showFindFriends(true);
        }

        // Both events are sent on every resume, not only the first.
        final UserFindFriendsStartedEvent findFriendsStartedEvent = new UserFindFriendsStartedEvent();
        findFriendsStartedEvent.prompt = getClickSource();
        findFriendsStartedEvent.sendEvent();

        final UserFindFriendsDisplayedEvent displayed = new UserFindFriendsDisplayedEvent();
        final String clickSource = getClickSource();
        displayed.params.put("Find Friends Prompt", clickSource);
        // Sent as this fixed value, whatever connectedNetworks holds.
        displayed.params.put("Existing Networks Connects", "Address Book");
        displayed.sendEvent();
    }

    private String getClickSource() {
        return getIntent() != null && getIntent().hasExtra(clickSourceKey) ? getIntent().getStringExtra(clickSourceKey) : "Unknown";
    }

    public void onBackPressed() {
        // Only screens opened from a login flow report RESULT_OK; otherwise the default result of
        // RESULT_CANCELED stands.
        if (loginLocation != LoginLocationType.NOT_LOGIN) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Exactly one of skip and done is visible at a time.
        Menus.setItemVisible(menu, R.id.menu_item_skip, showSkip);
        Menus.setItemVisible(menu, R.id.menu_item_done, !showSkip);

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, loginLocation);
        outState.putInt("EXTRA_NETWORK", networkType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean handleDone() {
        if (fragmentReady) {
            // Needs the list fragment to be in the container, since its follow states and
            // controller are read directly.
            FindFacebookFriendsFragment fragment = (FindFacebookFriendsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            final List<String> usersToFollow = new ArrayList<>();
            // Example: states {a → any state other than NONE, b → NONE} give [a], which goes to
            // the controller; when every state is NONE the network is skipped and the fragment's
            // listener gets an empty list at once.
            for (String userId : fragment.followStates.keySet()) {
                if (!fragment.followStates.get(userId).equals(UserListItemView.FollowState.NONE)) {
                    usersToFollow.add(userId);
                }
            }
            if (!usersToFollow.isEmpty()) {
                fragment.followFriendsController.followUsers(usersToFollow);
            }
            else {
                fragment.listener.onFollowAllFinished(new ArrayList<>());
            }
        }
        else {
            finish();
        }
        return false;
    }

    @Override
    public final boolean handleSkip() {
        // Skip drops the prompt and shows the list without a Facebook token being stored.
        showFindFriends(true);
        return false;
    }

    private void showFindFriends(boolean show) {
        // A new fragment is built on each call; requestMode tells it whether the screen came from
        // a login flow.
        final FindFacebookFriendsFragment fragment = FindFacebookFriendsFragment.newInstance();
        fragment.requestMode = this.loginLocation != LoginLocationType.NOT_LOGIN;
        if (show) {
            connectView.setVisibility(View.GONE);
            fragmentContainer.setClickable(false);

            // throttleFirst passes one refresh and drops the rest for 250 ms: events at 0, 100 and
            // 300 ms trigger checks at 0 and 300; the subscription ends with the activity, not the
            // fragment.
            fragment.refreshRelay.throttleFirst(250, TimeUnit.MILLISECONDS)
                    .compose(this.<Object>bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> {
                        permissionHelper.checkOrRequest(99, "android.permission.READ_CONTACTS");
                    });

            // replace discards whatever fragment the container already holds.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
        else {
            connectView.setVisibility(View.VISIBLE);
            fragmentContainer.setClickable(true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook wrapper so a login started from the click listener can
        // complete.
        facebookApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onFriendsLoaded(List<User> friends) {
        // Stores the count and list; only a positive count hides skip and rebuilds the menu.
        this.friendCount = friends.size();
        this.friends = friends;
        if (this.friendCount > 0) {
            showSkip = false;
            invalidateOptionsMenu();
        }
    }

    @Override
    public final void onRetryRequested() {
        finish();
    }

    @Override
    public final void onFollowAllFinished(List<User> followedFriends) {
        // Keeps the followed list, then closes the screen.
        this.selectedFriends = followedFriends;
        followedFriends.size();
        followedFriends.size();
        finish();
    }

    @Override
    public final void onFollowSelected() {
        // Re-enables the follow path in handleDone.
        fragmentReady = true;
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    @Override
    public final void onUploadFinished() {
        // A finished upload only records the network, while an upload error closes the screen.
        connectedNetworks.add("AddressBook");
    }

    @Override
    public final void onUploadError() {
        finish();
    }
}
