/*
 * Binds each user in users to one of two row layouts chosen from mode, the follow type the
 * activity passes in. Plain rows show name and username with a follow, follow-back, following or
 * requested button. Pending rows show accept and/or reject buttons whose throttled taps push
 * (user, accepted, position) tuples onto actionRelay, which the activity subscribes to. Avatar
 * taps open the user's profile. The activity edits users directly and sends the change notices;
 * this class only reads the list.
 */
package com.dalviza.melribex.activity.follower;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.user.RelationshipStatus;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.fragment_notifications.NotificationFragmentHelper;
import com.dalviza.melribex.fragment_notifications.view_holders.EmptyViewHolder;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tuple3;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with FollowerActivity, which appends, replaces and removes entries in place; the
     * positions the relay reports index into this list.
     */
    List<User> users;
    /**
     * Emits (user, accept flag, adapter position) tuples. The same relay instance is handed to
     * every holder bound here, of both kinds.
     */
    PublishRelay<Tuple3<User, Boolean, Integer>> actionRelay;
    /**
     * The activity's follow type, whose titles are followers for 0, approve for 1, remove for 2
     * and following for 3; it is -1 when none was passed.
     */
    private int mode;

    /**
     * Source-only marker for the view type values 0, 1, 2 and -1; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface UserRelationshipViewHolderType {}

    FollowersAdapter(int mode) {
        super();
        users = new ArrayList<>();
        actionRelay = PublishRelay.create();
        this.mode = mode;
    }

    /**
     * Type 0 is a plain follow row, and 1 and 2 share the pending-request layout. Any other value,
     * which getItemViewType gives as -1, gets an empty view.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 0:
                holder = new FollowViewHolder(inflater.inflate(R.layout.view_holder_activity_button, parent, false));
                break;
            case 1:
            case 2:
                holder = new PendingFollowViewHolder(inflater.inflate(R.layout.view_holder_follow_request_single, parent, false));
                break;
            default:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.view_holder_empty_view, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                FollowViewHolder followHolder = (FollowViewHolder) holder;
                followHolder.user = users.get(position);
                followHolder.followClicks = actionRelay;
                // A null name becomes empty, so the text then starts with the newline: a null name
                // and username "abc" give "\nabc".
                final String name = followHolder.user.getName() == null ? "" : followHolder.user.getName();
                final String text = name + "\n" + followHolder.user.getUsername();
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                NotificationFragmentHelper.applyBoldSpan(text, builder, name);
                NotificationFragmentHelper.applyGrayColorSpan(text, builder, followHolder.user.getUsername());
                followHolder.activityMessageView.setText(builder);
                followHolder.avatarView.setUser(followHolder.user);

                // A tap within 500 ms of the last accepted one is ignored. A blank user id is
                // filtered out before the profile opens, and the subscription ends when the avatar
                // detaches.
                RxView.clicks(followHolder.avatarView)
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .map(UserIdFunc.create(followHolder))
                        .filter(NotBlankFunc.getInstance())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(RxView.detaches(followHolder.avatarView))
                        .subscribe(OnlyNextObserver.create(ShowProfileAction.create(followHolder)));

                // The follow and following buttons are wired the same way; their handlers receive
                // the holder, whose followClicks points at actionRelay.
                RxView.clicks(followHolder.followButton)
                     .throttleFirst(500L, TimeUnit.MILLISECONDS)
                     .observeOn(AndroidSchedulers.mainThread())
                     .takeUntil(RxView.detaches(followHolder.followButton))
                     .subscribe(FollowClickAction.getInstance(followHolder));

                RxView.clicks(followHolder.followingOrRequestedButton)
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(RxView.detaches(followHolder.followingOrRequestedButton))
                        .subscribe(UnfollowClickAction.create(followHolder));

                // If you already follow the user, the button reads "following"; with a pending
                // outgoing request it reads "requested". Otherwise the follow button reads "follow
                // back" when they follow you or asked to, and "follow" when they don't.
                if (Users.isFollowedByYou(followHolder.user)) {
                    followHolder.followButton.setVisibility(View.GONE);
                    followHolder.followingOrRequestedButton.setVisibility(View.VISIBLE);
                    followHolder.followingOrRequestedButton.setText(R.string.fg_string_following);
                }
                else if (Users.isRequestedByYou(followHolder.user)) {
                    followHolder.followingOrRequestedButton.setVisibility(View.VISIBLE);
                    followHolder.followButton.setVisibility(View.GONE);
                    followHolder.followingOrRequestedButton.setText(R.string.fg_string_requested);
                } else {
                    final RelationshipStatus relationshipStatus = followHolder.user.getRelationshipStatus();
                    final boolean isFollowedByThem = relationshipStatus.isFollowedByThem() || relationshipStatus.isFollowRequestedByThem();
                    final int followStringRes = isFollowedByThem ? R.string.fg_string_follow_back : R.string.fg_string_follow;

                    followHolder.followingOrRequestedButton.setVisibility(View.GONE);
                    followHolder.followButton.setVisibility(View.VISIBLE);
                    followHolder.followButton.setText(followStringRes);

                }
            break;

            case 1:
            case 2:
                // In mode 1, rows reach here only for users who requested to follow you; in mode
                // 2, every row does.
                final PendingFollowViewHolder pendingHolder = (PendingFollowViewHolder) holder;
                pendingHolder.user = users.get(position);
                pendingHolder.actionRelay = actionRelay;
                pendingHolder.mode = mode;

                pendingHolder.avatarView.setUser(pendingHolder.user);

                // Mode 2 shows only reject, and mode 1 shows both buttons.
                switch (pendingHolder.mode) {
                    case 2:
                        pendingHolder.acceptButton.setVisibility(View.GONE);
                        pendingHolder.rejectButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pendingHolder.acceptButton.setVisibility(View.VISIBLE);
                        pendingHolder.rejectButton.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                    case -1:
                    case 3 :
                        pendingHolder.acceptButton.setVisibility(View.GONE);
                        pendingHolder.rejectButton.setVisibility(View.GONE);
                        break;
                }


                // getAdapterPosition is read at tap time, not bind time, so the reported position
                // reflects rows removed since this holder was bound.
                RxView.clicks(pendingHolder.acceptButton)
                      .throttleFirst(500L, TimeUnit.MILLISECONDS)
                      .observeOn(AndroidSchedulers.mainThread())
                      .takeUntil(RxView.detaches(pendingHolder.acceptButton))
                      .subscribe(ignored ->  {
                          pendingHolder.actionRelay.call(new Tuple3<>(pendingHolder.user, true, pendingHolder.getAdapterPosition()));
                      });

                // Reject sends false; in remove mode it is the only visible button, and the
                // activity answers it with removeFollower.
                RxView.clicks(pendingHolder.rejectButton)
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(RxView.detaches(pendingHolder.rejectButton))
                        .subscribe(ignored -> {
                            pendingHolder.actionRelay.call(new Tuple3<>(pendingHolder.user, false, pendingHolder.getAdapterPosition()));
                        });

                final String pendingName = pendingHolder.user.getName() == null ? "" : pendingHolder.user.getName();
                final String messageText = pendingName + "\n" + pendingHolder.user.getUsername();
                final SpannableStringBuilder messageBuilder = new SpannableStringBuilder(messageText);
                NotificationFragmentHelper.applyBoldSpan(messageText, messageBuilder, pendingName);
                NotificationFragmentHelper.applyGrayColorSpan(messageText, messageBuilder, pendingHolder.user.getUsername());
                pendingHolder.messageView.setText(messageBuilder);

                // The avatar view's context must be an RxBaseActivity, or the cast throws. This
                // subscription has no throttle and lasts until the activity is destroyed rather
                // than until the view detaches.
                Context context = pendingHolder.avatarView.getContext();
                RxView.clicks(pendingHolder.avatarView)
                        .compose(((RxBaseActivity) context).<Void>bindUntilEvent(ActivityEvent.DESTROY))
                        .map(ignored -> pendingHolder.user.getId())
                        .filter(Strings::isNotBlank)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OnlyNextObserver.create(id -> ProfileActivity.startWithUserId(context, id)));
            break;
        }
    }

    @Override
    public final int getItemCount() {
        return users.size();
    }

    /**
     * Maps mode to a holder type. In mode 1, a user who requested to follow you gives 2 and any
     * other user gives 0. Mode 2 always gives 1, and modes -1, 0 and 3 give 0. Any other mode
     * gives -1, the empty view.
     */
    @Override
    public final int getItemViewType(int position) {
        @UserRelationshipViewHolderType
        int holderType;

        switch (mode) {
            case 2:
                holderType = 1;
                break;
            case 1:
                holderType = Users.isFollowRequestedByThem(users.get(position)) ? 2 : 0;
                break;
            case -1:
            case 0:
            case 3 : holderType = 0;
            break;
            default:
                holderType = -1;
                break;
        }
        return  holderType;
    }
}
