/*
 * Shows the users found as friends of the current user, lets the user follow, unfollow or cancel a
 * request on each row, and reports progress to the hosting activity through FindFriendsListener.
 * When onStart finds the contacts permission granted, it reads the device phone number and country
 * code, loads the address book and uploads it through the controller's HTTP client. The
 * upload-finished handler then asks the controller to load social friends; without the permission
 * onStart loads them at once. Results arrive through the onEventMainThread overloads, which fill
 * the adapter and seed followStates. That map is shared by the row listener, the adapter's getView
 * and the follow-all button, so all three see the same per-user state.
 */
package com.dalviza.melribex.activity.followFriends;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.user.UserListItemView;
import com.dalviza.melribex.activity.user.UserListItemViewListenerAdapter;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.client.command.UploadAddressBookCommand;
import com.dalviza.melribex.creation.view.NeedsPermissionsView;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fragment.RxBaseFragment;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.metrics.events.user.UserFindFriendsDisplayedEvent;
import com.dalviza.melribex.util.Contacts;
import com.dalviza.melribex.util.DeviceInformation;
import com.dalviza.melribex.util.PermissionHelper;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.widget.InviteFriendsHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FindFacebookFriendsFragment extends RxBaseFragment implements View.OnClickListener {
    /**
     * When true, every loaded friend starts as already requested (private accounts) or followed
     * (public accounts) instead of NONE; see the loop in the GetFriendsFinishedEvent handler.
     */
    boolean requestMode;
    FollowFriendsController followFriendsController;

    @Bind(R.id.follow_friends_needs_permissions_container)
    NeedsPermissionsView needsPermissionsView;

    /**
     * Follow state per user id. Rows are recycled, so getView redraws each row's buttons from this
     * map rather than from the view itself. The map is also stored as the follow-all button's tag,
     * and its key set decides whom follow-all sends to the controller.
     */
    HashMap<String, UserListItemView.FollowState> followStates = new HashMap<>();

    /**
     * Passed to the invite dialog. It receives fixed marker strings, not user ids, and as a set it
     * keeps each marker once, while selectedCount grows on every follow click.
     */
    private Set<String> selectedIds = new HashSet<>();
    private int selectedCount;

    /**
     * Emits null each time the permissions view asks for permission, after the throttling set up
     * in onCreateView.
     */
    PublishRelay<Void> refreshRelay = PublishRelay.create();

    //Views
    private ListView friendsListView;
    private TextView friendsCountText;
    private LinearLayout followAllLayout;
    private Button followAllButton;
    private Button inviteButton;
    private ViewGroup emptyView;
    private ProgressBar loadingIndicator;

    private ObjectAdapter<User> friendsAdapter;
    private UserListItemView.Listener itemListener;

    //Listener
    public FindFriendsListener listener;

    /**
     * Callbacks to the hosting activity; onAttach casts the activity to this type, so the host
     * must implement it.
     */
    public interface FindFriendsListener {
        void onFriendsLoaded(List<User> friends);
        void onFollowAllFinished(List<User> friendsList);
        void onRetryRequested();
        void onFollowSelected();
        void onUploadFinished();
        void onUploadError();
    }

    public static FindFacebookFriendsFragment newInstance() {
        FindFacebookFriendsFragment fragment = new FindFacebookFriendsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The controller keeps this fragment and reports HTTP results back by calling the
        // onEventMainThread overloads below.
        followFriendsController = new FollowFriendsController(this);

        // One listener shared by every row. Each handler updates both the row's buttons and
        // followStates, so a row that is recycled and redrawn shows the same state.
        this.itemListener = new UserListItemViewListenerAdapter(getActivity()) {
            @Override
            public final void onFollowClicked(UserListItemView view) {
                // A fixed marker string rather than the user's id, so the set holds it once no
                // matter how many rows are followed.
                selectedIds.add("Follow Selected");
                selectedCount++;
                FindFacebookFriendsFragment.this.listener.onFollowSelected();
                // A private account only gets a pending request, so its row shows REQUESTED
                // instead of FOLLOWED_BY_ME; the seeding loop in the friends handler uses the same
                // split.
                if (Users.isPrivate(view.user)) {
                    view.updateFollowButtons(UserListItemView.FollowState.REQUESTED);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.REQUESTED);
                } else {
                    view.updateFollowButtons(UserListItemView.FollowState.FOLLOWED_BY_ME);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.FOLLOWED_BY_ME);
                }
                // The metrics event marks a follow with screen "Y"; onUnfollowClicked sends the
                // same event with "N".
                MelribexTTFollowEvent ttFollowEvent = MelribexTTFollowEvent.create();
                ttFollowEvent.source = "find_friends";
                ttFollowEvent.screen = "Y";
                ttFollowEvent.userId = view.user.getId();
                ttFollowEvent.send();
            }

            @Override
            public final void onUnfollowClicked(UserListItemView view) {
                // Undoing a follow falls back to FOLLOWING_ME when the other user still follows
                // back, otherwise to NONE.
                if (view.user.getRelationshipStatus().isFollowedByThem()) {
                    view.updateFollowButtons(UserListItemView.FollowState.FOLLOWING_ME);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.FOLLOWING_ME);
                } else {
                    view.updateFollowButtons(UserListItemView.FollowState.NONE);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.NONE);
                }
                MelribexTTFollowEvent ttFollowEvent = MelribexTTFollowEvent.create();
                ttFollowEvent.source = "find_friends";
                ttFollowEvent.screen = "N";
                ttFollowEvent.userId = view.user.getId();
                ttFollowEvent.send();
            }

            @Override
            public final void onCancelRequestClicked(UserListItemView view) {
                // Same fallback as for unfollow, but cancelling a request sends no metrics event.
                if (view.user.getRelationshipStatus().isFollowedByThem()) {
                    view.updateFollowButtons(UserListItemView.FollowState.FOLLOWING_ME);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.FOLLOWING_ME);
                } else {
                    view.updateFollowButtons(UserListItemView.FollowState.NONE);
                    followStates.put(view.user.getId(), UserListItemView.FollowState.NONE);
                }
            }

            @Override
            public final void onProfileClicked(final UserListItemView view) {
            }
        };

        // Rows reuse convertView when given. The listener and user are set again on every call,
        // because a recycled view may still hold another user. The buttons are drawn from
        // followStates, so a user id missing from the map passes null to updateFollowButtons.
        this.friendsAdapter = new ObjectAdapter<User>(User.class) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserListItemView itemView;

                if (convertView == null) {
                    itemView = new UserListItemView(getActivity());
                } else {
                    itemView = (UserListItemView) convertView;
                }

                itemView.setListener(itemListener);
                User item = getItem(position);
                itemView.setUser(item);
                itemView.updateFollowButtons(followStates.get(item.getId()));

                return itemView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Rows are disabled, so tapping a row itself does nothing and only the buttons
                // inside it take input.
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FindFriendsListener fails here with a message naming
            // the activity, rather than later on the first callback.
            listener = (FindFriendsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FindFriendsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_follow_friends_list, container, false);
        // Must run before needsPermissionsView is used below; until bind, that field is null.
        ButterKnife.bind(this, rootView);
        this.friendsListView = (ListView) rootView.findViewById(R.id.friendsListView);
        this.friendsCountText = (TextView) rootView.findViewById(R.id.numberOfFriendsFound);
        this.followAllLayout = (LinearLayout) rootView.findViewById(R.id.followAllLayout);
        this.followAllButton = (Button) rootView.findViewById(R.id.followAllButton);
        this.emptyView = (ViewGroup) rootView.findViewById(android.R.id.empty);
        this.inviteButton = (Button) rootView.findViewById(R.id.inviteFriendsButton);
        this.loadingIndicator = (ProgressBar) rootView.findViewById(R.id.friendsLoading);

        this.friendsListView.setAdapter(this.friendsAdapter);
        // The list and the follow-all bar stay hidden until a non-empty friends result arrives.
        this.friendsListView.setVisibility(View.GONE);
        this.followAllLayout.setVisibility(View.GONE);
        // throttleFirst passes the first request and drops the rest for 250 ms; for example taps
        // at 0 ms and 100 ms give a single refresh, while a tap at 300 ms gives a second one. The
        // subscription ends when the fragment is destroyed.
        needsPermissionsView.requestPermissionRelay
                .throttleFirst(250L, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    refreshRelay.call(null);
                });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.followAllButton) {
            // The tag is the followStates map set in the friends handler, so follow-all gets every
            // loaded user id, whatever that user's current state.
            followFriendsController.followUsers(((Map<String, UserListItemView.FollowState>) v.getTag()).keySet());
        } else if (v.getId() == R.id.inviteFriendsButton) {
            InviteFriendsHelper.showInviteDialog(getActivity(), selectedIds);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With the contacts permission the friend list is loaded only after the address book is
        // uploaded; without it, social friends are loaded directly.
        if (PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS)) {
            FollowFriendsController controller = followFriendsController;
            String phoneNumber = null;
            String countryCode = "";
            // If parsing throws, phoneNumber stays null and control goes to the else-if branch,
            // which skips the upload.
            try {
                phoneNumber = DeviceInformation.getPhoneNumber();
                countryCode = DeviceInformation.getCountryCode();
            } catch (NumberParseException e) {
                // without a parsable phone number the address book is not uploaded
            }
            if (phoneNumber != null && countryCode != null) {
                if (PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS)) {
                    // The contact list is built before the command, and the same list is handed to
                    // both the upload and its callbacks.
                    List<Contact> contacts = Contacts.loadContacts(MelribexApplication.getAppContext());
                    AbstractHttpCommand command = new UploadAddressBookCommand(phoneNumber, countryCode, contacts);
                    command.callbacks = new UploadAddressBookCallbacks(controller, contacts);
                    controller.httpClient.executeAsync(command);
                }
            } else if (controller.fragment.getActivity() != null && controller.fragment.isAdded()) {
                controller.fragment.onEventMainThread(new FollowFriendsController.UploadAddressBookFinishedEvent(new ArrayList<>(0)));
            }
        } else {
            followFriendsController.loadSocialFriends();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so granting the permission elsewhere and coming back hides the
        // permissions view.
        boolean hasPermission = PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS);
        if (Manifest.permission.READ_CONTACTS == Manifest.permission.READ_CONTACTS) {
            if (hasPermission) {
                needsPermissionsView.setVisibility(View.GONE);
            } else {
                needsPermissionsView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(FollowFriendsController.GetFriendsFinishedEvent event) {
        // The metric is sent even when no friends were found.
        UserFindFriendsDisplayedEvent metricsEvent = new UserFindFriendsDisplayedEvent();
        metricsEvent.params.put("Number of Friends Shown", event.friends.size());
        metricsEvent.send();

        // On an empty result the list and follow-all bar stay hidden and the adapter is untouched;
        // the indicator is still hidden and the listener still notified below.
        if(!event.friends.isEmpty()){
            emptyView.setVisibility(View.GONE);
            this.friendsAdapter.items.clear();
            this.friendsAdapter.items.addAll(event.friends);
            this.friendsAdapter.notifyDataSetChanged();
            this.friendsListView.setVisibility(event.friends.size() > 0 ? View.VISIBLE : View.GONE);
            this.followAllLayout.setVisibility(View.GONE);
            // One friend picks the singular string; for example three friends give the plural
            // string formatted with 3.
            this.friendsCountText.setText(event.friends.size() == 1 ? getString(R.string.fg_string_one_friend_found) : getString(R.string.fg_string_friends_found, event.friends.size()));

            // Seeds each user's state. Private: REQUESTED in request mode, else NONE. Public:
            // FOLLOWED_BY_ME if in request mode or already followed, else NONE. For example, a
            // public user already followed with requestMode false starts as FOLLOWED_BY_ME.
            for (User user : event.friends) {
                if (Users.isPrivate(user)) {
                    if (requestMode) {
                        followStates.put(user.getId(), UserListItemView.FollowState.REQUESTED);
                    } else {
                        followStates.put(user.getId(), UserListItemView.FollowState.NONE);
                    }
                } else {
                    boolean currentlyFollowed = Users.isFollowedByYou(user);

                    if (requestMode || currentlyFollowed) {
                        followStates.put(user.getId(), UserListItemView.FollowState.FOLLOWED_BY_ME);
                    } else {
                        followStates.put(user.getId(), UserListItemView.FollowState.NONE);
                    }
                }
            }
            // The tag holds this same map object, so later row clicks that change followStates
            // also show in onClick.
            followAllButton.setTag(followStates);
            followAllButton.setOnClickListener(this);

            getActivity().setTitle(event.friends.size() == 1 ? getString(R.string.fg_string_one_friend_found) : getString(R.string.fg_string_friends_found, event.friends.size()));
        }

        this.loadingIndicator.setVisibility(View.GONE);
        this.listener.onFriendsLoaded(event.friends);
    }

    public void onEventMainThread(FollowFriendsController.GetFriendsErrorEvent event) {
        this.loadingIndicator.setVisibility(View.GONE);
        // The error dialog's OK button only asks the host to retry; this fragment starts no reload
        // itself.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.fg_string_error_network)
                .setPositiveButton(R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FindFacebookFriendsFragment.this.listener.onRetryRequested();
                    }
                }).show();
    }

    public void onEventMainThread(FollowFriendsController.FollowAllFriendsFinishedEvent event) {
        this.loadingIndicator.setVisibility(View.GONE);
        // The marker is added only when follow-all returned at least one user.
        if (!event.friends.isEmpty()) {
            selectedIds.add("Follow All");
        }
        this.listener.onFollowAllFinished(event.friends);
    }

    public void onEventMainThread(FollowFriendsController.FollowAllFriendsErrorEvent event) {
        this.loadingIndicator.setVisibility(View.GONE);
        Dialogs.createMessageDialogByResId(getActivity(), R.string.fg_string_error_network);
    }

    public void onEventMainThread(FollowFriendsController.UploadAddressBookFinishedEvent event) {
        // The host is told about the upload first, then the friend list is requested; its result
        // comes back as a GetFriendsFinishedEvent.
        listener.onUploadFinished();
        followFriendsController.loadSocialFriends();
    }

    public void onEventMainThread(FollowFriendsController.UploadAddressBookErrorEvent event) {
        // After an upload error no friend list is loaded here; what happens next is left to the
        // host.
        this.loadingIndicator.setVisibility(View.GONE);
        this.listener.onUploadError();
    }
}
