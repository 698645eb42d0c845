/*
 * Drives a scrolling detail screen for one melribex: row 0 is a single detail view with playback,
 * like, follow and overflow-menu actions, row 1 a caption header, then one row per comment or a
 * single empty row, then a footer showing paging state. The adapter holds the melribex, the
 * comment list and its cursor. setCommentPage and appendCommentPage fill the list, while scroll
 * events near the end ask for further pages through loadMoreRelay, gated by loadingMore and
 * loadError. User actions leave through PublishRelay fields for outside subscribers. It must be
 * attached to its RecyclerView before binding, since attaching creates the API client and the menu
 * helper.
 */
package com.dalviza.melribex.feed.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.comment.MelribexCommentView;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTReplyClickEvent;
import com.dalviza.melribex.profile.MyProfileActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxRecyclerViews;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Row layout for n comments: positions 0 and 1 are fixed, comments sit at their list index plus 2,
 * and the footer is last; with n = 0 a single empty row takes position 2, so the count is max(n,
 * 1) + 3.
 */
public class MelribexDetailViewAdapterV2 extends RecyclerView.Adapter {
    /**
     * Applied to the detail view on each bind of row 0 when non-null; the adapter never clears it.
     */
    public Drawable coverDrawable;
    Melribex melribex;
    /**
     * Cursor from the most recent page; null until the first page arrives, which keeps load-more
     * off in both the footer and the scroll trigger.
     */
    ApiCursor commentCursor;
    List<MelribexComment> comments = new ArrayList<>();
    public MelribexDetailViewV2 detailView;
    /**
     * Emits the cursor so a subscriber can fetch the next comment page; the adapter fetches
     * nothing itself, and the loading state stays set until appendCommentPage, setMelribex or a
     * failure passed through withLoadingState clears it.
     */
    PublishRelay<ApiCursor> loadMoreRelay = PublishRelay.create();

    /**
     * The relays below carry user actions out of the adapter; nothing in this class subscribes to
     * them.
     */
    PublishRelay<RichTextItem> richTextClickRelay = PublishRelay.create();
    PublishRelay<MelribexComment> commentDeleteRelay = PublishRelay.create();
    PublishRelay<MelribexComment> commentReportRelay = PublishRelay.create();
    PublishRelay<String>           replyClickRelay    = PublishRelay.create();
    PublishRelay<Boolean> commentButtonRelay = PublishRelay.create();
    /**
     * Pairs an action name with a source, such as ("Like", source) or ("Follow", "follow"), when a
     * signed-out user tries a gated action.
     */
    PublishRelay<Pair<String, String>> loginRequiredRelay = PublishRelay.create();
    PublishRelay<Melribex> likeSuccessRelay = PublishRelay.create();
    PublishRelay<Melribex> playedRelay = PublishRelay.create();

    /**
     * Read on each bind of row 0 to start or pause playback; pauseVideo and resumeVideo flip it
     * and rebind that row.
     */
    private boolean autoPlay = true;
    /**
     * Passed to each newly created detail view as its cover override size; -1 until setCoverSize
     * is called, and a later change does not resize a view that already exists.
     */
    private int coverWidth = -1;
    private int coverHeight = -1;

