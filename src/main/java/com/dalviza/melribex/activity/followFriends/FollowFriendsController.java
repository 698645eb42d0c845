/*
 * Sends the friend-list and follow requests for a FindFacebookFriendsFragment and turns their
 * callbacks into small event objects passed to the fragment's onEventMainThread. loadSocialFriends
 * sends the stored Facebook token and reports GetFriendsFinishedEvent or GetFriendsErrorEvent.
 * followUsers sends the chosen ids and reports FollowAllFriendsFinishedEvent or
 * FollowAllFriendsErrorEvent. The nested classes carry those results, and the address-book upload
 * events are built by UploadAddressBookCallbacks.
 */
package com.dalviza.melribex.activity.followFriends;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.FollowUsersCommand;
import com.dalviza.melribex.client.command.GetSocialNetworkFriendsCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.util.Prefs;

import java.util.Collection;
import java.util.List;

public class FollowFriendsController {
    HttpClient httpClient;
    FindFacebookFriendsFragment fragment;

    public FollowFriendsController(FindFacebookFriendsFragment fragment) {
        // Uses the application's single HTTP client rather than building one per controller.
        this.httpClient = MelribexApplication.getInstance().httpClient;
        this.fragment = fragment;
    }

    public static class UploadAddressBookErrorEvent {
        public Throwable error;

        public UploadAddressBookErrorEvent(Throwable error) {
            this.error = error;
        }
    }

    public static class UploadAddressBookFinishedEvent {
        List<Contact> contacts;

        public UploadAddressBookFinishedEvent(List<Contact> contacts) {
            this.contacts = contacts;
        }
    }

    public final void loadSocialFriends() {
        final GetSocialNetworkFriendsCommand getSocialNetworkFriendsCommand = new GetSocialNetworkFriendsCommand();
        getSocialNetworkFriendsCommand.fbAccessToken = Prefs.getFbAccessToken();

        getSocialNetworkFriendsCommand.callbacks = new GetSocialNetworkFriendsCommand.Callbacks() {
            @Override
            public void onResult(List<User> friends) {
                // A result arriving after the fragment lost its activity or was removed is dropped
                // rather than delivered.
                if (fragment.getActivity() == null || !fragment.isAdded()) return;
                fragment.onEventMainThread(new GetFriendsFinishedEvent(friends));
            }

            @Override
            public final void handleError(Throwable cause) {
                if (fragment.getActivity() == null || !fragment.isAdded()) return;
                // The error event carries no cause; the fragment only learns that loading failed.
                fragment.onEventMainThread(new GetFriendsErrorEvent());
            }
        };
        httpClient.executeAsync(getSocialNetworkFriendsCommand);
    }

    /**
     * Unlike the friend-list callbacks, these deliver their events without checking that the
     * fragment is still attached.
     */
    public final void followUsers(Collection<String> userIds) {
        final HttpClient client = this.httpClient;
        final FollowUsersCommand followUsersCommand = new FollowUsersCommand();
        followUsersCommand.userIds = userIds;
        followUsersCommand.callbacks = new FollowUsersCommand.Callbacks() {

            @Override
            public void onUsersFollowed(List<User> friends) {
                fragment.onEventMainThread(new FollowAllFriendsFinishedEvent(friends));
            }

            @Override
            public final void handleError(Throwable cause) {
                fragment.onEventMainThread(new FollowAllFriendsErrorEvent());
            }
        };
        client.executeAsync((HttpCommand) followUsersCommand);
    }

    public static class GetFriendsFinishedEvent {
        public List<User> friends;

        public GetFriendsFinishedEvent(List<User> friends) {
            this.friends = friends;
        }
    }

    public static class GetFriendsErrorEvent {}

    public static class FollowAllFriendsErrorEvent {}

    public static class FollowAllFriendsFinishedEvent {
        public List<User> friends;

        public FollowAllFriendsFinishedEvent(List<User> friends) {
            this.friends = friends;
        }
    }

}
