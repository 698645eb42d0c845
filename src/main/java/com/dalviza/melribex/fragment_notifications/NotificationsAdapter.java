/*
 * Supplies a RecyclerView with notification rows: an optional pending-follow-request row at
 * position 0, then one row per NotificationActivity. getItemViewType turns each activity's type
 * string into a view-type constant. onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder fills that holder and wires its click streams. The package-visible fields
 * activities, users and headerCount are read afresh on every bind, and hasHeader and getItem apply
 * the one-slot offset that every position lookup shares. Clicks leave the adapter through three
 * PublishRelays assigned to the holders; the adapter itself never emits on them.
 */
package com.dalviza.melribex.fragment_notifications;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.common.utility.Lists;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.activity.Comment;
import com.dalviza.melribex.api.activity.NotificationActivity;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$1;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$2;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$3;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$4;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$5;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$6;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$7;
import com.dalviza.melribex.fragment_notifications.view_holders.ButtonTypeActivityViewHolder$$Lambda$8;
import com.dalviza.melribex.fragment_notifications.view_holders.EmptyViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.MelribexTypeViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.NavigateToCommentTextAction;
import com.dalviza.melribex.fragment_notifications.view_holders.NavigateToCommentTextSecondAction;
import com.dalviza.melribex.fragment_notifications.view_holders.NavigateToMelribexButtonAction;
import com.dalviza.melribex.fragment_notifications.view_holders.NavigateToMelribexCellAction;
import com.dalviza.melribex.fragment_notifications.view_holders.NavigateToMelribexTextAction;
import com.dalviza.melribex.fragment_notifications.view_holders.HeaderTypeViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingMultipleRequestTypeViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder$$Lambda$1;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder$$Lambda$2;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder$$Lambda$3;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder$$Lambda$4;
import com.dalviza.melribex.fragment_notifications.view_holders.PendingRequestsTypeViewHolder$$Lambda$5;
import com.dalviza.melribex.fragment_notifications.view_holders.PlainTypeViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.PlainTypeViewHolder$$Lambda$1;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$1;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$2;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$3;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$4;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$5;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$6;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$7;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$8;
import com.dalviza.melribex.fragment_notifications.view_holders.PromotionalActivityViewHolder$$Lambda$9;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TimeStamps;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Maps positions 0..getItemCount()-1 onto a header slot followed by the activities. For example,
 * with headerCount 3 and 10 activities there are 11 items: position 0 is the many-users request
 * row, and position 5 shows activities.get(4).
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type constants returned by getItemViewType and switched on in both onCreateViewHolder
     * and onBindViewHolder, so the values must stay distinct. EMPTY_TYPE is also the fallback for
     * any type string getItemViewType does not recognise.
     */
    private static final int MELRIBEX_TYPE = 0;
    private static final int BUTTON_TYPE = 1;
    private static final int PLAIN_TYPE = 2;
    private static final int PENDING_REQUESTS_ONE_USER_TYPE = 3;
    private static final int PENDING_REQUESTS_MANY_USERS_TYPE = 4;
    private static final int PROMOTIONAL_TYPE = 5;
    private static final int HEADER_ACTIVITY_TYPE = 6;
    private static final int EMPTY_TYPE = 7;

    /**
     * Source-retention marker for view-type ints. It has no members and is dropped after
     * compilation, so it only documents which ints are meant and does not limit the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface NotificationViewType {}

    /**
     * Activities in display order, including entries typed "header new activity" and "header old
     * activity" that render as section headings. Their indices sit one below adapter positions
     * whenever a header row exists.
     */
    List<NotificationActivity> activities = new ArrayList<>();
    /**
     * Users shown in the request header row. The single-user row reads element 0, so this list
     * must be non-empty whenever headerCount is 1. The many-users row shows avatars only when it
     * has at least two entries.
     */
    List<User> users = new ArrayList<>();
    /**
     * Number of pending requests. A value above 0 adds the header row at position 0; a value above
     * 1 selects the many-users layout and is also the number printed in its message. Zero or a
     * negative value means no header row.
     */
    int headerCount;

    /**
     * Output relays handed to holders during binding: this one to button rows, booleanRelay to the
     * single-request row and voidRelay to the many-requests row. Code outside this adapter
     * subscribes to them to react to row actions.
     */
    PublishRelay<NotificationActivity> activityClickRelay = PublishRelay.create();
    PublishRelay<Boolean> booleanRelay = PublishRelay.create();
    PublishRelay<Void> voidRelay = PublishRelay.create();

    /**
     * Host activity kept from construction. The header case of onBindViewHolder declares a local
     * also named activity that shadows this field inside that switch.
     */
    private RxBaseActivity activity;

    /**
     * One cell-click subscription per melribex holder, keyed by holder identity. On rebind the old
     * entry is removed and unsubscribed before the new one is stored, so a recycled holder does
     * not keep a stream bound to the melribex of the row it showed before.
     */
    private final Map<RecyclerView.ViewHolder, Subscription> itemClickSubscriptions = new HashMap<>();

    NotificationsAdapter(RxBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @NotificationViewType int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case PROMOTIONAL_TYPE:
                view = inflater.inflate(R.layout.view_holder_activity_promotion, parent, false);
                vh = new PromotionalActivityViewHolder(view);
                break;
            case PLAIN_TYPE:
                view = inflater.inflate(R.layout.view_holder_activity_plain, parent, false);
                vh = new PlainTypeViewHolder(view);
                break;
            case MELRIBEX_TYPE:
                view = inflater.inflate(R.layout.view_holder_activity_melribex, parent, false);
                vh = new MelribexTypeViewHolder(view);
                break;
            case BUTTON_TYPE:
                view = inflater.inflate(R.layout.view_holder_activity_button, parent, false);
                vh = new ButtonTypeActivityViewHolder(view);
                break;
            case PENDING_REQUESTS_ONE_USER_TYPE:
                view = inflater.inflate(R.layout.view_holder_follow_request_single, parent, false);
                vh = new PendingRequestsTypeViewHolder(view);
                break;
            case HEADER_ACTIVITY_TYPE:
                view = inflater.inflate(R.layout.view_holder_activity_header, parent, false);
                vh = new HeaderTypeViewHolder(view);
                break;
            case PENDING_REQUESTS_MANY_USERS_TYPE:
                view = inflater.inflate(R.layout.view_holder_follow_request, parent, false);
                vh = new PendingMultipleRequestTypeViewHolder(view);
                break;
            case EMPTY_TYPE:
            default:
                view = inflater.inflate(R.layout.view_holder_empty_view, parent, false);
                vh = new EmptyViewHolder(view);
                break;
        }

        return vh;
    }

    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case PROMOTIONAL_TYPE:
                final PromotionalActivityViewHolder promotionalHolder = (PromotionalActivityViewHolder) viewHolder;
                // The notification is stored on the holder so the click factories built below can
                // read it from there.
                promotionalHolder.notification = getItem(position);
                ViewGroup.LayoutParams layoutParams = promotionalHolder.leftView.getLayoutParams();
                // With left assets, the width is set equal to the height to form a square slot.
                // Without them the width becomes 0, which collapses the slot. The requestLayout
                // call after this branch applies either width.
                if (Lists.isEmpty(promotionalHolder.notification.getLeftAssets()) == false) {
                    layoutParams.width = layoutParams.height;
                    final Uri parsedLeftDeepLinkUri = Uri.parse(promotionalHolder.notification.getLeftDeepLink());
                    // Picks the asset whose size best matches the view's current pixel width, then
                    // loads it with a circular crop.
                    final Asset leftAsset = Assets.findClosestSize(promotionalHolder.notification.getLeftAssets(), promotionalHolder.leftView.getWidth());
                    GlideApp.with(promotionalHolder.leftView.getContext())
                        .load(leftAsset.getUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(promotionalHolder.leftView);

                    // throttleFirst passes the first click and drops any others within 250 ms. For
                    // example, taps at 0, 100 and 300 ms forward only the taps at 0 and 300.
                    // takeUntil ends the stream once the view detaches from its window.
                    RxView.clicks(promotionalHolder.leftView)
                        .throttleFirst(250, TimeUnit.MILLISECONDS)
                        .takeUntil(RxView.detaches(promotionalHolder.leftView))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OnlyNextObserver.create(PromotionalActivityViewHolder$$Lambda$1.lambdaFactory$(promotionalHolder, parsedLeftDeepLinkUri)));
                } else {
                    layoutParams.width = 0;
                }
                promotionalHolder.leftView.requestLayout();

                // The centre deep link is parsed once per bind and captured by the text-click
                // observer below, rather than being read again at click time.
                final Uri parsedCenterDeepLinkUri = Uri.parse(promotionalHolder.notification.getCenterDeepLink());
                RxView.clicks(promotionalHolder.richTextView)
                    .throttleFirst(250, TimeUnit.MILLISECONDS)
                    .takeUntil(RxView.detaches(promotionalHolder.richTextView))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(PromotionalActivityViewHolder$$Lambda$2.lambdaFactory$(promotionalHolder, parsedCenterDeepLinkUri)));
                promotionalHolder.richTextView.setLinkColor(ContextCompat.getColor(promotionalHolder.richTextView.getContext(), R.color.fg_color_dark_text));
                promotionalHolder.richTextView.setLinkClickable(true);
                promotionalHolder.richTextView.setRichText(promotionalHolder.notification.getMessage());

                // Two separate subscriptions listen to the same itemClicks stream. Each applies
                // its own filter and mapping before reaching its own subscriber on the holder, and
                // both end when the rich text view detaches.
                promotionalHolder.richTextView
                    .itemClicks
                    .takeUntil(RxView.detaches(promotionalHolder.richTextView))
                    .filter(PromotionalActivityViewHolder$$Lambda$3.lambdaFactory$())
                    .map(PromotionalActivityViewHolder$$Lambda$4.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PromotionalActivityViewHolder$$Lambda$5.lambdaFactory$(promotionalHolder));

                promotionalHolder.richTextView
                    .itemClicks
                    .takeUntil(RxView.detaches(promotionalHolder.richTextView))
                    .filter(PromotionalActivityViewHolder$$Lambda$6.lambdaFactory$())
                    .map(PromotionalActivityViewHolder$$Lambda$7.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PromotionalActivityViewHolder$$Lambda$8.lambdaFactory$(promotionalHolder));

                // With right assets, the image is centre-cropped and then passed through the
                // holder's corner transformation. Without them, the pending Glide request is
                // cleared so a recycled view does not keep the previous row's image. The click
                // listener is also removed, which replaces any listener installed by an earlier
                // RxView.clicks.
                if (Lists.isEmpty(promotionalHolder.notification.getRightAssets()) == false) {
                    final Uri parsedRightDeepLinkUri = Uri.parse(promotionalHolder.notification.getRightDeepLink());
                    final Asset rightAsset = Assets.findClosestSize(promotionalHolder.notification.getRightAssets(), promotionalHolder.rightView.getWidth());
                    GlideApp.with(promotionalHolder.rightView.getContext())
                        .load(rightAsset.getUrl())
                        .withTransformations(new Transformation[]{new CenterCrop(), promotionalHolder.cornerTransformation})
                        .into(promotionalHolder.rightView);

                    RxView.clicks(promotionalHolder.rightView)
                        .throttleFirst(250, TimeUnit.MILLISECONDS)
                        .takeUntil(RxView.detaches(promotionalHolder.rightView))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OnlyNextObserver.create(PromotionalActivityViewHolder$$Lambda$9.lambdaFactory$(promotionalHolder, parsedRightDeepLinkUri)));
                } else {
                    GlideApp.with(promotionalHolder.rightView.getContext()).clear(promotionalHolder.rightView);
                    promotionalHolder.rightView.setOnClickListener(null);
                }
                break;
            // getItemViewType gives this type only for the two header strings, so the default
            // branch is never reached from a correctly bound position.
            case HEADER_ACTIVITY_TYPE:
                final HeaderTypeViewHolder headerHolder = (HeaderTypeViewHolder) viewHolder;
                final NotificationActivity activity = getItem(position);
                switch(activity.getActivityType()) {
                    case "header old activity":
                        headerHolder.headerView.setText(R.string.fg_notification_older);
                        break;

                    case "header new activity":
                        headerHolder.headerView.setText(R.string.fg_notificaiton_newer);
                        break;
                    default:
                        break;
                }
                break;
            case PLAIN_TYPE:
                // The plain row stores its activity on the holder. Clicks on the message are sent
                // to an observer built from the holder and this activity's melribex.
                final PlainTypeViewHolder plainHolder = (PlainTypeViewHolder) viewHolder;
                plainHolder.activity = getItem(position);
                final Melribex melribex = plainHolder.activity.getMelribex();
                RxView.clicks(plainHolder.activityMessageView)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        OnlyNextObserver.create(
                            PlainTypeViewHolder$$Lambda$1.create(plainHolder, melribex)
                            )
                        );

                // The timestamp is formatted once and used twice: inserted into the message text,
                // then located again to apply the gray span.
                final String timeStamp = TimeStamps.formatTimeStamp(plainHolder.activity.getDateCreated());
                String content;
                final Context context = plainHolder.activityMessageView.getContext();
                final SpannableStringBuilder spannableStringBuilder;
                // The two duration types share one format string and emoji. getItemViewType gives
                // PLAIN_TYPE only for the three strings handled here, so the early return in
                // default does not happen for bound positions.
                switch (plainHolder.activity.getActivityType()) {
                    case "UserDurationViewedThresholdReachedActivity":
                    case "DurationViewedThresholdReachedActivity":
                        // The count is turned into a string once so that the same text is both the
                        // format argument and the string passed to applyBoldSpan.
                        final String durationViewed = String.valueOf(plainHolder.activity.getDurationViewed());
                        content = String.format(context.getString(R.string.fg_notification_duration_threshold), durationViewed, timeStamp);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        NotificationFragmentHelper.applyBoldSpan(content, spannableStringBuilder, durationViewed);
                        plainHolder.emojiView.setImageResource(R.drawable.fg_emoji_ok_hand);
                        break;
                    case "RankedOnHashtagLeaderboardActivity":
                        // Both the position and the hashtag are passed to applyBoldSpan
                        // separately, so the message gets two bold runs besides the gray
                        // timestamp.
                        final String rankedQuantity = String.valueOf(plainHolder.activity.getPosition());
                        final String hashtag = plainHolder.activity.getHashtag();
                        content = String.format(context.getString(R.string.fg_notification_ranked_on_hashtag_leader_board), rankedQuantity, hashtag, timeStamp);
                        spannableStringBuilder = new SpannableStringBuilder(content);
                        NotificationFragmentHelper.applyBoldSpan(content, spannableStringBuilder, rankedQuantity);
                        NotificationFragmentHelper.applyBoldSpan(content, spannableStringBuilder, hashtag);
                        plainHolder.emojiView.setImageResource(R.drawable.fg_emoji_smile_face);
                        break;
                    default:
                        return;
                }

                // The gray span and setText run only for non-empty content. Both assignments in
                // the switch always produce content before reaching this point.
                if (Strings.isEmpty(content) == false) {
                    NotificationFragmentHelper.applyGrayColorSpan(content, spannableStringBuilder, timeStamp);
                    plainHolder.activityMessageView.setText(spannableStringBuilder);
                }
                break;

            case MELRIBEX_TYPE:
                final MelribexTypeViewHolder melribexHolder = (MelribexTypeViewHolder) viewHolder;
                // Every branch below reads the activity through the holder field set here, and the
                // click factories receive the holder together with melribex1.
                melribexHolder.notificationActivity = getItem(position);
                final Melribex melribex1 = melribexHolder.notificationActivity.getMelribex();

                switch (melribexHolder.notificationActivity.getActivityType()) {
                    case "MelribexLikedActivity":
                        // The liker list merges the other users with the main user and sorts it by
                        // name length. That sorted list is used both to build the "liked your
                        // video" text and as the user list bound to the row.
                        final List<User> others = melribexHolder.notificationActivity.getOthers();
                        final User retrieveUser = melribexHolder.notificationActivity.getUser();
                        melribexHolder.bindAvatar(retrieveUser);
                        final String timeStamp1 = TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated());
                        List<User> likers = NotificationFragmentHelper.mergeUserWithList(others, retrieveUser);
                        NotificationFragmentHelper.sortUsersByNameLength(likers);

                        melribexHolder.bindUsers(
                            NotificationFragmentHelper.buildLikedYourVideoText(melribexHolder.context, likers, timeStamp1),
                            timeStamp1,
                            likers,
                            NavigateToMelribexTextAction.create(melribexHolder, melribex1));
                        break;
                    case "MelribexUserTaggedActivity":
                        final User taggedUser = melribexHolder.notificationActivity.getUser();
                        melribexHolder.bindAvatar(taggedUser);
                        final String timeStamp3 = TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated());
                        melribexHolder.bindUserMessage(melribex1,
                            melribexHolder.context.getString(R.string.fg_notification_tagged_in_melribex, taggedUser.getName(), timeStamp3), timeStamp3, taggedUser);
                        break;
                    case "CommentLikedActivity":
                        final User user = melribexHolder.notificationActivity.getUser();
                        final Comment comment1 = melribexHolder.notificationActivity.getComment();
                        melribexHolder.bindAvatar(user);
                        final String timeStamp2 = TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated());
                        // The comment's text and the user's name are both inserted into the format
                        // string, so the activity must carry a comment and a user, or these calls
                        // fail before binding.
                        final String content1 = melribexHolder.context.getString(R.string.fg_notification_liked_your_comment, user.getName(), comment1.getComment().getText(), timeStamp2);
                        melribexHolder.bindUserMessage(melribex1, content1, timeStamp2, user);
                        break;
                    case "CommentMentionedActivity":
                    case "MelribexMentionedActivity":
                        final User mentionedUser = melribexHolder.notificationActivity.getUser();
                        melribexHolder.bindAvatar(mentionedUser);
                        final String timeStamp4 = TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated());
                        melribexHolder.bindUserMessage(melribex1, melribexHolder.context.getString(R.string.fg_notification_mentioned_in_melribex, mentionedUser.getName(), timeStamp4), timeStamp4, mentionedUser);
                        break;
                    case "MelribexCommentedActivity":
                        final Comment comment = melribexHolder.notificationActivity.getComment();
                        final User firstUser = melribexHolder.notificationActivity.getUser();
                        melribexHolder.bindAvatar(firstUser);
                        final String commentedTimeStamp = TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated());
                        final String message = melribexHolder.context.getString(R.string.fg_notification_video_commented, firstUser.getName(), comment.getComment().getText(), commentedTimeStamp);
                        // This type binds its own thumbnail with a comment-navigation action. The
                        // check further down skips the generic thumbnail binding for it so that
                        // action is not replaced.
                        melribexHolder.bindSingleUser(message, commentedTimeStamp, firstUser,
                            NavigateToCommentTextAction.create(melribexHolder, melribex1, comment));

                        melribexHolder.bindMelribexThumbnail(melribex1,
                            NavigateToCommentTextSecondAction.create(melribexHolder, melribex1, comment));
                        break;
                    case "MelribexSharedActivity":
                        melribexHolder.bindAvatar(melribexHolder.notificationActivity.getUser());
                        melribexHolder.bindMessage(R.string.fg_notification_shared_video, melribex1, TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated()));
                        break;
                    case "FirstViewReceivedActivity":
                        melribexHolder.bindEmojiIcon(R.drawable.fg_emoji_smile_face, melribex1);
                        melribexHolder.bindMessage(R.string.fg_notification_video_was_just_viewed, melribex1, TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated()));
                        break;
                    case "CurrencyBoostThresholdReachedActivity":
                        melribexHolder.bindEmojiIcon(R.drawable.fg_emoji_heart_eyes, melribex1);
                        melribexHolder.bindMessage(R.string.fg_notification_currency_boost_threshold_reached, melribex1, TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated()));
                        break;
                    case "MelribexFeaturedActivity":
                        melribexHolder.bindEmojiIcon(R.drawable.fg_emoji_raising_hands, melribex1);
                        melribexHolder.bindMessage(R.string.fg_notification_melribex_featured, melribex1, TimeStamps.formatTimeStamp(melribexHolder.notificationActivity.getDateCreated()));
                        break;

                    default:
                        // getItemViewType also gives MELRIBEX_TYPE to
                        // "MelribexAddedToChallengeActivity" and "ReflippedActivity". Those reach
                        // this return, so their rows get only notificationActivity assigned, with
                        // no cell-click subscription and no thumbnail binding.
                        return;
                }

                // The subscription ends on the next bind of this holder or on the activity's
                // DESTROY event. The holder's context must therefore be an RxBaseActivity, or this
                // cast throws.
                final Subscription previousItemClick = itemClickSubscriptions.remove(melribexHolder);
                if (previousItemClick != null) {
                    previousItemClick.unsubscribe();
                }
                // The new subscription is stored under the same holder key. bindUntilEvent
                // additionally ends it when the activity reaches DESTROY, even if the holder is
                // never rebound.
                itemClickSubscriptions.put(melribexHolder, RxView.clicks(melribexHolder.itemView)
                    .compose(((RxBaseActivity) melribexHolder.context).bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NavigateToMelribexCellAction.create(melribexHolder, melribex1)));

                // Every melribex type except the commented one gets the thumbnail bound here with
                // the generic button action.
                if ("MelribexCommentedActivity".equals(melribexHolder.notificationActivity.getActivityType()) == false) {
                    melribexHolder.bindMelribexThumbnail(melribex1,
                        NavigateToMelribexButtonAction.create(melribexHolder, melribex1));
                }
                break;

            case BUTTON_TYPE:
                final ButtonTypeActivityViewHolder buttonHolder = (ButtonTypeActivityViewHolder) viewHolder;
                // user1 is chosen per type, the contact for a joined contact and the follower for
                // a follow. The shared click wiring after the switch then uses whichever was
                // chosen.
                buttonHolder.activity = getItem(position);
                User user1;
                switch (buttonHolder.activity.getActivityType()) {
                    case "ContactJoinedActivity":
                        final String timeStamp6 = TimeStamps.formatTimeStamp(buttonHolder.activity.getDateCreated());
                        final Context context1 = buttonHolder.messageView.getContext();
                        final String firstName = buttonHolder.activity.getContact().getName();
                        // The source name decides the format string. "Address Book" uses a string
                        // that takes only the name and timestamp; every other source, including
                        // the blanked "unknown", goes into the three-argument string.
                        String source = NotificationFragmentHelper.getActivitySourceName(buttonHolder.activity);
                        final String contactName;

                        switch (source) {
                            case "Address Book":
                                contactName = String.format(context1.getString(R.string.fg_notification_contact_friend_joined), firstName, timeStamp6);
                                break;
                            case "unknown":
                                // an unknown source is shown without a name
                                source = "";
                                // falls through
                            default:
                                contactName = String.format(context1.getString(R.string.fg_notification_friend_joined), source, firstName, timeStamp6);
                                break;

                        }
                        buttonHolder.bindMessage(contactName, firstName, timeStamp6);
                        user1 = buttonHolder.activity.getContact();
                        break;
                    case "UserFollowedActivity":
                        final Context context2 = buttonHolder.messageView.getContext();
                        final String timeStamp5 = TimeStamps.formatTimeStamp(buttonHolder.activity.getDateCreated());
                        final String userName = buttonHolder.activity.getFollower().getName();
                        final String content2 = String.format(context2.getString(R.string.fg_notification_started_following_you), userName, timeStamp5);
                        buttonHolder.bindMessage(content2, userName, timeStamp5);
                        user1 = buttonHolder.activity.getFollower();
                        break;
                    // getItemViewType gives BUTTON_TYPE only to the two types above, so this
                    // branch does not run for bound positions. If it did, only the relay would be
                    // set and no clicks would be wired.
                    default:
                        buttonHolder.activityRelay = activityClickRelay;
                        return;
                }
                // Message and avatar clicks both map the click to user1 and pass it through a
                // filter before reaching the holder's observer. The follow and
                // following-or-requested buttons instead go directly to subscribers built from the
                // holder and user1.
                RxView.clicks(buttonHolder.messageView)
                    .map(ButtonTypeActivityViewHolder$$Lambda$4.lambdaFactory$(user1))
                    .filter(ButtonTypeActivityViewHolder$$Lambda$5.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(ButtonTypeActivityViewHolder$$Lambda$6.lambdaFactory$(buttonHolder)));
                buttonHolder.avatarView.setUser(user1);
                RxView.clicks(buttonHolder.avatarView)
                    .map(ButtonTypeActivityViewHolder$$Lambda$1.lambdaFactory$(user1))
                    .filter(ButtonTypeActivityViewHolder$$Lambda$2.lambdaFactory$())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OnlyNextObserver.create(ButtonTypeActivityViewHolder$$Lambda$3.lambdaFactory$(buttonHolder)));
                RxView.clicks(buttonHolder.followButton)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ButtonTypeActivityViewHolder$$Lambda$7.lambdaFactory$(buttonHolder, user1));
                RxView.clicks(buttonHolder.followingOrRequestedButton)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ButtonTypeActivityViewHolder$$Lambda$8.lambdaFactory$(buttonHolder, user1));

                // The follow state is refreshed from user1 after the listeners are attached, and
                // the relay is assigned last. The relay is therefore only in place once binding
                // has completed.
                buttonHolder.updateFollowState(user1);
                buttonHolder.activityRelay = activityClickRelay;
                break;
            case PENDING_REQUESTS_ONE_USER_TYPE:
                final PendingRequestsTypeViewHolder singleRequestHolder = (PendingRequestsTypeViewHolder) viewHolder;
                singleRequestHolder.users = users;
                // The avatar, the message and the avatar click all use element 0 of users. An
                // empty list throws here, which is why headerCount of 1 needs at least one user.
                final User first = singleRequestHolder.users.get(0);
                singleRequestHolder.userAvatarViewSingle.setUser(first);
                // The accept and reject streams apply observeOn before throttleFirst, so the 500
                // ms window is measured on the main thread. Both streams stop when their button
                // detaches.
                RxView.clicks(singleRequestHolder.buttonAccept)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(RxView.detaches(singleRequestHolder.buttonAccept))
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(PendingRequestsTypeViewHolder$$Lambda$4.create(singleRequestHolder));
                RxView.clicks(singleRequestHolder.buttonReject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(RxView.detaches(singleRequestHolder.buttonReject))
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(PendingRequestsTypeViewHolder$$Lambda$5.create(singleRequestHolder));

                User user2 = singleRequestHolder.users.get(0);

                // Only the user's name is inserted and then passed to applyBoldSpan. This row
                // shows no timestamp.
                String content2 = String.format(singleRequestHolder.messageView.getContext().getString(R.string.fg_string_message_single_requests), user2.getName());
                SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(content2);
                NotificationFragmentHelper.applyBoldSpan(content2, spannableStringBuilder2, user2.getName());
                singleRequestHolder.messageView.setText(spannableStringBuilder2);

                final Context context3 = singleRequestHolder.userAvatarViewSingle.getContext();
                // The avatar click is mapped to the first user and filtered before a 500 ms
                // throttle. It ends on detach and reaches an observer built from the avatar view's
                // context.
                RxView.clicks(singleRequestHolder.userAvatarViewSingle)
                    .map(PendingRequestsTypeViewHolder$$Lambda$1.create(first))
                    .filter(PendingRequestsTypeViewHolder$$Lambda$2.getInstance())
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(RxView.detaches(singleRequestHolder.userAvatarViewSingle))
                    .subscribe(OnlyNextObserver.create(PendingRequestsTypeViewHolder$$Lambda$3.create(context3)));

                singleRequestHolder.actionRelay = booleanRelay;
                break;
            case PENDING_REQUESTS_MANY_USERS_TYPE:
                final PendingMultipleRequestTypeViewHolder manyRequestsHolder = (PendingMultipleRequestTypeViewHolder) viewHolder;
                manyRequestsHolder.users = users;
                // requestCount copies headerCount, which is the number printed in the message
                // rather than users.size(). For example, headerCount 4 with two loaded users
                // prints 4 and shows two avatars.
                manyRequestsHolder.requestCount = headerCount;

                final String spannableMessage = String.format(manyRequestsHolder.messageView.getContext().getString(R.string.fg_string_message_many_requests), String.valueOf(manyRequestsHolder.requestCount));
                final SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder(spannableMessage);
                NotificationFragmentHelper.applyBoldSpan(spannableMessage, spannableStringBuilder1, String.valueOf(manyRequestsHolder.requestCount));
                manyRequestsHolder.messageView.setText(spannableStringBuilder1);

                // With fewer than two users both avatar views are left as they were, so a recycled
                // holder keeps whatever avatars it showed before.
                if (manyRequestsHolder.users.size() >= 2) {
                    manyRequestsHolder.userAvatarView1.setUser(manyRequestsHolder.users.get(0));
                    manyRequestsHolder.userAvatarView2.setUser(manyRequestsHolder.users.get(1));
                }
                manyRequestsHolder.clickRelay = voidRelay;
                break;
        }
    }

    @Override
    public final @NotificationViewType int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            if (headerCount > 1) {
                return PENDING_REQUESTS_MANY_USERS_TYPE;
            }
            return PENDING_REQUESTS_ONE_USER_TYPE;
        }

        final int postHeaderPosition = position - (hasHeader() ? 1 : 0);
        final NotificationActivity activity = activities.get(postHeaderPosition);
        @NotificationViewType int type;
        // The type string alone decides the layout. Any string not listed maps to EMPTY_TYPE, so
        // new server types render as empty rows instead of failing a cast during binding.
        switch (activity.getActivityType()) {
            case "CurrencyBoostThresholdReachedActivity":
            case "FirstViewReceivedActivity":
            case "MelribexFeaturedActivity":
            case "MelribexLikedActivity":
            case "MelribexCommentedActivity":
            case "MelribexUserTaggedActivity":
            case "CommentLikedActivity":
            case "MelribexAddedToChallengeActivity":
            case "MelribexMentionedActivity":
            case "MelribexSharedActivity":
            case "CommentMentionedActivity":
            case "ReflippedActivity":
                type = MELRIBEX_TYPE;
                break;
            case "DurationViewedThresholdReachedActivity":
            case "RankedOnHashtagLeaderboardActivity":
            case "UserDurationViewedThresholdReachedActivity":
                type = PLAIN_TYPE;
                break;
            case "ContactJoinedActivity":
            case "UserFollowedActivity":
                type = BUTTON_TYPE;
                break;
            case "header new activity":
            case "header old activity":
                type = HEADER_ACTIVITY_TYPE;
                break;
            case "PromotionalActivity":
                type = PROMOTIONAL_TYPE;
                break;
            default:
                type = EMPTY_TYPE;
                break;
        }

        return type;
    }

    @Override
    public final int getItemCount() {
        // One extra slot for the header. For example, 0 activities with headerCount 2 still yields
        // a single row.
        return activities.size() + (hasHeader() ? 1 : 0);
    }

    /**
     * The single test behind every header offset. The size of users plays no part in it.
     */
    private boolean hasHeader() {
        return headerCount > 0;
    }

    /**
     * Converts an adapter position to an activity index. It must not be called with position 0
     * while a header exists, because that would ask for index -1.
     */
    private NotificationActivity getItem(int position) {
        return activities.get(position - (hasHeader() ? 1 : 0));
    }
}
