/*
 * Shows a hashtag's header: the description text, the creator's name and avatar, and a follow
 * button whose label tracks the creator's follow state. Construction inflates the layout, binds
 * the views and subscribes to the click streams. Those streams read the hashTag field at click
 * time, so clicks are dropped until setHashTag gets a non-null hashtag. Avatar and name clicks
 * open the creator's profile, while follow-button clicks are handed to followClicks or
 * unfollowClicks. Every subscription ends when the host activity is destroyed.
 */
package com.dalviza.melribex.hashtag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.HashTag;
import com.dalviza.melribex.api.melribex.HashTags;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.user.UserAvatarView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class HashtagHeaderView extends LinearLayout {

    @Bind(R.id.created_by)    View      createdByText;
    @Bind(R.id.creator_container)     View             creatorContainer;
    @Bind(R.id.follow_button) TextView  followButton;
    @Bind(R.id.body)          TextView  body;
    @Bind(R.id.avatar)        UserAvatarView  avatar;
    @Bind(R.id.creator_name)  TextView  creatorName;

    /**
     * Host activity taken from the constructor context; it ties subscriptions to its lifecycle and
     * starts the profile screen.
     */
    RxBaseActivity activity;

    HashTag hashTag;
    /**
     * Each relay emits the creator user once per accepted follow-button click; the view only
     * emits, and acting on the click is left to whoever subscribes.
     */
    PublishRelay<User> followClicks         = PublishRelay.create();
    PublishRelay<User> unfollowClicks = PublishRelay.create();

    public HashtagHeaderView(final Context context) {
        super(context);
        init(context);
    }

    public HashtagHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HashtagHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Any other context throws, including one that merely wraps an RxBaseActivity, because the
        // subscriptions below need the activity's lifecycle binding.
        if (!RxBaseActivity.class.isInstance(context)) {
            throw new IllegalArgumentException("This class must be used in RxBaseActivity");
        }
        activity = (RxBaseActivity) context;
        inflate(context, R.layout.view_hashtag_header, this);
        // Binding must follow inflation or the required views are not found. Each stream below
        // skips clicks with no hashtag or no valid creator and passes at most the first click per
        // second; the follow stream also ignores the current user's own hashtags.
        ButterKnife.bind(this);

        // open profile on avatar clicked
        RxView.clicks(avatar)
                .map(v -> hashTag)
                .filter(Lambdas::isNotNull)
                .filter(HashTags::hasValidCreator)
                .map(h -> h.getCreatedByUser())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> ProfileActivity.startWithUser(activity, user));
        // open profile on name clicked
        RxView.clicks(creatorName)
                .map(v -> hashTag)
                .filter(Lambdas::isNotNull)
                .filter(HashTags::hasValidCreator)
                .map(h -> h.getCreatedByUser())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> ProfileActivity.startWithUser(activity, user));
        // follow / unfollow on follow button clicked
        RxView.clicks(followButton)
                .map(v -> hashTag)
                .filter(Lambdas::isNotNull)
                .filter(HashTags::hasValidCreator)
                .map(h -> h.getCreatedByUser())
                .filter(Users::isNotCurrentUser)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // A pending request counts like a follow, so clicking a button labelled
                    // Requested emits on unfollowClicks.
                    if (Users.isFollowedByYou(user) || Users.isRequestedByYou(user)) {
                        unfollowClicks.call(user);
                    } else {
                        followClicks.call(user);
                    }
                });
    }

    /**
     * Requires an earlier setHashTag with a non-null hashtag, otherwise hashTag is null and this
     * throws. Only the button label is refreshed here.
     */
    public final void setCreator(final User user) {
        hashTag.setCreatedByUser(user);
        updateFollowButton();
    }

    /**
     * Labels are chosen in priority order: following, then requested, then follow, so a user who
     * is both followed and requested shows Following.
     */
    final void updateFollowButton() {
        followButton.setText(
                Users.isFollowedByYou(hashTag.getCreatedByUser()) ? R.string.fg_string_following :
                        Users.isRequestedByYou(hashTag.getCreatedByUser()) ? R.string.fg_string_requested : R.string.fg_string_follow);
    }

    public void setHashTag(HashTag hashTag) {
        // A null argument leaves the previous hashtag, label and body text in place.
        Optional.ofNullable(hashTag).ifPresent(h -> {
            this.hashTag = h;
            this.updateFollowButton();
            // Body keeps its old text when there is no description or its text is null.
            Optional.ofNullable(hashTag.getDescription())
                    .map((HashTag.Description description) -> description.getText())
                    .ifPresent((String text) -> body.setText(text));
        });

        // Creator views are hidden on every call and shown again only when the new hashtag has a
        // creator, so a null argument hides them even though the old hashtag is kept.
        createdByText.setVisibility(GONE);
        creatorContainer.setVisibility(GONE);
        Optional.ofNullable(hashTag)
                .map((HashTag h) -> h.getCreatedByUser())
                .ifPresent(u -> {
                    createdByText.setVisibility(VISIBLE);
                    creatorContainer.setVisibility(VISIBLE);
                    // Name and avatar are set only here, from the hashtag's creator at the time of
                    // this call.
                    creatorName.setText(Users.getDisplayName(u));
                    avatar.setAvatarUri(u.getAvatarUrl());
                });
    }
}
