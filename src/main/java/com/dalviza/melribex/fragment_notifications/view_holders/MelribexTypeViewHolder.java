/*
 * Fills one notification row and routes each tap on it to the melribex detail screen or a profile,
 * recording which element was tapped. The row has message text with clickable spans, an avatar or
 * an emoji icon, and a cover thumbnail. The constructor binds the views and builds the corner
 * transform once, and the bind methods run each time the row is shown. Each click stream ends on
 * the DESTROY event of the hosting RxBaseActivity, so the item view's context must be one. Every
 * navigate method reads notificationActivity, so it must be set before any tap.
 */
package com.dalviza.melribex.fragment_notifications.view_holders;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.fragment_notifications.NotificationFragmentHelper;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action0;

public class MelribexTypeViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    public NotificationActivity notificationActivity;     //must be set by container.

    /**
     * Package-private so the view binder in this package can assign these four fields.
     */
    @Bind(R.id.avatar_view)
    UserAvatarView userAvatarView;
    @Bind(R.id.emoji_view)
    ImageView emojiView;
    @Bind(R.id.activity_melribex_icon)
    ImageView imageView;
    @Bind(R.id.activity_message)
    TextView activityMessageView;

    /**
     * Built once in the constructor with a 3dp radius and reused for every thumbnail load.
     */
    private RoundedCornerTransformation cornerTransformation;

    /**
     * One subscription per clickable view; its bind method unsubscribes the old one first, so a
     * reused holder does not fire the handlers of an earlier row.
     */
    private Subscription messageClickSubscription;
    private Subscription avatarClickSubscription;
    private Subscription emojiClickSubscription;
    private Subscription thumbnailClickSubscription;

    /**
     * Accepts null because the fields are still null before the first bind.
     */
    private static void unsubscribe(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public MelribexTypeViewHolder(View itemView) {
        super(itemView);
        // Must run before any method touches the view fields.
        ButterKnife.bind(this, itemView);
        context =  itemView.getContext();

        cornerTransformation = new RoundedCornerTransformation(context, (int) Styles.dipToPixels(context, 3), RoundedCornerTransformation.CornerType.ALL);
    }

    /**
     * The format resource must take the time-ago text as its argument. The whole message opens
     * the melribex, tracked as "Text".
     */
    public final void bindMessage(@StringRes int formatIdRes, final Melribex flip, String timeAgo) {
        // The format resource receives timeAgo as its only argument, and the gray span is then
        // placed over that same text.
        final String text = context.getString(formatIdRes, timeAgo);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        NotificationFragmentHelper.applyGrayColorSpan(text, builder, timeAgo);

        activityMessageView.setText(builder);
        rx.Observable<Void> clicks = RxView.clicks(activityMessageView).compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        unsubscribe(messageClickSubscription);
        messageClickSubscription = clicks.subscribe(OnlyNextObserver.create(clicked -> navigateToMelribex(context, "Text", flip)));
    }

    public final void bindUserMessage(final Melribex flip, String prefix, String timeAgo, User user) {
        bindSingleUser(prefix, timeAgo, user, () -> navigateToMelribex(context, "Text", flip));
    }

    public final void bindSingleUser(String prefix, String timeAgo, User user, Action0 onClick) {
        final ArrayList<User> objects = new ArrayList<>();
        objects.add(user);
        bindUsers(prefix, timeAgo, objects, onClick);
    }

    /**
     * Up to two users get bold clickable names that open their profiles, and users after the
     * second get none. The text after the last name runs onClick. An empty list just skips the
     * name spans, and prefix must contain the names and timeAgo.
     */
    public final void bindUsers(String prefix, String timeAgo, List<User> users, Action0 onClick) {

        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);

        if (users.size() > 0) {
            final User user = users.get(0);
            // The lambda reads users.get(0) again at tap time, so the list must not change after
            // binding.
            NotificationFragmentHelper.applyClickableSpan(prefix, builder, user.getName(), Typeface.DEFAULT_BOLD, () -> navigateToProfile(context, users.get(0).getId(), "Username"));
        }

        if (users.size() > 1) {
            final User user = users.get(1);
            NotificationFragmentHelper.applyClickableSpan(prefix, builder, user.getName(), Typeface.DEFAULT_BOLD, () -> navigateToProfile(context, users.get(1).getId(), "Username"));
        }

        // Without a name from getSecondUserName, the clickable tail is only the last character of
        // prefix.
        int lastNameStart = prefix.length() - 1;
        // If the name found for the users is not empty, set the offset to point at the end of that
        // string
        final String lastName = NotificationFragmentHelper.getSecondUserName(users);
        if (!Strings.isEmpty(lastName)) {
            // Example: prefix "Ann and Bob liked" and lastName "Bob" give 8 + 3 = 11, so the tail
            // is " liked".
            lastNameStart = prefix.lastIndexOf(lastName) + lastName.length();
        }
        String remaining = prefix.substring(lastNameStart);
        NotificationFragmentHelper.applyClickableSpan(prefix, builder, remaining, Typeface.DEFAULT, onClick);

        NotificationFragmentHelper.applyGrayColorSpan(prefix, builder, timeAgo);

        // Without LinkMovementMethod the clickable spans would not receive taps.
        activityMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        activityMessageView.setText(builder);
    }

    public final void bindAvatar(User user) {
        userAvatarView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden view's space, so the layout does not shift when a row
        // switches between avatar and emoji.
        emojiView.setVisibility(View.INVISIBLE);
        userAvatarView.setUser(user);

        unsubscribe(avatarClickSubscription);
        // Maps each tap to the user's id and drops blank ids, so a user without an id opens no
        // profile.
        avatarClickSubscription = RxView.clicks(userAvatarView).compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY))
                .map((v) -> user.getId())
                .filter(userId -> Strings.isNotBlank(userId))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(OnlyNextObserver.create((userId) -> navigateToProfile(context, userId, "Avatar")))
        ;

    }

    public final void bindEmojiIcon(int resourceId, Melribex flip) {
        userAvatarView.setVisibility(View.INVISIBLE);
        emojiView.setVisibility(View.VISIBLE);
        emojiView.setImageResource(resourceId);
        unsubscribe(emojiClickSubscription);
        // An emoji tap opens the melribex and is tracked as "Avatar", the same label as an avatar
        // tap.
        emojiClickSubscription = RxView.clicks(emojiView).compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create((v) -> navigateToMelribex(context, "Avatar", flip)));
    }

    public final void bindMelribexThumbnail(Melribex flip, Action0 callbackAction) {
        // getWidth is 0 until the view has been laid out, and that 0 is then what getCoverAsset
        // receives.
        final Asset coverAsset = Flipagrams.getCoverAsset(flip, imageView.getWidth());
        final String coverAssetUrl = coverAsset.getUrl().toString();
        GlideApp.with(imageView.getContext())
                .load(coverAssetUrl)
                .withTransformations(new Transformation[]{new CenterCrop(), cornerTransformation})
                .into(imageView);

        rx.Observable<Void> clicks = RxView.clicks(imageView).compose(((RxBaseActivity) context).bindUntilEvent(ActivityEvent.DESTROY)).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        unsubscribe(thumbnailClickSubscription);
        // The tap only runs the caller's action; this method does no navigation itself.
        thumbnailClickSubscription = clicks.subscribe(OnlyNextObserver.create(clicked -> callbackAction.call()));
    }

    void navigateToMelribex(Context context, String elementLabel, Melribex melribex) {
        MelribexDetailActivity.launchMelribex(context, melribex);
        // Tracking runs after the launch and needs notificationActivity to be set.
        NotificationFragmentHelper.trackNotificationTapped(notificationActivity.getActivityType(), elementLabel);
    }

    void navigateToMelribexComment(Context context, String elementLabel, Melribex melribex, String commentId) {
        // Only the melribex id and the comment id are passed on, not the whole melribex.
        MelribexDetailActivity.launchWithCommentId(context, melribex.getId(), commentId);
        NotificationFragmentHelper.trackNotificationTapped(notificationActivity.getActivityType(), elementLabel);
    }

    void navigateToProfile(Context context, String userId, String elementLabel) {
        ProfileActivity.startWithUserId(context, userId);
        NotificationFragmentHelper.trackNotificationTapped(notificationActivity.getActivityType(), elementLabel);
    }
}