    RxBaseActivity activity;
    RecyclerView recyclerView;
    MelribexDetailViewOverflowMenuHelperV2 overflowMenuHelper;
    MelribexApi melribexApi;
    /**
     * True while a page request is running; the scroll trigger skips while it is set, and the
     * footer shows its loading state from it.
     */
    boolean loadingMore = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row 0 is bound through the detailView field rather than holder.view, so it always
        // targets the most recently created detail view.
        BasicViewHolder holder = (BasicViewHolder) viewHolder;
        switch (getItemViewType(position))
        {
            case 0:
            {
                if (coverDrawable != null) {
                    detailView.setCoverDrawable(coverDrawable);
                }
                detailView.setMelribex(melribex);

                if (melribex != null)
                {
                    // A melribex without a video asset is treated as static and wraps its content
                    // height, while a video fills the parent height.
                    boolean isStatic = Flipagrams.getVideoAsset(melribex) == null;
                    if (isStatic)
                    {
                        detailView.setLayoutParams(LayoutParamsBuilder.newParams()
                                                           .width(ViewGroup.LayoutParams.MATCH_PARENT)
                                                           .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                                                           .params);
                    }
                    else
                    {
                        detailView.setLayoutParams(LayoutParamsBuilder.newParams()
                                                           .width(ViewGroup.LayoutParams.MATCH_PARENT)
                                                           .height(ViewGroup.LayoutParams.MATCH_PARENT)
                                                           .params);
                    }
                }
                // Listeners are set again on every bind, replacing the earlier ones on the same
                // view.
                detailView.setOnMelribexLikeClickedListener((view, source) -> {

                    if (!AuthApi.isLoggedIn())
                    {
                        loginRequiredRelay.call(new Pair<>("Like", source));
                    }
                    else
                    {

                        // This local shadows the field, so the count change below applies to the
                        // melribex the view showed when clicked, even if the field was replaced
                        // since.
                        final Melribex melribex = view.melribex;
                        Observable.just(view.melribex)
                                .flatMap(likedMelribex -> {
                                    Observable<Melribex> melribexObservable;
                                    if (!likedMelribex.isLiked())
                                    {
                                        melribexObservable = melribexApi.likeMelribex(likedMelribex, source);
                                    }
                                    else
                                    {
                                        // The unlike response is checked, its "melribex" object
                                        // extracted, and the unlike is tracked only after both
                                        // succeed.
                                        melribexObservable = melribexApi.melribexService.unlike(likedMelribex.getId())
                                                .subscribeOn(Schedulers.io())
                                                .compose(AbstractApi.checkResponse())
                                                .map(AbstractApi.extract(Melribex.class, "melribex"))
                                                .doOnNext(unliked -> melribexApi.trackUnlike(likedMelribex, source));
                                    }

                                    return melribexObservable;
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxErrors.errorTransformer(activity))
                                .subscribe(result -> {

                                    // Worked example: 10 likes and not liked, the like returns
                                    // liked, so likes becomes 11; a later unlike returning not
                                    // liked brings it back to 10. The count is adjusted locally,
                                    // not taken from the result.
                                    int likeChange = result.isLiked() ? 1 : -1;
                                    melribex.getCounts().setLikes(melribex.getCounts().getLikes() + likeChange);
                                    melribex.setLiked(result.isLiked());
                                    view.updateMelribex(melribex);
                                    likeSuccessRelay.call(result);
                                });
                    }
                });

                detailView.setOnMelribexCommentButtonClicked(() -> {
                    commentButtonRelay.call(true);
                });
                detailView.setOnMelribexCommentClickedListener(() -> {
                    // Scrolls to the fixed adapter position 3, whatever the number of comments.
                    recyclerView.smoothScrollToPosition(3);
                });

                detailView.setOnMelribexPlayedListener((melribex) -> {
                    playedRelay.call(melribex);
                });

                detailView.setOnFollowUserClickedListener((view) -> {
                    if (!AuthApi.isLoggedIn())
                    {
                        loginRequiredRelay.call(new Pair<>("Follow", "follow"));
                    }
                    else
                    {
                        // Follow is shown optimistically: the check mark appears and the container
                        // fades before any request, and doOnError below restores the text if the
                        // chain fails.
                        Observable.just(view.melribex)
                                .doOnNext(f -> {
                                    view.followText.setVisibility(View.INVISIBLE);
                                    view.followedCheckMark.setVisibility(View.VISIBLE);
                                    AnimUtils.startAnimation(view.followContainer, view.getContext(), R.anim.fg_fade_out_slow);
                                })
                                .filter(f -> !Users.isFollowedByYou(f.getCreatedBy()))
                                .flatMap(f -> {
                                    MelribexApi api = melribexApi;
                                    // A missing creator throws inside flatMap, which becomes an
                                    // error and reaches the restore step below.
                                    if (f.getCreatedBy() == null) {
                                        throw new NullPointerException("melribex.getCreatedBy() == null");
                                    }
                                    // The follow response is checked, and its "user" object
                                    // replaces the melribex's creator before the stored copy is
                                    // updated.
                                    return api.userService.followUser(f.getCreatedBy().getId())
                                            .subscribeOn(Schedulers.io())
                                            .compose(AbstractApi.checkResponse())
                                            .map(AbstractApi.extract(User.class, "user"))
                                            .doOnNext(followedUser -> f.setCreatedBy(followedUser));
                                })
                                .flatMap(user -> {
                                    // reload the stored melribex of the current user so it picks up the followed creator
                                    MelribexApi api = melribexApi;
                                    String melribexId = view.melribex.getId();
                                    MelribexDao dao = api.melribexDao;
                                    String userId = MelribexApi.requireUserId();
                                    Objects.requireNonNull(userId, "userId is required");
                                    Objects.requireNonNull(melribexId, "melribexId is required");
                                    // Looks up the stored row for this user and melribex;
                                    // mapToOneOrDefault gives null when there is none, first takes
                                    // a single result and stops watching the table, and the null
                                    // filter means nothing goes downstream when the melribex was
                                    // never stored.
                                    String sql = "select * from " + dao.tableName + "    where user_id=?    and melribex_id=? ";
                                    return dao.briteDatabase.createQuery(dao.tableName, sql, new String[]{userId, melribexId})
                                            .mapToOneOrDefault(MelribexDao.payloadMapper, null)
                                            .first()
                                            .filter(stored -> stored != null)
                                            .doOnNext(stored -> api.saveCreatedBy(stored, user));
                                })
                                .share()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(error -> {
                                    view.followText.setVisibility(View.VISIBLE);
                                    view.followedCheckMark.setVisibility(View.INVISIBLE);
                                    view.followContainer.clearAnimation();
                                    view.post(view::requestLayout);
                                })
                                .compose(RxErrors.errorTransformer(activity))
                                .map(f -> f.getCreatedBy())
                                .filter(user -> Lambdas.isNotNull(user))
                                .subscribe(user -> {
                                    // Only a non-null creator replaces the one on the view's
                                    // melribex.
                                    view.melribex.setCreatedBy(user);
                                });
                    }
                });

                if (autoPlay)
                {
                    detailView.video.player.playerControl.playWhenReady = true;
                    detailView.video.player.playerControl.start();
                }
                else
                {
                    detailView.video.player.playerControl.playWhenReady = false;
                    detailView.video.player.playerControl.pause();
                }

                detailView.setBackButtonPressedListener(() -> activity.onBackPressed());


                break;
            }
            case 1:
            {
                MelribexCommentHeaderViewV2 headerView = (MelribexCommentHeaderViewV2) holder.view;
                headerView.setMelribex(melribex);
                break;
            }
            case 2:
            {
                // The viewer's-own flag comes from the current melribex at bind time, so it is
                // correct for whichever comment a recycled view now shows.
                MelribexCommentView commentView = (MelribexCommentView) holder.view;
                // The comment index is position minus 2. With no melribex set, comments are
                // treated as not the viewer's own.
                commentView.setComment(comments.get(position - 2), Optional.ofNullable(melribex).map(Flipagrams::isCreatedByCurrentUser).orElse(false));
                break;
            }
            case 3:
            {
                // Only a hidden melribex replaces the text; otherwise the layout's own text
                // stays.
                if (Flipagrams.isNonPublic(melribex)) {
                    TextView tv = (TextView) holder.view.findViewById(R.id.emptyComments);
                    tv.setText(activity.getResources().getString(R.string.fg_string_no_comments_added_yet));
                }
                break;
            }
            case 4:
            {
                MelribexCommentFooterViewV2 footer = (MelribexCommentFooterViewV2) holder.view;
                // Load-more is offered only when a cursor exists and reports more pages; after a
                // last page whose hasMore is false, the footer turns it off while the comments
                // stay shown.
                footer.setLoadMoreEnabled(commentCursor != null && commentCursor.getHasMore());
                footer.setLoading(loadingMore);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid item type");
        }
    }

    int bottomPadding;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        switch (viewType) {
            case 0:
                // The previous detail view is discarded: its poster image is cleared and true is
                // pushed to both of its stopSignal subjects before the field is reassigned.
                if (detailView != null) {
                    detailView.coverImage.posterView.setImageDrawable(null);
                    detailView.stopSignal.onNext(true);
                    detailView.video.stopSignal.onNext(true);
                }

                detailView = new MelribexDetailViewV2(activity);
                // The size from setCoverSize is read here, at creation time only.
                detailView.coverImage.setOverrideSize(coverWidth, coverHeight);

                detailView.setMelribex(melribex);
                detailView.setOverflowClickedListener(() -> {
                    MelribexDetailViewOverflowMenuHelperV2 helper = overflowMenuHelper;
                    // The melribex is read from the adapter at click time, so the menu reflects
                    // caption or visibility changes made after this view was created.
                    Melribex current = helper.adapter.melribex;
                    boolean isMine = Flipagrams.isCreatedByCurrentUser(current);
                    boolean canEditCaption = isMine && Flipagrams.isCreatedByCurrentUser(current);
                    BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(helper.activity);
                    if (Flipagrams.isCreatedByCurrentUser(current)) {
                        builder.addItem(R.string.fg_string_share,
                                Graphics.getTintedDrawable(R.drawable.fg_icon_share_handlebars, Styles.getControlNormalColor(helper.activity)),
                                helper.shareThisMelribexListener(current));
                    }
                    if (Flipagrams.isCreatedByCurrentUser(current)) {
                        builder.addItem(R.string.fg_string_save_to_device,
                                Graphics.getTintedDrawable(R.drawable.fg_save_to_device, Styles.getControlNormalColor(helper.activity)),
                                helper.saveToDeviceListener(current));
                    }
                    // Copy link is offered to the owner, or to anyone when the creator's account
                    // is public.
                    if (Flipagrams.isCreatedByCurrentUser(current) || Users.isPublic(current.getCreatedBy())) {
                        builder.addItem(R.string.fg_string_copy_share_link,
                                Graphics.getTintedDrawable(R.drawable.fg_icon_link, Styles.getControlNormalColor(helper.activity)),
                                helper.copyLinkToClipboardListener(current));
                    }
                    if (isMine && canEditCaption) {
                        builder.addItem(R.string.fg_string_edit_caption,
                                Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getControlNormalColor(helper.activity)),
                                helper.editCaptionListener(current));
                    } else if (isMine && AuthApi.isLoggedIn()) {
                        builder.addItem(R.string.fg_string_edit,
                                Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getControlNormalColor(helper.activity)),
                                helper.skipThisRowListener());
                    }
                    // Hide and show-on-profile exclude each other by the melribex's visibility,
                    // and both need the owner logged in.
                    if (isMine && AuthApi.isLoggedIn() && Flipagrams.isPublic(current)) {
                        builder.addItem(R.string.fg_string_hide,
                                Graphics.getTintedDrawable(R.drawable.fg_ic_lock, Styles.getControlNormalColor(helper.activity)),
                                helper.makeMelribexVisibleToYouListener(current));
                    }
                    if (isMine && AuthApi.isLoggedIn() && Flipagrams.isNonPublic(current)) {
                        builder.addItem(R.string.fg_string_show_on_profile,
                                Graphics.getTintedDrawable(R.drawable.fg_ic_lock, Styles.getControlNormalColor(helper.activity)),
                                helper.makeMelribexVisibleToEveryoneListener(current));
                    }
                    // Report appears only for other users' melribexes and delete only for the
                    // owner's, so exactly one of the two is shown.
                    if (!isMine) {
                        builder.addItem(R.string.fg_string_report_inappropriate,
                                Graphics.getTintedDrawable(R.drawable.fg_icon_flag, Styles.getControlNormalColor(helper.activity)),
                                helper.reportThisMelribexListener(current));
                    }
                    if (isMine) {
                        builder.addItem(R.string.fg_string_delete,
                                Graphics.getTintedDrawable(R.drawable.fg_icon_delete, Styles.getControlNormalColor(helper.activity)),
                                helper.deleteMelribexListener(current));
                    }
                    builder.create().show();
                });
                view = detailView;
                break;

