/*
 * Shows one user's profile as a list whose header is a ProfileView and whose rows are that user's
 * public posts, loaded a page at a time. onCreate fetches the user by id or by username; showUser
 * stores it, and reloadFlipagrams asks UserProfileController for the first page. Results come back
 * as UserProfileController.LoadingFlipagrams* events, and the handlers match them to the user id
 * before filling the adapter and the paging fields. Those handlers are registered on the bus only
 * between onResume and onPause. updateEmptyState derives the empty-row text and the refresh
 * spinner from user, isMyProfile, isPrivate, hasMorePages and the controller's loading flag.
 */
package com.dalviza.melribex.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.activity.melribex.HiddenMelribexActivity;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.client.command.BlockUserCommand;
import com.dalviza.melribex.client.command.GetUserByUsernameCommand;
import com.dalviza.melribex.client.command.GetUserCommand;
import com.dalviza.melribex.client.command.UnBlockUserCommand;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.UnExpectedStatusCodeException;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.service.NetworkCacheService;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.AutoPlayer;
import com.dalviza.melribex.util.Events;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.OneTimeEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.detail.MelribexDetailView;
import com.dalviza.melribex.view.detail.MelribexDetailViewListenerAdapter;
import com.dalviza.melribex.view.profile.ProfileView;
import com.dalviza.melribex.view.profile.ProfileViewListenerAdapter;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * User profile page
 *
 */
public class UserProfileFragment extends RxBaseFragment {

    /**
     * Argument keys built with ActivityConstants.extraName. onCreate and onCreateView read them
     * from getArguments(), and the public getters below let callers use the same keys when they
     * build that Bundle.
     */
    private static final String userIdKey = ActivityConstants.extraName("FUSER_ID");
    private static final String usernameKey = ActivityConstants.extraName("FUSER_NAME");
    private static final String myProfileKey = ActivityConstants.extraName("FMY_PROFILE");
    private static final String fromArtistPageKey = ActivityConstants.extraName("FROM_ARTIST_PAGE");
    /**
     * Both are taken once, at construction. eventBus is registered in onResume and unregistered in
     * onPause.
     */
    private EventBus eventBus = MelribexApplication.getInstance().eventBus;
    private HttpClient httpClient = HttpClient.getInstance();

    private ProfileView profileView;
    private MelribexDetailViewListenerAdapter melribexDetailListener;
    private ProfileViewListenerAdapter profileListener;
    private ObjectAdapter<Melribex> melribexAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView emptyView;
    private View hiddenFlipagramsView;
    /**
     * pageCursor is passed to the controller for the next page, and hasMorePages gates that
     * request in getView. onCreateView resets them to null and true, and each matching
     * LoadingFlipagramsFinished event overwrites both.
     */
    private String pageCursor;
    private boolean hasMorePages;
    private boolean isMyProfile;
    /**
     * Set only by the LoadingFlipagramsBlockedPrivateUser handler; nothing in this class sets it
     * back to false.
     */
    private boolean isPrivate = false;
    /**
     * The profile being shown. It is null before the fetch returns, and on one's own profile after
     * logout. It is written by showUser and the follow/unfollow callbacks, and
     * UserProfileFragment$11 reads it when reporting.
     */
    public User user;

    /**
     * Created in onCreate, before any view exists, so getView can always register rows with it.
     */
    private AutoPlayer autoPlayer = null;
    private UserProfileController controller;

    /**
     * There is one filter per event type; the matching handlers go on only when setIfChanged
     * returns true.
     */
    private OneTimeEvent<MelribexEvents.MelribexUpdatedEvent> melribexUpdatedFilter = new OneTimeEvent<MelribexEvents.MelribexUpdatedEvent>();
    private OneTimeEvent<MelribexUploadService.UploadSucceededEvent> uploadSucceededFilter = new OneTimeEvent<MelribexUploadService.UploadSucceededEvent>();

    public static String getUserIdKey() {
        return userIdKey;
    }

