/*
 * Shows a user's profile header: avatar, names, verified badge, counts, bio, website, follow or
 * edit-profile button and a three-tab strip. Construction requires an RxBaseActivity context. init
 * inflates the layout, binds the fields, draws the empty state through setUser(null) and
 * subscribes to tab clicks for the activity's lifetime. setUser stores the user that the click
 * handlers later read and picks one of three layouts: placeholder for null, the current user's own
 * profile, or another user's. Tab clicks go through the select methods, which keep one tab checked
 * and notify the optional tab listener.
 */
package com.dalviza.melribex.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.common.FullScreenImageViewActivity;
import com.dalviza.melribex.metrics.events.user.UserAvatarTappedEvent;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Uris;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.profile.RequestFollowView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

public class UserProfileHeaderView extends LinearLayout {

    /**
     * Told which tab became selected; the select methods call it only when the selection actually
     * changes, not when the checked tab is tapped again.
     */
    public interface UserProfileHeaderTabListener {
        void onFlipsTabSelected();
        void onHiddenTabSelected();
        void onLikedTabSelected();
    }

    @Bind(R.id.tab_bar)
    LinearLayout tabLayout;

    /**
     * May stay null, in which case tab changes only update the checked state.
     */
    @Nullable
    private UserProfileHeaderTabListener tabListener;