            case 1:
                MelribexCommentHeaderViewV2 header = new MelribexCommentHeaderViewV2(activity);
                view = header;
                // Caption link taps feed the same relay as link taps inside comments.
                header.setRichTextCaptionClickListener(richTextClickRelay::call);

                break;
            case 2:
                MelribexCommentView commentView = new MelribexCommentView(activity);
                commentView.setRichTextCommentClickListener(richTextClickRelay::call);
                view = commentView;
                // Tapping a user opens their profile, or the viewer's own profile screen when it
                // is the current user.
                commentView.userClicks.subscribe(user -> {
                    if (Users.isNotCurrentUser(user))
                    {
                        ProfileActivity.start(activity, user);
                    }
                    else
                    {
                        MyProfileActivity.start((Context) activity);
                    }
                });
                commentView.deleteButton.setOnClickListener(v -> {
                    // The comment is read from the view at click time, so a recycled view reports
                    // the comment it is bound to now.
                    commentDeleteRelay.call(commentView.comment);
                });
                commentView.reportButton.setOnClickListener(v -> {
                    commentReportRelay.call(commentView.comment);
                });
                // Username taps are bound until the activity is destroyed; each one emits the name
                // for a reply and sends a reply-click metric event.
                commentView
                        .usernameClicks
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(name -> {
                            replyClickRelay.call(name);
                            new MelribexTTReplyClickEvent().send();
                        });
                break;
            case 3:
                // The empty row's default text comes from this layout; onBindViewHolder swaps it
                // only for a hidden melribex.
                view = View.inflate(activity, R.layout.view_comments_empty_v2, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                break;
            case 4:
                MelribexCommentFooterViewV2 footer = (MelribexCommentFooterViewV2) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.view_comments_footer_v2, parent, false);
                view = footer;
                // bottomPadding is read only here, so it affects only footers created after it is
                // set.
                footer.setPadding(0, 0, 0, bottomPadding);
                break;
            default:
                break;
        }

        return new BasicViewHolder(view);
    }

    public MelribexDetailViewAdapterV2(RxBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // The API and overflow helper exist only after attach. Binding, liking and
        // sendMelribexView all use them, so the adapter must be attached first.
        this.melribexApi = new MelribexApi(activity);
        this.overflowMenuHelper = new MelribexDetailViewOverflowMenuHelperV2(this);

        overflowMenuHelper
                .captionUpdated
                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                .subscribe((f) -> {
                    // A caption edit replaces the melribex and rebinds only the header at position
                    // 1, which receives the melribex on bind.
                    this.melribex = f;
                    notifyItemChanged(1);
                });

        overflowMenuHelper
                .deleted
                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                .subscribe((f) -> {
                    activity.onBackPressed();
                });

        overflowMenuHelper
                .reported
                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                .subscribe((f) -> {
                    // The emitted value is used as a string resource id for the toast text.
                    Toasts.forMessage(activity.getResources().getString((int)f)).show();
                });

        overflowMenuHelper
                .visibilityChanged
                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                .subscribe((f) -> {
                    this.melribex = f;
                    // With no comments, position 2 is the empty row, whose text depends on whether
                    // the melribex is hidden.
                    if (comments.size() == 0)
                        notifyItemChanged(2);

                    notifyItemChanged(0);
                });

        // loadMoreFive picks the scroll events that should ask for more; the filter then blocks a
        // request while one is running, after a stored error, before any comment exists, or when
        // the cursor is missing or has no more pages.
        RxRecyclerView.scrollEvents(this.recyclerView)
                .compose(RxLifecycle.bindActivity(activity.lifecycleSubject))
                .compose(RxRecyclerViews.loadMoreFive())
                .filter(next ->
                          !loadingMore &&
                          loadError == null &&
                          comments.size() > 0 &&
                          commentCursor != null &&
                          commentCursor.getHasMore())
                .doOnNext(next ->
                           setLoadingMore(true, null))
                .subscribe(next -> loadMoreRelay.call(commentCursor));

        // Discards any view holders already pooled, so later rows are built fresh through
        // onCreateViewHolder.
        this.recyclerView.getRecycledViewPool().clear();

    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 keep their own types, and every later position starts as a comment
        // before the checks below. With 3 comments, positions 2 to 4 are comments and position 5
        // (5 >= 3 + 2) is the footer; with none, position 2 is the empty row and 3 is the footer.
        int itemType = Math.min(position, 2);
        if (0 == comments.size() && position == 2)
        {
            itemType = 3;
        }
        else if (position >= (comments.size() + 2))
        {
            itemType = 4;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        // detail view and comments header, then the comments or the empty view, then the footer
        int itemCount = ((comments.size() > 0) ? comments.size() : 1) + 2;
        // The extra row is the footer, so 3 comments give 6 rows and none gives 4.
        itemCount++;

        return itemCount;
    }

    public final void updateHeaderTranslation(int translation)
    {
        if (detailView != null)
        {
            MelribexDetailViewV2 view = detailView;
            // Finds the lowest bottom edge among the controls; controlViews must not be empty,
            // since reduce would then give an empty Optional and get would fail.
            int controlsBottom = Stream.of(view.controlViews)
                    .map(control -> (int) control.getY() + control.getHeight())
                    .reduce((first, second) -> Math.max(first, second))
                    .get();
            // the controls follow the scroll until they reach the follow button or the avatar
            View anchor = view.followContainer.getVisibility() == View.VISIBLE ? view.followContainer : view.userAvatar;
            // The offset is capped at the gap between the controls' bottom and the anchor's top
            // within the layout. Example: a translation of 300, the anchor at 500 and the controls
            // ending at 250 give 250, while a translation of 100 stays 100.
            int offset = Math.min(translation, Views.getOffsetInAncestor(view.layout, anchor).y - controlsBottom);
            for (View control : view.controlViews)
            {
                control.setTranslationY(offset);
            }
        }
    }

    /**
     * Clears the loading state and any earlier load error so load-more can run for the new
     * melribex, then rebinds every row.
     */
    public final void setMelribex(Melribex melribex) {
        this.melribex = melribex;
        loadingMore = false;
        loadError = null;
        notifyDataSetChanged();
    }

    public final void setCoverSize(int width, int height)
    {
        coverWidth = width;
        coverHeight = height;
    }

    public final void pauseVideo()
    {
        autoPlay = false;
        notifyItemChanged(0);
    }

    public final void resumeVideo()
    {
        autoPlay = true;
        notifyItemChanged(0);
    }

    public final void addComment(MelribexComment comment) {
        int pos;
        comments.add(0, comment);
        // The newest comment goes first, at adapter position 2.
        notifyItemInserted(pos = 2);
        // If the first laid-out row is already at or past position 2, the list jumps to the header
        // at 1; otherwise it scrolls to 3, just below the new comment. The list must be attached
        // and have at least one child laid out.
        if (pos <= recyclerView.getChildAdapterPosition(recyclerView.getLayoutManager().getChildAt(0))) {
            recyclerView.scrollToPosition(1);
        } else {
            recyclerView.scrollToPosition(3);
        }
        // Sending the view requires a melribex to be set.
        sendMelribexView();
    }

    public final void removeComment(MelribexComment comment) {
        // Comment index i sits at adapter position i + 2; a comment not in the list changes
        // nothing, but the view is still sent.
        int i = comments.indexOf(comment);
        if (i >= 0 && comments.remove(comment)) {
            i += 2;
            notifyItemRemoved(i);
        }
        sendMelribexView();
    }

    public final void setCommentPage(Page<List<MelribexComment>> page) {
        // The list is replaced, then every row is rebound once the page is appended.
        comments = new ArrayList<>();
        appendCommentPage(page);
        notifyDataSetChanged();
    }

    public final void appendCommentPage(Page<List<MelribexComment>> page) {
        commentCursor = page.cursor;

        List<MelribexComment> nextComments = page.items;

        // When the first comments arrive, the empty row at position 2 is reported removed before
        // the new rows are reported inserted.
        if (comments.isEmpty() && !nextComments.isEmpty()) notifyItemRemoved(2);
        comments.addAll(nextComments);
        int newCount = comments.size();
        // New rows follow the existing ones: with 10 comments and a page of 5, newCount is 15 and
        // positions 12 through 16 are inserted.
        int startPos = newCount+2-nextComments.size();
        Log.d("FG/FlipagramDetailViewAdapterV2", "AddPage notifyItemRangeInserted: " + startPos + " to " + nextComments.size() );
        notifyItemRangeInserted(startPos, nextComments.size());

        // A successful page ends the loading state and clears any earlier error, which re-opens
        // the scroll trigger.
        setLoadingMore(false, null);
    }

    private void sendMelribexView()
    {
        // Throws NullPointerException when no melribex is set.
        melribexApi
                .sendView(melribex.getId())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {}, error -> Log.d("FG/FlipagramDetailViewAdapterV2", "sendView failed: " + error.getMessage()));
    }

    /**
     * For a request of comments: moves it to the main thread and, when it fails, ends the loading
     * state with the error (so load-more does not ask again) and, with showErrorToast, tells the
     * user to check the connection. A successful page clears both in appendCommentPage.
     */
    final <T> Observable.Transformer<T, T> withLoadingState(final boolean showErrorToast) {
        // The returned transformer swallows the error: the stream completes empty instead, so
        // subscribers never receive onError.
        return MelribexDetailViewAdapterV2$$Lambda$8.lambdaFactory$(this, showErrorToast);
    }

    /**
     * Last page-load failure; while set, the scroll trigger requests nothing. Cleared by
     * appendCommentPage and setMelribex.
     */
    Throwable loadError;

    void setLoadingMore(boolean loadingMore, Throwable loadError)
    {
        this.loadingMore = loadingMore;
        this.loadError = loadError;
        // This is the footer position; rebinding it shows the new loading state.
        int position = getItemCount() - 1;
        Log.d("FG/FlipagramDetailViewAdapterV2", "setLoadingMore: " + loadingMore +", " + ((loadError == null) ? "" : loadError.getMessage()));
        notifyItemChanged(position);
    }
}