    public static String getMyProfileKey() {
        return myProfileKey;
    }

    public static String getUsernameKey() {
        return usernameKey;
    }
    public static String getFromArtistPageKey() {
        return fromArtistPageKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // userId is used in preference to username. With neither one, nothing is fetched here, and
        // the page stays empty unless isMyProfile fills it in onResume.
        final String userId = getArguments().getString(userIdKey);
        final String username =  getArguments().getString(usernameKey);
        final boolean fromArtistPage =  getArguments().getBoolean(fromArtistPageKey);
        melribexDetailListener = new MelribexDetailViewListenerAdapter((BaseActivity) getActivity(),
                                                                         MelribexDetailViewListenerAdapter.Container.Profile, this) {
            @Override
            public void onViewUpdated(MelribexDetailView view) {
                Melribex melribex = view.melribex;

                // remove flip from the list if it is no longer public
                if (!melribex.getStatus().equals("PUBLIC")) {
                    melribexAdapter.remove(melribex);
                    UserManager.getInstance().refreshCurrentUser();
                }
            }
        };
        profileListener = new ProfileViewListenerAdapter(getActivity()) {
            // ListView position 0 is the ProfileView header, so position 1 is the first row after
            // it.
            public void scrollToFlipagrams() {
                listView.smoothScrollToPositionFromTop(1, 0);
            }

            // The listener hands back the updated User. Storing it means later sharing, blocking
            // and reporting read the new state.
            @Override
            public void onFollowed(User u) {
                UserProfileFragment.this.user = u;
            }

            @Override
            public void onUnfollowed(User u) {
                UserProfileFragment.this.user = u;
            }
            @Override
            public void showArtistProfile(ProfileView view) {
                if (fromArtistPage)
                    UserProfileFragment.this.getActivity().onBackPressed();
                else
                super.showArtistProfile(view);
            }
        };
        // The rows are the posts plus up to two extra rows: on one's own profile, a hidden-posts
        // row at position 0, and an empty-state row when there are no posts.
        melribexAdapter = new ObjectAdapter<Melribex>(Melribex.class) {
            private boolean isOwnProfile() {
                return user != null && user.isMe();
            }

            @Override
            public int getCount() {
                // Worked counts: own profile with 0 posts gives 0+1=1, then the count==1 case adds
                // the empty row for 2. Own profile with 3 posts gives 4. Another user's profile
                // gives 1 for 0 posts (the empty row) and 3 for 3 posts.
                int count = super.getCount();
                
                if (isOwnProfile()) {
                    count++;
                    if (count == 1) {
                        count++;
                    }
                } else if (count == 0) {
                    count++;
                }
                
                return count;
            }
            
            // 0 = melribex detail, 1 = empty view, 2 = hidden-flipagrams row. Every value
            // returned here must stay below getViewTypeCount().
            @Override
            public int getItemViewType(int position) {
                // Only positions 0 and 1 can be extra rows. On one's own profile, 0 is the hidden
                // row. With no posts, the empty row is position 1 on an own profile and position 0
                // on another user's profile.
                if (position <= 1) {
                    if (isOwnProfile() && position == 0) {
                        return 2;
                    } else if (isEmpty()) {
                        return 1;
                    }
                }
                
                return 0;
            }
            
            @Override
            public boolean isEmpty() {
                return super.getCount() == 0;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                
                // Extra rows return the single shared views inflated in onCreateView and ignore
                // the recycled view.
                switch (getItemViewType(position)) {
                case 1:
                    return emptyView;
                case 2:
                    return hiddenFlipagramsView;
                }
                
                // On one's own profile, row 1 is post 0. From here on, position is an index into
                // the posts, and the prefetch, the tag and getItem all use it.
                if (isOwnProfile()) {
                    position -= 1;
                }

                // The next page is requested when five or fewer rows remain. For example, another
                // user with 10 posts at position 5 gives 10-5=5, which loads with the saved cursor
                // if hasMorePages is set. Each row drawn in that range makes the call.
                int numRemaining = getCount() - position;
                if (numRemaining <= 5 && hasMorePages) {

                    if (user != null) {
                        controller.loadFlipagrams(user, pageCursor, "PUBLIC");
                    }
                }

                NetworkCacheService.prefetch(Arrays.asList(melribexAdapter.getItems()), position);

                // A recycled row is reused as a MelribexDetailView. A new one gets the shared
                // detail listener once, when it is created.
                MelribexDetailView detailView = (MelribexDetailView) view;

                if (view == null) {
                    detailView = new MelribexDetailView(getActivity());
                    detailView.setListener(melribexDetailListener);
                }
                detailView.setTag(position);
                detailView.setMelribex(getItem(position));
                detailView.setAspectRatio(getItem(position).getAspectRatio());
                // Every bound row is registered with autoPlayer; onPause stops playback through
                // stopAutoPlaying2.
                autoPlayer.registerView(detailView);

                return detailView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row reports disabled, so the ListView itself never selects a row. The
                // hidden row reacts only through the click listener set in onCreateView.
                return false;
            }
        };

        autoPlayer = new AutoPlayer(getActivity());

        if (userId != null) {
            // Results and errors are dropped once the fragment is no longer added, because
            // getActivity() and the views may be gone.
            GetUserCommand command = new GetUserCommand(userId);
            command.callbacks = new GetUserCommand.Callbacks() {
                    @Override
                    public void onResult(com.dalviza.melribex.api.user.User result) {
                        if (isAdded()) {
                            User user = CloudUser.fromPlatform(result);
                            showUser(user);
                            // The block menu state comes from the fetched relationship, and
                            // blocking is offered only for other users. Invalidating the menu
                            // makes onPrepareOptionsMenu apply these flags.
                            isBlockedByMe = user.getRelationshipStatus().isBlockedByMe();
                            canBlockUser = !user.isMe();
                            getActivity().supportInvalidateOptionsMenu();

                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                // A 404 shows a dialog naming the requested id, and pressing OK
                                // finishes the whole activity. Any other error only shows a
                                // network toast.
                                if (UnExpectedStatusCodeException.class.isAssignableFrom(throwable.getClass())
                                        && UnExpectedStatusCodeException.class.cast(throwable).code == 404) {
                                    Dialogs.createOkDialogWithListener(getActivity(), getString(R.string.fg_string_err_x_username_is_invalid, userId),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            });
                                } else {
                                    Toasts.showNetworkError();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish(boolean success) {
                        // Runs after success and failure alike. reloadFlipagrams does nothing
                        // while user is still null, so after a failed fetch only the empty state
                        // is refreshed.
                        if (isAdded()) {
                            reloadFlipagrams();
                            updateEmptyState();
                        }
                    }
                };
            httpClient.execute(command);
        } else if (username != null) {
            // Same flow as the id path, except that the not-found message names the username.
            GetUserByUsernameCommand command = new GetUserByUsernameCommand(username);
            command.callbacks = new GetUserByUsernameCommand.Callbacks() {
                    @Override
                    public void onResult(com.dalviza.melribex.api.user.User result) {
                        if (isAdded()) {
                            User user = CloudUser.fromPlatform(result);
                            showUser(user);
                            isBlockedByMe = user.getRelationshipStatus().isBlockedByMe();
                            canBlockUser = !user.isMe();
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                if (UnExpectedStatusCodeException.class.isAssignableFrom(throwable.getClass())
                                        && UnExpectedStatusCodeException.class.cast(throwable).code == 404) {
                                    Dialogs.createOkDialogWithListener(getActivity(), getString(R.string.fg_string_err_x_username_is_invalid, username),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            });
                                } else {
                                    Toasts.showNetworkError();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish(boolean success) {
                        if (isAdded()) {
                            reloadFlipagrams();
                            updateEmptyState();
                        }
                    }
                };
            httpClient.execute(command);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        // Paging state is reset here, so each newly created view starts from the first page.
        isMyProfile = getArguments().getBoolean(myProfileKey);
        // A new controller is made for each view; updateEmptyState reads its loading flag.
        controller = new UserProfileController();
        pageCursor = null;
        hasMorePages = true;

        // Inflated with no parent because getView returns these exact view objects as list rows.
        emptyView = (TextView) inflater.inflate(R.layout.layout_empty_flipagrams_list, null, false);
        hiddenFlipagramsView = inflater.inflate(R.layout.layout_view_hidden_flipagrams, null, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        profileView = new ProfileView(getActivity());
        profileView.setListener(profileListener);
        // Kept disabled until a user is known; showUser and onResume enable it.
        profileView.setEnabled(false);

        listView = (ListView) view.findViewById(R.id.melribexList);
        // The header is added before setAdapter, because older ListView implementations reject
        // headers added after an adapter is set.
        listView.addHeaderView(profileView);
        listView.setAdapter(melribexAdapter);

        hiddenFlipagramsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracking.trackGaEvent("Profile", "Hidden");
                HiddenMelribexActivity.start(getActivity());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFlipagrams();
            }
        });
        autoPlayer.anchorView=listView;
        // Safe before the user loads: with user still null it changes nothing.
        updateEmptyState();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkCacheService.resume();
        melribexDetailListener.onStart();
        // On one's own profile, the shown user is taken from UserManager on every resume, so a
        // login or logout made elsewhere is picked up here.
        profileView.setEnabled(user != null);

        if (isMyProfile) {
            if (UserManager.getInstance().isLoggedIn()) {
                showUser(UserManager.getInstance().currentUser);
            } else {
                showUser(null);
            }
        }

        // Registering before the reload means any event the reload posts finds this fragment
        // already subscribed.
        eventBus.register(this);
        // && binds tighter than ||, so this reloads when there are no posts, or when an
        // own-profile list reports exactly one row.
        if (melribexAdapter.isEmpty() || melribexAdapter.getCount() == 1 && isMyProfile) {
            reloadFlipagrams();
        }
        updateEmptyState();

        autoPlayer.refreshAdapter(melribexAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and drops the bus registration, so no controller or user events reach
        // this fragment while it is paused.
        autoPlayer.stopAutoPlaying2();
        melribexDetailListener.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Redraws every row, which rebuilds the extra rows and re-registers the detail views with
        // autoPlayer.
        melribexAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Block and unblock are never both visible. Both stay hidden until a fetched user proves
        // to be someone other than the current user (canBlockUser).
        super.onPrepareOptionsMenu(menu);
        ((BaseActivity) getActivity()).configureActionBar(false, true);
        ((BaseActivity) getActivity()).setTitle(user != null ? user.getUsername() : getString(R.string.fg_string_profile));

        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_search, false);
        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_find_friends, false);
        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_direct_messages, true);
        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_refresh, true);
        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_block_user, canBlockUser && !isBlockedByMe);
        ((BaseActivity) getActivity()).setMenuItemVisible(R.id.menu_item_unblock_user, canBlockUser && isBlockedByMe);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
        case R.id.menu_item_find_friends:
            Tracking.trackGaEvent("ActionBar", "FindFriends", "Profile");
            // Prefs decides which friend-finding screen opens.
            if (Prefs.isFollowFriendsEnabled()) {
                Activities.startActivity(getActivity(), FollowFriendsActivity.newIntent(getActivity(), LoginLocationType.NOT_LOGIN, "Navigation Bar - Profile"));
            } else {
                Activities.startActivity(getActivity(), SuggestedUsersActivity.createIntent(getActivity(), LoginLocationType.NOT_LOGIN));
            }
            return true;
        case R.id.menu_item_direct_messages:
            // Direct messages need an account, so a logged-out user is sent to registration
            // instead.
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterStartActivity.start(getActivity(), R.string.fg_string_get_your_account,
                        RegisterStartActivity.EntryPoint.Direct_Message);
            } else {
                Tracking.trackGaEvent("ActionBar", "DirectMessages", "Profile");
                DirectMessageInboxActivity.start(getActivity());
            }
            return true;
        case R.id.menu_item_refresh:
            Tracking.trackGaEvent("ActionBar", "Refresh", "Home");
            reloadFlipagrams();
            return true;
        case R.id.menu_item_share_profile:
            // Sharing and copying the link do nothing until a user has loaded.
            if (user == null) {
                return true;
            }
            Tracking.trackGaEvent("Sharing", "ShareProfile");
            User user = this.user;

            // The profile link is the web base URL, then "/", then the username; the copy action
            // builds the same form.
            String profileUrl = Prefs.getWebBaseUrl() + "/" + user.getUsername();
            String shareText;
            // One's own profile uses a text holding only the link; another user's profile adds
            // their name.
            if (user.isMe()) {
                shareText = String.format(getString(R.string.fg_string_sharing_my_profile), profileUrl);
            } else {
                shareText = String.format(getString(R.string.fg_string_sharing_other_profile), user.getName(), profileUrl);
            }
            Intent intent = new Intent();
            String subject = this.user.isMe() ?
                             getString(R.string.fg_string_sharing_profile) :
                             getString(R.string.fg_string_sharing_profile_other, this.user.getDisplayName());
            // Subject, title and text go into one plain-text SEND intent, so the chosen target can
            // use whichever fields it reads.
            intent.setAction(Intent.ACTION_SEND)
                  .putExtra(Intent.EXTRA_SUBJECT, subject)
                  .putExtra(Intent.EXTRA_TITLE, shareText)
                  .putExtra(Intent.EXTRA_TEXT, shareText)
                  .setType("text/plain");
            startActivity(intent);
            return true;
        case R.id.menu_item_copy_profile_link:
            if (this.user == null) {
                return true;
            }
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("profileLink", Prefs.getWebBaseUrl() + "/" + this.user.getUsername()));
            Toasts.forResource(R.string.fg_string_copy_share_link_successfully).show();
            return true;
        case R.id.menu_item_block_user:
            // Blocking asks for confirmation first. isBlockedByMe changes only when onUserBlocked
            // is called, and the menu is then rebuilt to show the unblock item.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.fg_string_block_user)
                    .setMessage(R.string.fg_string_block_user_confirmation)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            HttpClient client = MelribexApplication.getInstance().httpClient;
                            BlockUserCommand command = new BlockUserCommand();
                            // The id comes from the loaded user, which is set whenever this item is shown.
                            command.userId = UserProfileFragment.this.user.getId();
                            command.callbacks = new BlockUserCommand.Callbacks() {
                                        @Override
                                        public void onUserBlocked(User blockedUser) {
                                            super.onUserBlocked(blockedUser);
                                            isBlockedByMe = true;
                                            getActivity().supportInvalidateOptionsMenu();
                                        }
                                    };
                            client.execute(command);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            builder.show();
            return true;
        case R.id.menu_item_unblock_user:
            // Unblocking also confirms first, but it clears isBlockedByMe and rebuilds the menu
            // right after sending the request, without waiting for a reply.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.fg_string_unblock_user)
                    .setMessage(R.string.fg_string_unblock_user_confirmation)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            HttpClient client = MelribexApplication.getInstance().httpClient;
                            UnBlockUserCommand command = new UnBlockUserCommand();
                            command.userId = UserProfileFragment.this.user.getId();
                            client.execute(command);
                            isBlockedByMe = false;
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            builder1.show();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drive which of the block and unblock items is visible; set by the fetch callbacks and by the
     * block and unblock actions.
     */
    boolean canBlockUser = false;
    boolean isBlockedByMe = false;

    /**
     * Stores the user, pushes it to the header and the title, and reloads the posts only when one
     * user is replaced by a different one.
     */
    private void showUser(User user) {
        User oldUser = this.user;
        this.user = user;
        // True only when both users exist and their ids differ. null→A, A→null and A→A (a
        // refreshed copy) do not reload; A→B does.
        boolean userWasThere = oldUser != null && user != null && !oldUser.getId().equals(user.getId());
        profileView.setUser(CloudUser.toPlatform(user));
        profileView.setEnabled(user != null);
        ((BaseActivity) getActivity()).configureActionBar(false, true);
        ((BaseActivity) getActivity()).setTitle(user != null ? user.getUsername() : getString(R.string.fg_string_profile));
        if (userWasThere) {
            reloadFlipagrams();
        }
    }

    /**
     * Starts over from the first page: clears the rows, refreshes the logged-in user, requests
     * page one with a null cursor, then updates the empty state. Nothing happens while user is
     * null.
     */
    final void reloadFlipagrams() {
        if (this.user != null) {
            this.melribexAdapter.clear();
            UserManager.getInstance().refreshCurrentUser();
            this.controller.loadFlipagrams(this.user, null, "PUBLIC");
            this.updateEmptyState();
        }
    }

    final void updateEmptyState() {
        if (!isAdded()) {
            // Only update while attached to an activity
            return;
        }
        // The checks run in order and the first match wins. So an own profile never shows the
        // private message, and the loading text appears only when no other message applies.
        if (this.user != null) {
            this.profileView.setUser(CloudUser.toPlatform(this.user));
            Resources resources = MelribexApplication.getContext().getResources();
            // On an own profile, getCount() is 2 with no posts (hidden row plus empty row) and
            // also 2 with one post, so both cases reach this message once hasMorePages is false.
            if (isMyProfile && !hasMorePages && melribexAdapter.getCount() <= 2) {
                emptyView.setText(resources.getString(R.string.fg_string_you_havent_posted_any_flipagrams_yet));
                emptyView.setVisibility(View.VISIBLE);
            } else if (!isMyProfile && isPrivate) {
                emptyView.setText(resources.getString(R.string.fg_string_this_user_is_private));
                emptyView.setVisibility(View.VISIBLE);
                // The lock icon is sized to a 48dp square and set as the top compound drawable,
                // above the text.
                Drawable lock = getActivity().getResources().getDrawable(R.drawable.fg_ic_lock);
                int size = Graphics.dpToPx(48);
                lock.setBounds(0, 0, size, size);
                emptyView.setCompoundDrawables(null, lock, null, null);
            } else if (!isMyProfile && !hasMorePages && melribexAdapter.isEmpty()) {
                emptyView.setText(resources.getString(R.string.fg_string_this_user_has_no_posts));
                emptyView.setVisibility(View.VISIBLE);
            } else if (controller.loading.get()) {
                swipeRefreshLayout.setRefreshing(true);
                emptyView.setText(resources.getString(R.string.fg_string_loading));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setText("");
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On one's own profile, the list is rebuilt from page one and the logged-in user is refreshed.
     */
    public void onEventMainThread(MelribexEvents.MelribexShownEvent event) {
        if (isMyProfile) {
            reloadFlipagrams();
            UserManager.getInstance().refreshCurrentUser();
        }
    }

    public void onEventMainThread(MelribexEvents.CloudMelribexDeletedEvent event) {
        if (isMyProfile) {
            melribexAdapter.remove(event.melribex);
            UserManager.getInstance().refreshCurrentUser();
        }
    }

    /**
     * Only refreshes the empty state, which shows the loading text and spinner while
     * controller.loading is set.
     */
    public void onEventMainThread(UserProfileController.LoadingFlipagramsStarted event) {
        if (this.user != null && event.userId.equals(this.user.getId())) {
            updateEmptyState();
        }
    }

    public void onEventMainThread(UserProfileController.LoadingFlipagramsFailed event) {
        // An event is skipped only when both ids are known and differ. An event without a userId,
        // or one arriving before user is set, is handled as this fragment's own.
        if (this.user != null && event.userId != null && !event.userId.equals(this.user.getId())) {
            // Not for me.
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        Toasts.showNetworkError();
        updateEmptyState();
    }

    public void onEventMainThread(UserProfileController.LoadingFlipagramsBlockedPrivateUser event) {
        // Same matching as the failure handler, using the id of the event's user.
        if (this.user != null && event.user != null && !event.user.getId().equals(this.user.getId())) {
            // Not for me.
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        isPrivate = true;
        updateEmptyState();
    }

    public void onEventMainThread(UserProfileController.LoadingFlipagramsFinished event) {
        // Stricter than the failure handlers: it needs a loaded user whose id matches the event.
        if (this.user == null || !event.userId.equals(this.user.getId())) {
            // Not for me.
            return;
        }

        swipeRefreshLayout.setRefreshing(false);
        // With cursorEmpty set, the rows are cleared before adding, so the page replaces the list
        // instead of extending it.
        if (event.cursorEmpty) {
            melribexAdapter.clear();
        }
        // This page's cursor and hasMore drive the next request made from getView.
        pageCursor = event.nextCursor;
        hasMorePages = event.hasMore;
        melribexAdapter.addAll(event.flipagrams);
        updateEmptyState();
    }

    public void onEventMainThread(UserManager.UserLoggedOutEvent event) {
        if (isMyProfile) {
            showUser(null);
            // Clearing the rows after showUser(null) leaves the own-profile list empty until a
            // user is shown and reloaded.
            melribexAdapter.clear();
        }
    }

    public void onEventMainThread(UserManager.UserLoggedInEvent event) {
        if (isMyProfile) {
            // showUser does not reload when the previous user is null, as it is after logout.
            showUser(event.user);
        }
    }

    public void onEventMainThread(UserManager.LoggedInUserChangedEvent event) {
        // Takes the updated copy when the ids match; because the id is the same, showUser does not
        // reload the posts.
        if (this.user != null && this.user.getId().equals(event.user.getId())) {
            showUser(event.user);
        }
    }

    public void onEventMainThread(MelribexEvents.MelribexUpdatedEvent event) {
        if (!melribexUpdatedFilter.setIfChanged(event)) {
            return;
        }

        // own profile has an extra row for hidden flipagrams
        int index = this.user != null && this.user.isMe() ? melribexAdapter.getCount() - 1 : melribexAdapter.getCount();
        MelribexEvents.replaceInAdapter(event.melribex, melribexAdapter, index);
        updateEmptyState();
    }

    public void onEventMainThread(MelribexEvents.MelribexHiddenEvent event) {
        // Unlike the cloud-deletion handler, this removes hidden posts on any profile, not just
        // one's own.
        MelribexEvents.removeFromAdapter(event.melribex, melribexAdapter);
        updateEmptyState();
    }

    public void onEventMainThread(MelribexEvents.MelribexDeletedEvent event) {
        // Goes on only when Events.addSubscriberIfAbsent returns true for this fragment and this
        // event.
        if (!Events.addSubscriberIfAbsent(this, event)) {
            return;
        }

        MelribexEvents.removeFromAdapter(event.melribex, melribexAdapter);
        updateEmptyState();
    }

    public void onEventMainThread(MelribexUploadService.UploadSucceededEvent event) {
        if (!uploadSucceededFilter.setIfChanged(event)) {
            return;
        }

        // Adds the uploaded post only on one's own profile, only when showOnProfile is set, and
        // only if it is not already listed. An empty list skips the contains scan.
        if (isMyProfile && (melribexAdapter.isEmpty() || !Arrays.asList(melribexAdapter.getItems()).contains(event.melribex)) && event.showOnProfile) {
            melribexAdapter.add(event.melribex);
            UserManager.getInstance().refreshCurrentUser();
            updateEmptyState();
        }
    }

    /**
     * Only creates an empty Bundle for callers to fill.
     */
    public static class Factory {
        public Bundle bundle;
        public Factory() {
            bundle = new Bundle();
        }
    }
}
