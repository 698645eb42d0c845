/*
 * Handles the row's actions. Follow, unfollow, cancel-request, approve and reject are sent as
 * asynchronous commands through the shared HttpClient, and profile taps open ProfileActivity. On
 * success, follow, unfollow and cancel-request rebind the row with the user the server returns; on
 * error they redraw from the old user. Follow and unfollow also publish the returned user on
 * userChanges. Remove taps toggle the user's id in selectedUserIds. Every handler except remove
 * reads view.user without a null check, so these require a bound user.
 */
package com.dalviza.melribex.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.client.command.FollowUserCommand;
import com.dalviza.melribex.client.command.FollowerAcceptCommand;
import com.dalviza.melribex.client.command.FollowerRejectCommand;
import com.dalviza.melribex.client.command.UnFollowUserCommand;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTFollowEvent;
import com.dalviza.melribex.profile.ProfileActivity;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.ArrayList;

public class UserListItemViewListenerAdapter extends UserListItemView.SimpleListener {

    public interface StateObserver {
    }

    private Activity activity;
    private HttpClient httpClient;
    /**
     * Toggled by onRemoveClicked; contains and remove scan the list linearly.
     */
    private ArrayList<String> selectedUserIds = new ArrayList<>();
    /**
     * Tag passed to both the accept and the reject command.
     */
    private final String pendingRequestsTag = "Pending Requests";
    /**
     * Receives each user returned by a successful follow or unfollow; a PublishRelay does not
     * replay, so only subscribers present at that moment see it.
     */
    private PublishRelay<User> userChanges = PublishRelay.create();

    public UserListItemViewListenerAdapter(Activity activity) {
        this.activity = activity;
        this.httpClient = HttpClient.getInstance();
    }

    /**
     * The command runs asynchronously, and the metrics event is sent right after queuing it,
     * before the result is known.
     */
    @Override
    public void onFollowClicked(final UserListItemView view) {
        FollowUserCommand command = new FollowUserCommand();
        command.userId = view.user.getId();
        command.callbacks = new FollowUserCommand.Callbacks() {
            @Override
            public void onUserFollowed(User followedUser) {
                view.setUser(followedUser);
                userChanges.call(followedUser);
            }

            @Override
            public final void handleError(Throwable error) {
                // On failure the row is redrawn from its still-unchanged user.
                view.updateView();
            }
        };
        httpClient.executeAsync((HttpCommand) command);

        MelribexTTFollowEvent event = MelribexTTFollowEvent.create();
        event.source = "user_followers";
        event.screen = "Y";
        event.userId = view.user.getId();
        event.send();
    }

    /**
     * Asks for confirmation first. Cancel does nothing, and only the positive button sends the
     * command. The user is captured at tap time, so the command targets the user shown then even
     * if the row is rebound before the dialog is answered.
     */
    @Override
    public void onUnfollowClicked(final UserListItemView view) {
        final User user = view.user;

        new AlertDialog.Builder(view.getContext())
            .setMessage(view.getContext().getString(R.string.fg_string_are_you_sure_unfollow, user.getName()))
            .setNegativeButton(R.string.fg_string_cancel, null)
            .setPositiveButton(R.string.fg_string_unfollow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnFollowUserCommand command = new UnFollowUserCommand();
                    command.userId = user.getId();
                    command.callbacks = new UnFollowUserCommand.Callbacks() {
                        @Override
                        public void onUserUnFollowed(User otherUser) {
                            view.setUser(otherUser);
                            userChanges.call(otherUser);
                        }

                        @Override
                        public final void handleError(Throwable error) {
                            view.updateView();
                        }
                    };
                    httpClient.executeAsync((HttpCommand) command);
                }
            })
            .show();
    }

    @Override
    public void onProfileClicked(UserListItemView userListItemView) {
        ProfileActivity.startWithUser(activity, userListItemView.user);
    }

    /**
     * Toggles selection for the row's user: tapping the same row twice leaves its id unselected. A
     * row with no user is ignored.
     */
    @Override
    public final void onRemoveClicked(final UserListItemView userListItemView) {
        if (userListItemView.user != null) {
            String userId = userListItemView.user.getId();
            if (this.selectedUserIds.contains(userId)) {
                this.selectedUserIds.remove(userId);
            } else {
                this.selectedUserIds.add(userId);
            }
        }
    }

    /**
     * Cancels a pending request with UnFollowUserCommand. Unlike onUnfollowClicked it asks no
     * confirmation and does not publish to userChanges.
     */
    @Override
    public void onCancelRequestClicked(final UserListItemView userListItemView) {
        UnFollowUserCommand command = new UnFollowUserCommand();
        command.userId = userListItemView.user.getId();
        command.callbacks = new UnFollowUserCommand.Callbacks() {
            @Override
            public void onUserUnFollowed(User otherUser) {
                userListItemView.setUser(otherUser);
            }

            @Override
            public final void handleError(Throwable error) {
                userListItemView.updateView();
            }
        };
        httpClient.executeAsync((HttpCommand) command);
    }

    /**
     * The success callback is empty, so the row is not redrawn when the server accepts.
     */
    @Override
    public final void onApproveClicked(UserListItemView userListItemView) {
        AbstractHttpCommand command = new FollowerAcceptCommand(userListItemView.user.getId(), pendingRequestsTag);
        command.callbacks = new FollowerAcceptCommand.Callbacks() {
            @Override
            public void onFollowAccepted(User otherUser) {

            }
        };
        httpClient.executeAsync((HttpCommand) command);
    }

    /**
     * As with approve, the row is not redrawn on success.
     */
    @Override
    public final void onRejectClicked(UserListItemView userListItemView) {
        AbstractHttpCommand command = new FollowerRejectCommand(userListItemView.user.getId(), pendingRequestsTag);
        command.callbacks = new FollowerRejectCommand.Callbacks() {
            @Override
            public void onFollowRejected(User otherUser) {

            }
        };
        httpClient.executeAsync((HttpCommand) command);
    }

}