    @Bind(R.id.avatar)
    UserAvatarView avatar;
    @Bind(R.id.user_verified_badge)
    View userVerifiedBadge;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.user_real_name)
    TextView realName;
    @Bind(R.id.request_follow_view)
    public RequestFollowView requestFollowView;

    @Bind(R.id.bio)
    RichTextView bio;
    @Bind(R.id.url)
    TextView url;
    @Bind(R.id.bioContainer)
    View bioContainer;

    @Bind(R.id.following)
    TextView following;
    @Bind(R.id.followers)
    TextView followers;
    @Bind(R.id.video_views)
    TextView videoViews;

    @Bind(R.id.followButton)
    FollowUserButtonView followButton;
    // Emits each time the edit profile button is clicked
    public PublishRelay<Void> editProfileClicks = PublishRelay.create();
    @Bind(R.id.editProfileButton)
    Button editProfileButton;

    @Bind(R.id.buttonContainer) View buttonContainer;
    @Bind(R.id.followingContainer) View followingContainer;
    @Bind(R.id.followersContainer) View followersContainer;

    @Bind(R.id.tab_flips_text) CheckedTextView flipsTabText;
    @Bind(R.id.tab_hidden_text) CheckedTextView hiddenTabText;
    @Bind(R.id.tab_liked_text) CheckedTextView likedTabText;
    @Bind(R.id.tab_flips) RelativeLayout flipsTab;
    @Bind(R.id.tab_hidden) RelativeLayout hiddenTab;
    @Bind(R.id.tab_liked) RelativeLayout likedTab;

    /**
     * Last value passed to setUser, null until a user is set; the click handlers read it, so a
     * click before setUser sees null.
     */
    @Nullable
    private User user;

    /**
     * All three constructors run init, so inflating this view where the context is not an
     * RxBaseActivity throws IllegalArgumentException.
     */
    public UserProfileHeaderView(Context context) {
        super(context);
        init(context);
    }

    public UserProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserProfileHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @OnClick(R.id.avatar)
    protected void onAvatarClicked() {
        // The event is sent for every tap, even with no user. The full-screen viewer opens only
        // when a user with a non-null avatar URL is set, and its title is the username with '@' in
        // front, e.g. 'ana' gives '@ana'.
        new UserAvatarTappedEvent(user).send();
        if (Optional.ofNullable(user).map(u -> u.getAvatarUrl()).isPresent()) {
            FullScreenImageViewActivity.start(getContext(), user.getAvatarUrl().toString(), "@" + user.getUsername());
        }
    }

    @OnClick(R.id.editProfileButton)
    protected void onEditProfileClicked() {
        // The relay carries Void, so null is the only value emitted; subscribers react to the
        // emission itself.
        editProfileClicks.call(null);
    }

    @OnClick(R.id.followingContainer)
    protected void onFollowingClicked() {
        // Differs from onFollowersClicked only by the int passed (3 here, 0 there); user is null
        // if this is tapped before setUser.
        FollowerActivity.start(getContext(), 3, user);
    }

    @OnClick(R.id.followersContainer)
    protected void onFollowersClicked() {
        FollowerActivity.start(getContext(), 0, user);
    }

    @OnClick(R.id.url)
    protected void onUrlClicked() {
        // Any Throwable from building the URI or starting the activity, including a
        // NullPointerException when no user is set, is shown through RxErrors.showError instead of
        // escaping the click handler.
        try {
            Activities.startActivity(getContext(), new Intent(Intent.ACTION_VIEW).setData(Uris.toUri(user.getWebsiteUrl())));
        } catch (Throwable t) {
            RxErrors.showError(getContext(), t);
        }
    }

    private void init(Context context) {
        if (!RxBaseActivity.class.isInstance(context)) {
            throw new IllegalArgumentException("UserProfileHeaderView must be used in RxBaseActivity");
        }
        RxBaseActivity activity = (RxBaseActivity)context;

        // Inflating with this as root adds the layout's views as children here. ButterKnife.bind
        // must follow because it looks up those views, and setUser(null) must come after bind
        // because it writes through the bound fields.
        inflate(context, R.layout.view_user_profile_header_vertical, this);
        ButterKnife.bind(this);
        setUser(null);

        // Each subscription ends when the activity reaches DESTROY. Clicks go to the select
        // methods, so tapping the already checked tab does nothing.
        RxView.clicks(flipsTab).compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(i -> selectFlipsTab());
        RxView.clicks(hiddenTab).compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(i -> selectHiddenTab());
        RxView.clicks(likedTab).compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(i -> selectLikedTab());
    }

    public void setFollowUserButtonListener(FollowUserButtonView.FollowUserButtonListener listener) {
        followButton.setFollowUserButtonListener(listener);
    }

    public void setFoolowRequestButtonListener(View.OnClickListener acceptRequestListener,
                                               View.OnClickListener declineRequestListener) {
        requestFollowView.setListener(acceptRequestListener,declineRequestListener);
    }

    public void setUserProfileHeaderTabListener(@Nullable UserProfileHeaderTabListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Guarding on the current check state makes a repeat selection a no-op. Otherwise this tab is
     * checked, the other two are unchecked, and only then is the listener told; selectHiddenTab
     * and selectLikedTab follow the same steps for their tabs.
     */
    public final void selectFlipsTab() {
        if (!flipsTabText.isChecked()) {
            flipsTabText.setChecked(true);
            hiddenTabText.setChecked(false);
            likedTabText.setChecked(false);
            if (tabListener != null) {
                tabListener.onFlipsTabSelected();
            }
        }
    }

    public final void selectHiddenTab() {
        if (!hiddenTabText.isChecked()) {
            hiddenTabText.setChecked(true);
            flipsTabText.setChecked(false);
            likedTabText.setChecked(false);
            if (tabListener != null) {
                tabListener.onHiddenTabSelected();
            }
        }
    }

    public final void selectLikedTab() {
        if (!likedTabText.isChecked()) {
            likedTabText.setChecked(true);
            flipsTabText.setChecked(false);
            hiddenTabText.setChecked(false);
            if (tabListener != null) {
                tabListener.onLikedTabSelected();
            }
        }
    }

    /**
     * Null shows placeholders: a username string resource, counts of '0', and no bio, website,
     * tabs or edit button, with the follow button shown but holding no user. The current user gets
     * the edit button and tabs with no follow button. Any other user gets a follow button bound to
     * them and no tabs or edit button.
     */
    public void setUser(@Nullable User user) {
        this.user = user;

        Resources r = getResources();

        if (user == null) {
            avatar.setUser(null);
            userName.setText(R.string.fg_string_username);
            userVerifiedBadge.setVisibility(View.GONE);
            videoViews.setText("0");
            following.setText("0");
            followers.setText("0");
            editProfileButton.setVisibility(View.GONE);
            bio.setRichText(new RichText(""));
            bio.setVisibility(View.GONE);
            url.setText("");
            url.setVisibility(View.GONE);
            bioContainer.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            followButton.setUser(null);
            tabLayout.setVisibility(GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        } else if (Users.isCurrentUser(this.user)) {
            avatar.setUser(user);
            userName.setText(Users.getDisplayName(user));
            realName.setText(user.getUsername());
            userVerifiedBadge.setVisibility(user.getVerified() ? View.VISIBLE : View.GONE);
            // Each count is passed to Strings.formatAbbreviated with 1 as the second argument, the
            // same in the other-user branch.
            videoViews.setText(Strings.formatAbbreviated(user.getCounts().getPlays(), 1));
            following.setText(Strings.formatAbbreviated(user.getCounts().getFollowings(), 1));
            followers.setText(Strings.formatAbbreviated(user.getCounts().getFollowers(), 1));
            editProfileButton.setVisibility(View.VISIBLE);
            bio.setRichText(new RichText(user.getBio()));
            bio.setVisibility(Strings.isEmpty(user.getBio()) ? View.GONE : View.VISIBLE);
            url.setText(user.getWebsiteUrl());
            url.setVisibility(Strings.isEmpty(user.getWebsiteUrl()) ? View.GONE : View.VISIBLE);
            // The container is hidden only when both bio and website are empty; for example, bio
            // 'hi' with no website shows the bio, hides url and keeps the container visible.
            bioContainer.setVisibility(Strings.isEmpty(user.getWebsiteUrl()) && Strings.isEmpty(user.getBio()) ? View.GONE : View.VISIBLE);
            followButton.setVisibility(View.GONE);
            followButton.setUser(null);
            tabLayout.setVisibility(VISIBLE);
            flipsTabText.setText(r.getString(R.string.fg_flips));
            hiddenTabText.setText(r.getString(R.string.fg_hidden));
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            avatar.setUser(user);
            userName.setText(Users.getDisplayName(user));
            realName.setText(user.getUsername());
            userVerifiedBadge.setVisibility(user.getVerified() ? View.VISIBLE : View.GONE);
            videoViews.setText(Strings.formatAbbreviated(user.getCounts().getPlays(), 1));
            following.setText(Strings.formatAbbreviated(user.getCounts().getFollowings(), 1));
            followers.setText(Strings.formatAbbreviated(user.getCounts().getFollowers(), 1));
            editProfileButton.setVisibility(View.GONE);
            bio.setRichText(new RichText(user.getBio()));
            bio.setVisibility(Strings.isEmpty(user.getBio()) ? View.GONE : View.VISIBLE);
            url.setText(user.getWebsiteUrl());
            url.setVisibility(Strings.isEmpty(user.getWebsiteUrl()) ? View.GONE : View.VISIBLE);
            bioContainer.setVisibility(Strings.isEmpty(user.getWebsiteUrl()) && Strings.isEmpty(user.getBio()) ? View.GONE : View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
            // Only this branch gives the follow button a user, so follow actions target the
            // profile being viewed.
            followButton.setUser(user);
            tabLayout.setVisibility(GONE);
            flipsTabText.setText(r.getString(R.string.fg_flips));
            hiddenTabText.setText(r.getString(R.string.fg_hidden));
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }

}
