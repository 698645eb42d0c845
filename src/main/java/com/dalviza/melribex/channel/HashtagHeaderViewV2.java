/*
 * A LinearLayout header that shows a hashtag's description text and, when the hashtag has one, its
 * creator's name and avatar. Construction inflates the layout, binds the child views and
 * subscribes to avatar and follow-button clicks for as long as the host RxBaseActivity lives. Both
 * click streams read the hashTag field when the click happens, so they act on whatever setHashTag
 * last stored. Follow clicks are not handled here; the creator is passed to staffUserClicks or
 * nonStaffUserClicks for outside subscribers.
 */
package com.dalviza.melribex.channel;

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

public class HashtagHeaderViewV2 extends LinearLayout {

    /**
     * The host activity, used to tie the click subscriptions to its DESTROY event and to start the
     * profile screen.
     */
    RxBaseActivity activity;

    /**
     * Stays null until setHashTag gets a non-null tag, and while it is null the isNotNull filters
     * drop every click.
     */
    HashTag hashTag;

    @Bind(R.id.follow_button)    TextView followButton;
    @Bind(R.id.created_by)        View createdByView;
    @Bind(R.id.creator_container) View creatorContainer;
    @Bind(R.id.avatar)            UserAvatarView avatarView;
    @Bind(R.id.creator_name)      TextView creatorNameText;
    @Bind(R.id.body)              TextView bodyText;

    /**
     * Emits the hashtag's creator when the follow button is clicked for a followable creator who
     * is not staff.
     */
    public PublishRelay<User> nonStaffUserClicks = PublishRelay.create();
    public PublishRelay<User> staffUserClicks    = PublishRelay.create();

    public HashtagHeaderViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    public HashtagHeaderViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public HashtagHeaderViewV2(Context context) {
        super(context);
        setUp(context);
    }

    private void setUp(Context context){
        // The check applies to the context object itself, so a wrapper context around an
        // RxBaseActivity is rejected with an exception.
        if(RxBaseActivity.class.isInstance(context)) {
            activity = (RxBaseActivity) context;
        }else{
            throw new IllegalArgumentException("This class must be used in RxBaseActivity");
        }
        inflate(context, R.layout.view_hashtag_header, this);


        // Must come after inflate, because the bound views only exist once the layout has been
        // added to this view.
        ButterKnife.bind(this);
        // Avatar clicks open the creator's profile
        RxView.clicks(avatarView).map(o -> hashTag)
                .filter(Lambdas::isNotNull)
                .filter(HashTags::hasCreator)
                .map(HashTag::getCreatedByUser)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                            // Because of throttleFirst, a second tap within one second of the
                            // first is dropped.
                            ProfileActivity.start(activity, user);
                        }
                );

        // Follow button clicks are forwarded to one of the two relays
        RxView.clicks(followButton).map(o -> hashTag)
                .filter(Lambdas::isNotNull)
                .filter(HashTags::hasCreator)
                .map(HashTag::getCreatedByUser)
                .filter(Users::canBeFollowed)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.activity.bindUntilEvent(ActivityEvent.DESTROY))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    // Staff creators go to a separate relay, so subscribers can handle following
                    // them differently.
                    if(Users.isStaff(user)){
                        this.staffUserClicks.call(user);
                    }else{
                        this.nonStaffUserClicks.call(user);
                    }
                });

    }


    /**
     * Only the label changes; the follow state itself is kept by the caller.
     */
    public final void setFollowing(boolean isFollowing){
        followButton.setText(isFollowing ? R.string.fg_string_following : R.string.fg_string_follow);
    }

    public void setHashTag(HashTag hashTag) {

        // A null tag leaves the previous hashTag and body text in place.
        Optional.ofNullable(hashTag).ifPresent(tag -> {
            this.hashTag = tag;
            // Without a description, or without text in it, bodyText keeps whatever it showed
            // before.
            Optional.ofNullable(hashTag.getDescription())
                    .map(HashTag.Description::getText)
                    .ifPresent(bodyText::setText);
        });

        // Hiding first and showing again only when a creator exists means a reused header never
        // keeps a previous creator's rows visible. A null tag or a tag without a creator ends with
        // both rows hidden.
        createdByView.setVisibility(GONE);
        creatorContainer.setVisibility(GONE);
        Optional.ofNullable(hashTag)
                .map(HashTag::getCreatedByUser)
                .ifPresent(creator -> {
                    createdByView.setVisibility(VISIBLE);
                    creatorContainer.setVisibility(VISIBLE);

                    creatorNameText.setText(Users.getDisplayName(creator));
                    avatarView.setAvatarUri(creator.getAvatarUrl());
                });

    }
}
