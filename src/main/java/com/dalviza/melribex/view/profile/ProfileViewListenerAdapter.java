/*
 * Turns actions on a ProfileView into screen changes and follow-state requests for the user that
 * view shows. Screen changes start activities from the held Activity, or from the view's context
 * for the website. Follow, unfollow, accept and reject each build a command carrying the user id
 * and hand it to the shared HttpClient. Each callback pushes the returned User back into the view
 * with setUser, then calls the onFollowed or onUnfollowed hook. Those hooks do nothing here, so a
 * subclass overrides them to react once the view is updated; among the handlers here only
 * showArtistProfile is not final.
 */
package com.dalviza.melribex.view.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.BasicWebViewActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.activity.follower.FollowerActivityConfiguration;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.activity.user.EditProfileActivity;
import com.dalviza.melribex.client.command.FollowUserCommand;
import com.dalviza.melribex.client.command.FollowerAcceptCommand;
import com.dalviza.melribex.client.command.FollowerRejectCommand;
import com.dalviza.melribex.client.command.UnFollowUserCommand;
import com.dalviza.melribex.http.AbstractHttpCommand;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.model.CloudUser;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.music.ArtistProfileActivity;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;

public class ProfileViewListenerAdapter extends ProfileView.SimpleListener {

    /**
     * Launch context for the editor, follower lists, registration and artist profiles; openWebsite
     * uses the view's context instead.
     */
    private Activity activity;

    public ProfileViewListenerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The source to use when tracking user events from this component.
     */
    private final String trackingSource = "Profile";

    /**
     * A reference to {@link HttpClient} singleton.
     */
    private HttpClient httpClient = HttpClient.getInstance();

    @Override
    public final void editProfile() {
        Tracking.trackEvent(trackingSource, "EditProfile");
        Activity activity = this.activity;
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }

    @Override
    public final void confirmUnfollow(final ProfileView view) {
        // A logged-out user gets nothing here: no dialog and no registration prompt, unlike
        // followUser.
        if(UserManager.getInstance().isLoggedIn()) {

            final User user = view.user;
            // The request is sent only from the positive button; Cancel has a null listener, so it
            // just closes the dialog.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(view.getContext().getString(R.string.fg_string_are_you_sure_unfollow, user.getName()))
                    .setNegativeButton(R.string.fg_string_cancel, null)
                    .setPositiveButton(R.string.fg_string_unfollow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user captured before the dialog opened supplies the id, so the
                            // request targets the profile shown at that moment even if view.user
                            // changes meanwhile.
                            UnFollowUserCommand command = new UnFollowUserCommand();
                            command.userId = user.getId();
                            command.callbacks = new UnFollowUserCommand.Callbacks() {
                                @Override
                                public void onUserUnFollowed(User user) {
                                    // The view is updated before the hook runs, so an override
                                    // already sees the new follow state on screen.
                                    view.setUser(user);
                                    ProfileViewListenerAdapter.this.onUnfollowed(user);
                                }
                            };
                            httpClient.execute(command);
                        }
                    })
                    .show();
        }
    }

    @Override
    public final void followUser(final ProfileView view) {

        final User user = view.user;

        // Following needs a session. Without one, the id is stored with
        // Prefs.setPendingFollowUserId and the register flow starts with the FollowUser entry
        // point.
        if(UserManager.getInstance().isLoggedIn()) {
            FollowUserCommand command = new FollowUserCommand();
            command.userId = user.getId();
            command.callbacks = new FollowUserCommand.Callbacks() {
                @Override
                public void onUserFollowed(User u) {

                    view.setUser(u);

                    ProfileViewListenerAdapter.this.onFollowed(u);
                }
            };
            httpClient.execute(command);
        } else {
            Prefs.setPendingFollowUserId(view.user.getId());
            RegisterStartActivity.start(activity, R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.FollowUser);
        }
    }

    @Override
    public final void unfollowUser(final ProfileView view) {

        final User user = view.user;

        // Unlike confirmUnfollow, this sends the request at once, with no confirmation and no
        // login check.
        UnFollowUserCommand command = new UnFollowUserCommand();
        command.userId = user.getId();
        command.callbacks = new UnFollowUserCommand.Callbacks() {
            @Override
            public void onUserUnFollowed(User u) {

                view.setUser(u);

                ProfileViewListenerAdapter.this.onUnfollowed(u);
            }
        };
        httpClient.execute(command);
    }

    @Override
    public final void openWebsite(final ProfileView view) {
        final User user = view.user;
        // A null user makes this a no-op; otherwise the website URL becomes the Intent data for
        // BasicWebViewActivity.
        if (user != null) {
            Context context = view.getContext();
            context.startActivity(new Intent(context, BasicWebViewActivity.class).setData(Uri.parse(user.getWebsiteUrl())));
        }
    }

    @Override
    public final void onEditClicked(final ProfileView view) {
        final User user = view.user;
        // Only the signed-in user's own profile opens the editor; on other profiles the tap is
        // ignored.
        if (user != null && user.isMe()) {
            editProfile();
        }
    }

    @Override
    public final void showFollowers(final ProfileView view) {
        final User user = view.user;
        if(user != null) {
            // The list opens only once counts are loaded, and the cast requires the shown user to
            // be a CloudUser, or a ClassCastException is thrown.
            if (user.getCounts() != null) {
                FollowerActivity.start(activity,FollowerActivityConfiguration.FOLLOWERS,(CloudUser)user);
            }
        }
    }

    @Override
    public final void showFollowing(final ProfileView view) {
        final User user = view.user;
        if(user != null) {
            if (user.getCounts() != null) {
                FollowerActivity.start(activity,FollowerActivityConfiguration.FOLLOWING,(CloudUser)user);
            }
        }
    }

    @Override
    public final void acceptFollower(final ProfileView view) {
        // view.user must be non-null here, since its id is read with no check.
        AbstractHttpCommand command = new FollowerAcceptCommand(view.user.getId(), trackingSource);
        command.callbacks = new FollowerAcceptCommand.Callbacks() {
            @Override
            public void onFollowAccepted(User user) {
                view.setUser(user);

                ProfileViewListenerAdapter.this.onFollowed(user);
            }
        };
        httpClient.execute(command);
    }

    @Override
    public final void rejectFollower(final ProfileView view) {
        AbstractHttpCommand command = new FollowerRejectCommand(view.user.getId(), trackingSource);
        command.callbacks = new FollowerRejectCommand.Callbacks() {
            @Override
            public void onFollowRejected(User user) {
                // The view takes the user returned by the server before the hook runs.
                view.setUser(user);

                ProfileViewListenerAdapter.this.onFollowed(user);
            }
        };
        httpClient.execute(command);
    }

    @Override
    public void showArtistProfile(final ProfileView view) {
        final User user = view.user;
        // user must be non-null; only the artist id is passed, with the two other arguments null.
        ArtistProfileActivity.start(activity, user.getArtistId(), null, null);
    }

    /**
     * Empty hooks, called from the command callbacks right after view.setUser; override them to
     * react to the new follow state.
     */
    public void onFollowed(User user){}
    public void onUnfollowed(User user){}
}
