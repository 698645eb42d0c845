/*
 * Pages through a user's followers, followings or follow requests, and toggles follow state for
 * listed users. loadNextPage picks a request by followType, binds it to the view through
 * bindObservable, and hands each result page to onPageLoaded. onPageLoaded pushes the users to the
 * view and stores the key for the next request. nextPageKey, pageNumber and endReached carry
 * paging state between calls, so once a page arrives without a next key no further request is
 * made. The two static helpers rewrite a user's outbound follow status locally, without a server
 * call.
 */
package com.dalviza.melribex.activity.follower;

import android.support.annotation.VisibleForTesting;

import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$8;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.rx.RxErrors;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import rx.schedulers.Schedulers;

public class FollowActivityPresenter {
    /**
     * Key sent with the next page request; null before the first page and replaced from each
     * loaded page.
     */
    String nextPageKey;

    /**
     * Count of pages delivered so far; incremented before showUsers, so the first page is reported
     * as 1.
     */
    int pageNumber = 0;

    /**
     * Selects the list to load: 0 and 2 load followers, 3 following, 1 follow requests; any other
     * value loads nothing.
     */
    @FollowActivityConfig
    int followType;

    @VisibleForTesting
    FollowActivityContract view;

    /**
     * loading is set when a request starts and cleared only when a page arrives; endReached stops
     * every later load.
     */
    boolean loading, endReached;

    @VisibleForTesting
    UserApi userApi;

    @VisibleForTesting
    MelribexApi melribexApi;

    @VisibleForTesting
    String userId;

    /**
     * Toggles the following status between followed and unfollowed depending on the target user's
     * current status.
     */
    @VisibleForTesting
    final void toggleFollow(final User target) {
        rx.Observable<User> toggleFollowObservable;

        // A pending request counts like a follow, so toggling it cancels the request through
        // unfollowUser.
        if (Users.isFollowedByYou(target) || Users.isRequestedByYou(target)) {
            toggleFollowObservable = userApi.unfollowUser(target.getId());
        } else {
            toggleFollowObservable = userApi.followUser(target.getId());
        }

        // Both the result and any error are discarded, and the local relationship status is not
        // changed here.
        view.bindObservable(toggleFollowObservable).subscribe(NoOpAction1.getInstance(), NoOpAction2.getInstance());
    }

    /**
     * Applies a toggleFollow to the user's relationship status at once, without waiting for the
     * server: following or a pending request is dropped, otherwise a public user becomes followed
     * and a private one requested.
     */
    static void updateFollowStatus(final User target) {
        // The status object is changed in place and then set back on the target.
        final RelationshipStatus status = target.getRelationshipStatus();
        if (Users.isFollowedByYou(target) || Users.isRequestedByYou(target)) {
            status.setOutboundFollowStatus(RelationshipStatus.NONE);
        } else if (Users.isPrivate(target)) {
            status.setOutboundFollowStatus(RelationshipStatus.REQUESTED);
        } else {
            status.setOutboundFollowStatus(RelationshipStatus.FOLLOWS);
        }
        target.setRelationshipStatus(status);
    }

    final void loadNextPage() {
        // Once a page with no next key has arrived, this returns without making a request.
        if (!endReached) {
            loading = true;

            rx.Observable<Page<List<User>>> usersObservable = null;

            switch (followType) {
                case 0:
                case 2:
                    // Asks for 20 users per page on the io scheduler and passes errors to
                    // melribexApi.errorHandler through RxErrors before the AbstractApi steps turn
                    // the response into a page of users.
                    usersObservable = melribexApi.service.getFollowers(userId, nextPageKey, 20).subscribeOn(Schedulers.io())
                            .compose(RxErrors.errorTransformer(melribexApi.errorHandler))
                            .compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$8.create(User.class, "users"));
                    // Only onNext is handled, so loading and nextPageKey change only when a page
                    // arrives.
                    view.bindObservable(usersObservable).subscribe(item -> onPageLoaded(item));
                    break;
                case 3:
                    // Same pipeline as the followers case, but against getFollowing.
                    usersObservable = melribexApi.service.getFollowing(userId, nextPageKey, 20).subscribeOn(Schedulers.io())
                            .compose(RxErrors.errorTransformer(melribexApi.errorHandler))
                            .compose(AbstractApi$$Lambda$10.lambdaFactory$()).map(AbstractApi$$Lambda$8.create(User.class, "users"));
                    view.bindObservable(usersObservable).subscribe(item -> onPageLoaded(item));
                    break;
                case 1:
                    // Follow requests come from a MelribexApi method that takes only the page key,
                    // not userId.
                    usersObservable = melribexApi.getFollowRequests(nextPageKey);
                    view.bindObservable(usersObservable).subscribe(item -> onPageLoaded(item));
                    break;
                default:
                    break;
            }
        }
    }

    private void onPageLoaded(Page<List<User>> page) {
        // Increment comes first: when the second page arrives, showUsers receives 2.
        pageNumber++;
        List<User> users = page.items;
        view.showUsers(users, pageNumber);
        // Stored after the users are shown, so the next loadNextPage continues from this page; a
        // null key ends paging.
        nextPageKey = page.getNextPageKey();
        loading = false;

        if (nextPageKey == null) {
            endReached = true;
        }
    }

    /**
     * Sets the target's outbound follow status to the state it takes after its follow status has
     * been toggled.
     *
     * @param target The user whose relationship status is updated.
     */
    static void updateRelationshipStatus(User target) {
        String outboundFollowStatus;

        RelationshipStatus relationshipStatus = target.getRelationshipStatus();
        // Example: a REQUESTED user becomes NONE; a user not followed whose getStatus is PRIVATE
        // becomes REQUESTED, and any other becomes FOLLOWS.
        if (Users.isFollowedByYou(target) || Users.isRequestedByYou(target)) {
            outboundFollowStatus = "NONE";
        } else {
            // Privacy is read here from getStatus compared with the string PRIVATE, not through
            // Users.isPrivate as in updateFollowStatus.
            if ("PRIVATE".equals(target.getStatus())) {
                outboundFollowStatus = "REQUESTED";
            } else {
                outboundFollowStatus = "FOLLOWS";
            }
        }
        relationshipStatus.setOutboundFollowStatus(outboundFollowStatus);
        target.setRelationshipStatus(relationshipStatus);
    }

    /**
     * Marker with source retention on followType; it is dropped at compile time and checks nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface FollowActivityConfig {}
}
