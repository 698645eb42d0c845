package com.dalviza.melribex.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.MelribexDao;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxRecyclerViews;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Views;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.widget.BasicViewHolder;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.StickyHeaderDecoration;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Full-screen pager adapter for a list of flipagrams. `position` holds the current page, and the
 * comment sheet is handled by the nested comments adapter built in the constructor.
 */
public class MelribexDetailViewAdapter extends BaseMelribexDetailViewAdapter implements OverflowHelperView {
    @Override
    public final RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                MelribexDetailView root;
                root = new MelribexDetailView(this.activity);

                root.setFullScreenStyle();
                root.layout.setBackgroundColor(Color.BLACK);
                root.coverImage.setOverrideSize(this.overrideWidth, this.overrideHeight);
                root.coverImage.setPlaceholderDrawable(new ColorDrawable(0));
                root.setPushStartTimeMS(this.pushStartTimeMs);

                return new BasicViewHolder<>(root);


            default:
                throw new IllegalArgumentException("Invalid item type " + viewType);
        }
    }

    @Override
    public final void a(RecyclerView.ViewHolder holder, final int position) {
        final BasicViewHolder<MelribexDetailView> fhs = (BasicViewHolder<MelribexDetailView>)holder;
        final MelribexDetailView root = fhs.view;
        final Melribex melribex = this.flipagrams.get(position);

        // Reset on every bind so a recycled view does not carry a previous variant.
        root.abTestVariant = 0;
        root.setCommentListHook(() -> this.commentsAdapter.isShowing());
        // The swipe guide is only offered when a next page exists. For example, with 5 items,
        // position 4 gives false.
        root.setSwipeGuideHook(() -> Prefs.isSwipeGuideEnabled() && this.flipagrams.size() > position + 1);
        root.replayClicks
            .b(RxView.a(this.recyclerView))
            .a(AndroidSchedulers.mainThread())
            .a(event -> {
                // With auto-advance on, a replay moves to the next page. On the last page it
                // replays in place.
                if (ABTest.isAutoAdvanceEnabled()) {
                    if (position < this.flipagrams.size() - 1) {
                        this.swipeNextRelay.call(null);
                    } else {
                        root.replay();
                    }
                }
            }, e -> Crashlytics.logException(e));

        // Only the page waiting to open gets the passed-in cover and starts playing. The position
        // is cleared so a later rebind does not start it again. Other pages get a null cover so a
        // recycled view shows no stale image.
        if (this.pendingPosition == position) {
            if (this.coverDrawable != null) {
                root.setCoverDrawable(this.coverDrawable);
            }

            startPlayback(root);
            this.pendingPosition = -1;
        } else {
            root.setCoverDrawable(null);
        }

        root.setMelribex(melribex);

        // Makes the page fill the parent and pins the info footer to the bottom.
        if (getCurrentMelribex() != null) {
            root.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .height(ViewGroup.LayoutParams.MATCH_PARENT)
                    .params);
            RelativeLayout.LayoutParams bottomPaneParams = (RelativeLayout.LayoutParams) root.flipInfoFooter.getLayoutParams();
            bottomPaneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) root.bottomGradient.getLayoutParams();
            bottomPaneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.flipInfoFooter.setLayoutParams(bottomPaneParams);
            root.bottomGradient.setLayoutParams(gradientParams);
            root.flipInfoFooter.requestLayout();
            root.bottomGradient.requestLayout();
        }

        root.setOnMelribexLikeClickedListener(this::likeMelribex);
        root.setOnMelribexCommentButtonClicked(melribex1 -> this.commentListRelay.call(true));
        root.setOnMelribexCommentClickedListener(melribex1 -> this.commentListRelay.call(true));
        root.setOnMelribexPlayedListener(melribex1 -> this.playedRelay.call(melribex1));
        root.setOnFollowUserClickedListener(this::followUser);
        root.setOverflowClickedListener(v -> this.showOverflowMenu(root));

        // Look up the creator's current follow state
        Observable.b(root.melribex)
            .d(melribex1 -> melribex1 != null)
            .f(melribex1 -> melribex1.getCreatedBy())
            .d(user -> user != null)
            .d(user -> user.getId() != null)
            .f(user -> user.getId())
            .d(userId -> !userId.isEmpty())
            .e(userId -> this.userApi.getUser(userId).a(RxErrors.handle(this.activity)))
            .h()
            .a(AndroidSchedulers.mainThread())
            .a(user -> {
                // The response can arrive after the view has been rebound, so the creator is
                // replaced only when the fetched user's id matches the current creator's id.
                if (Users.isFollowing(user)) {
                    root.showAsFollowing();
                } else {
                    root.showAsNotFollowing();
                }
                if (user != null && root.melribex.getCreatedBy() != null
                        && user.getId().equals(root.melribex.getCreatedBy().getId())) {
                    root.melribex.setCreatedBy(user);
                }
            }, e -> Log.e("FG/MelribexDetailViewAdapterVFS", "Error grabbing user data"));

        root.setOnDownVoteClickedListener(melribex1 -> this.downVoteMelribex(root));
        root.setOnDownListener(ignored -> {
            this.commentsAdapter.hideComments();
            return true;
        });
        root.setBackButtonPressedListener(() -> this.activity.onBackPressed());
    }

    @Override
    public final void c(RecyclerView.ViewHolder holder) {
        BasicViewHolder<MelribexDetailView> fhs = (BasicViewHolder<MelribexDetailView>)holder;
        MelribexDetailView root = fhs.view;

        root.updateFollowButton();

        if (fhs.c() == this.position) {
            startPlayback(root);
        }
    }

    @Override
    public final void d(RecyclerView.ViewHolder holder) {
        BasicViewHolder<MelribexDetailView> fhs = (BasicViewHolder<MelribexDetailView>)holder;
        MelribexDetailView root = fhs.view;

        if (root.swipeGuideLayout.getVisibility() == View.VISIBLE) {
            root.swipeGuideShowing = false;
            // The animator is cancelled before the layout is hidden, and the reference is dropped
            // so it is not cancelled twice.
            if (root.swipeGuideAnimator != null) {
                root.swipeGuideAnimator.cancel();
                root.swipeGuideAnimator = null;
            }
            root.swipeGuideLayout.setVisibility(View.GONE);
        }
        root.resetGuides();
        if (root.swipeLeftGuideLayout.getVisibility() == View.VISIBLE) {
            root.swipeLeftGuideLayout.setVisibility(View.INVISIBLE);
            root.swipeGuideShowing = false;
            if (root.swipeLeftGuideAnimator != null) {
                root.swipeLeftGuideAnimator.cancel();
                root.swipeLeftGuideAnimator = null;
            }
        }
        root.playerProgress.setProgress(0);

        pausePlayback(root);
    }

    static class MelribexDetailCommentsAdapterVFullScreen extends RecyclerView.Adapter {

        private final int footerType = 2;

        @Bind(R.id.comment_list_view)
        RecyclerView commentList;

        @Bind(R.id.comment_list_close_btn)
        View closeButton;

        @Bind(R.id.comment_list_content_container)
        ViewGroup contentContainer;

        @Bind(R.id.comment_list_outside_area)
        View outsideArea;

        MelribexComment pendingComment;
        View rootView;
        Melribex melribex;
        Throwable loadError;
        boolean showing;
        List<MelribexComment> comments = new ArrayList<>();
        PublishRelay<ApiCursor> loadMoreRelay = PublishRelay.create();
        PublishRelay<RichTextItem> richTextClickRelay = PublishRelay.create();
        PublishRelay<MelribexComment> deleteRelay = PublishRelay.create();
        PublishRelay<MelribexComment> reportRelay = PublishRelay.create();
        PublishRelay<MelribexComment> likeRelay = PublishRelay.create();
        PublishRelay<String> commentTextRelay = PublishRelay.create();
        PublishRelay<User> userClickRelay = PublishRelay.create();
        PublishRelay<Boolean> visibilityRelay = PublishRelay.create();
        ApiCursor pageCursor;

        boolean loadingMore = false;
        int scrollState = 0;
        int bottomPadding;
        private int emptyViewHeight;

        private RecyclerView recyclerView;
        private View emptyView;
        boolean flingEnabled = false;

        RxBaseActivity activity;
        PublishRelay<Boolean> commentListRelay;
        DetailCommentBoxHelper commentBoxHelper;
        @Override
        public final RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
            int padBottomHeight = 0;

            View root;
            switch (viewType) {
                case 0:
                case 3:
                    MelribexCommentView commentView = new MelribexCommentView(this.activity);
                    commentView.setRichTextCommentClickListener(this.richTextClickRelay::call);
                    commentView.setupRelay(commentTextRelay, userClickRelay);

                    commentView.deleteButton.setOnClickListener(v -> this.deleteRelay.call(commentView.comment));
                    commentView.reportButton.setOnClickListener(v -> this.reportRelay.call(commentView.comment));
                    root = commentView;
                    break;
                case 1:
                    emptyView = View.inflate(this.activity, R.layout.view_comments_empty_vfullscreen, null);
                    ViewGroup.LayoutParams emptyLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight);

                    emptyView.setLayoutParams(emptyLayoutParams);
                    root = emptyView;
                    break;
                case 2:
                    // Bottom padding is taken from `bottomPadding` when the footer is created.
                    // Footers that already exist keep the old value.
                    MelribexCommentFooterView footerView = (MelribexCommentFooterView)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comments_footer, parent, false);

                    padBottomHeight = bottomPadding;

                    footerView.setPadding(0, 0, 0, padBottomHeight);
                    root = footerView;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid item type");
            }
            return new BasicViewHolder<>(root);
        }

        @Override
        public final void a(RecyclerView.ViewHolder viewHolder, int position) {
            BasicViewHolder<View> basicViewHolder = (BasicViewHolder<View>)viewHolder;
            View view = basicViewHolder.view;

            switch (b(position)) {
                case 0:
                case 3:
                    MelribexCommentView commentView = (MelribexCommentView) view;
                    MelribexComment comment = this.comments.get(position);

                    // When no melribex is set, the like button counts as not disabled.
                    commentView.setComment(comment, Optional.b(melribex)
                            .a(Melribex::isDisableLikeButton)
                            .c(false));

                    // A count of 0 shows an empty label, not "0".
                    String likesText = commentView.comment.getCounts().getLikes() > 0 ? Strings.formatAbbreviated(commentView.comment.getCounts().getLikes(), 2) : "";

                    commentView.setCountOnCommentsLiked(likesText);

                    if (commentView.comment.isLiked()) {
                        commentView.setLikeIconSelectable(true);
                    } else {
                        commentView.setLikeIconSelectable(false);
                    }

                    commentView.likeButton.setOnClickListener(v -> this.likeRelay.call(commentView.comment));
                    break;
                case 1:
                    // Non-public flipagrams get the two-line empty text. Otherwise the layout's
                    // own text stays.
                    if (Flipagrams.isNonPublic(this.melribex)) {
                        TextView emptyText = (TextView) basicViewHolder.view.findViewById(R.id.emptyComments);

                        emptyText.setText(activity.getResources()
                                .getString(R.string.fg_string_no_comments_added_yet_two_line));
                    }
                    break;
                case 2:
                    MelribexCommentFooterView footerView = (MelribexCommentFooterView) view;

                    footerView.setLoadMoreEnabled(this.pageCursor != null && this.pageCursor.getHasMore());
                    footerView.setLoading(this.loadingMore);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid item type");
            }
        }

        public MelribexDetailCommentsAdapterVFullScreen(RxBaseActivity activity, PublishRelay<Boolean> rv, DetailCommentBoxHelper commentBoxHelper) {
            this.activity = activity;
            this.commentListRelay = rv;
            this.commentBoxHelper = commentBoxHelper;
        }

        @Override
        public final void a(RecyclerView recyclerView) {
            super.a(recyclerView);

            this.recyclerView = recyclerView;

            // Loading more needs no load in flight, no stored error, at least one comment and a
            // cursor that has more. setLoadingMore(true) runs before the cursor is emitted, so
            // repeated scroll events are filtered out until addPage or the error handler clears
            // the flag.
            RxRecyclerView
                    .a(this.recyclerView)
                    .a(RxLifecycle.a(this.activity.lifecycleSubject))
                    .a(RxRecyclerViews.loadMoreTen())
                    .d(index -> !this.loadingMore && this.loadError == null && this.comments.size() > 0
                            && this.pageCursor != null && this.pageCursor.getHasMore())
                    .b(index -> setLoadingMore(true, null))
                    .a(index -> this.loadMoreRelay.call(this.pageCursor), e -> Crashlytics.logException(e));
        }

        /**
         * Row layout: with comments, rows 0..size-1 are comments (type 0) and row `size` is the
         * footer (type 2). With no comments, row 0 is the empty view (type 1) and row 1 the
         * footer. For example, 3 comments give types 0,0,0,2 and 0 comments give 1,2. Type 3 is
         * never returned here, though the create and bind switches accept it like type 0.
         */
        @Override
        public final int b(int position) {
            int itemType;
            if (this.comments.size() == 0 && position == 0) {
                itemType = 1;
            } else if (position < this.comments.size()) {
                itemType = 0;
            } else {
                itemType = 2;
            }
            return itemType;
        }

        /**
         * Must agree with b(int): one row per comment, or one empty-view row when there are none,
         * plus the footer. For example, 3 comments give 4 and 0 comments give 2.
         */
        @Override
        public final int a() {
            int size = this.comments.size();
            int n;
            if (size == 0) {
                n = 1;
            } else {
                n = size;
            }
            int n2 = n;

            return n2 + 1;
        }

        /**
         * Clears the loading and error flags so load-more can run again for the new melribex. The
         * comment list itself is left unchanged.
         */
        public final void setMelribex(Melribex melribex) {
            this.melribex = melribex;
            this.loadingMore = false;
            this.loadError = null;
        }

        /**
         * The slide distance is the container's current height. `rootView` is only made INVISIBLE
         * when the animation ends, so isShowing() stays true while it slides. `visibilityRelay`
         * emits false right away, at the start.
         */
        public final void hideComments() {
            this.commentBoxHelper.hideCommentBox();
            final int slideDownBy = this.contentContainer.getHeight();
            int duration = this.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.contentContainer, View.TRANSLATION_Y, 0, slideDownBy).setDuration(duration);
            animator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MelribexDetailCommentsAdapterVFullScreen.this.rootView.setVisibility(View.INVISIBLE);
                            MelribexDetailCommentsAdapterVFullScreen.this.showing = false;
                        }
                    });
            animator.start();
            this.visibilityRelay.call(false);
        }

        /**
         * `n` is read after addAll, so it is the index of the first appended comment. For example,
         * 5 old and 3 new give size 8 and n = 5, covering rows 5..7. Reading it before addAll
         * would point at the wrong rows. An empty page gives a count of 0 starting at `size`.
         */
        final void addPage(Page<List<MelribexComment>> result) {
            this.pageCursor = result.cursor;
            List<MelribexComment> comments = result.items;

            this.comments.addAll(comments);

            int n = this.comments.size() - comments.size();

            Log.d("FG/MelribexDetailCommentsAdapterVFS", "AddPage notifyItemRangeInserted: " + n + " to " + comments.size());
            c(n, comments.size());

            setLoadingMore(false, null);
        }

        /**
         * Reads the view's visibility, not the `showing` field. The two differ while the hide
         * animation runs.
         */
        public final boolean isShowing() {
            return this.rootView.getVisibility() == View.VISIBLE;
        }

        /**
         * Stores the flags, then refreshes row `comments.size()`. With comments present that row
         * is the footer, e.g. 4 comments put the footer at 4, so the footer's spinner and
         * load-more state are rebound.
         */
        private void setLoadingMore(boolean loadingMore, Throwable loadError) {
            this.loadingMore = loadingMore;
            this.loadError = loadError;
            int pos = this.comments.size();

            Log.d("FG/MelribexDetailCommentsAdapterVFS", "setLoadingMore: " + loadingMore + ", " + (loadError == null ? "" : loadError.getMessage()));
            c(pos);
        }

        final void scrollToTop() {
            this.recyclerView.a(0);
        }

        /**
         * emptyViewHeight = container height - bottomPadding - title height - divider height. For
         * example, 1080 - 0 - 120 - 2 = 958. This must run after the container height is set. An
         * empty view that already exists is resized in place.
         */
        final void updateEmptyViewHeight() {
            this.emptyViewHeight = this.contentContainer.getLayoutParams().height - this.bottomPadding - this.activity.getResources().getDimensionPixelSize(R.dimen.fg_comment_title_height) - this.activity.getResources().getDimensionPixelSize(R.dimen.fg_comment_divider_height);
            if (this.emptyView != null) {
                this.emptyView.getLayoutParams().height = this.emptyViewHeight;
            }
        }

        /**
         * In Android screen coordinates a positive velocityY is a downward fling. The sheet hides
         * when the list is idle, or when `flingEnabled` is set and the speed is over 50. Returning
         * false leaves the touch to the list.
         */
        private final class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY > 0) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE || (flingEnabled && velocityY > 50)) hideComments();
                }
                return false;
            }
        }
    }


    Drawable coverDrawable;
    RxBaseActivity activity;
    RecyclerView recyclerView;
    MelribexDetailViewOverflowMenuHelper overflowMenuHelper;
    MelribexDetailCommentsAdapterVFullScreen commentsAdapter;
    UserApi userApi;
    PublishRelay<Boolean> commentListRelay = PublishRelay.create();
    PublishRelay<Pair<String, String>> loginRequiredRelay = PublishRelay.create();
    PublishRelay<Melribex> likedRelay = PublishRelay.create();
    PublishRelay<Melribex> playedRelay = PublishRelay.create();
    List<Melribex> flipagrams = new ArrayList<>();
    MelribexApi melribexApi;
    PublishRelay<Void> swipeNextRelay = PublishRelay.create();
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    long pushStartTimeMs = 0L;

    public MelribexDetailViewAdapter(RxBaseActivity activity, View rootView, DetailCommentBoxHelper commentBoxHelper) {
        this.activity = activity;
        this.commentsAdapter = new MelribexDetailCommentsAdapterVFullScreen(activity, this.commentListRelay, commentBoxHelper);
        this.commentsAdapter.rootView = rootView;
        ButterKnife.bind(this.commentsAdapter, rootView);
        MelribexLinearLayoutManager layout = new MelribexLinearLayoutManager(this.commentsAdapter.activity);
        layout.feedScrollCheckEnabled = true;
        this.commentsAdapter.flingEnabled = false;
        GestureDetector detector = new GestureDetector(this.commentsAdapter.activity, this.commentsAdapter.new MyGestureDetector());
        this.commentsAdapter.commentList.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        this.commentsAdapter.commentList.setLayoutManager(layout);
        this.commentsAdapter.commentList.setAdapter(this.commentsAdapter);
        this.commentsAdapter.commentList.a(new StickyHeaderDecoration(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.fg_comments_section_header_height), new StickyHeaderDecoration.SectionCallback() {
            // b(int) only returns 0, 1 or 2, so this always returns false and no row is treated as
            // a section.
            @Override
            public final boolean isSection(int itemPosition) {
                switch (commentsAdapter.b(itemPosition)) {
                    case 0:
                    case 3:
                    case 1:
                    case 2:
                        return false;
                    default:
                        return true;
                }
            }

            @Override
            public final void onHeaderLayout(View header, int headerPosition) {
                // Top padding matches the measured sticky header, so the first row starts below
                // it.
                commentsAdapter.commentList.setPadding(0, header.getMeasuredHeight(), 0, commentsAdapter.bottomPadding);
            }
        }));

        this.commentsAdapter.commentList.a(new RecyclerView.OnScrollListener() {
            // Records the scroll state for the fling check. The layout manager's scroll check is
            // turned back on whenever scrolling settles.
            @Override
            public void a(RecyclerView recyclerView1, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layout.feedScrollCheckEnabled = true;
                }
                commentsAdapter.scrollState = newState;
            }
        });
        this.commentsAdapter.commentList.e().a();
        // Sheet height = half the screen + title height + bottomPadding. On a 1920 px screen with
        // a 120 px title that is 960 + 120 + 0. bottomPadding is still 0 here, because the new
        // comments adapter has not assigned it.
        this.commentsAdapter.contentContainer.getLayoutParams().height = (Views.getScreenHeight(this.commentsAdapter.activity) / 2) + this.commentsAdapter.activity.getResources().getDimensionPixelOffset(R.dimen.fg_comment_title_height) + this.commentsAdapter.bottomPadding;

        // Must follow the height assignment above, because the empty-view height is derived from
        // it.
        this.commentsAdapter.updateEmptyViewHeight();

        this.commentsAdapter.closeButton.setOnClickListener(__ -> this.commentsAdapter.hideComments());

        this.commentsAdapter.outsideArea.setOnClickListener(__ -> commentsAdapter.hideComments());
    }

    @Override
    public final void a(RecyclerView recyclerView) {
        super.a(recyclerView);

        this.recyclerView = recyclerView;
        this.melribexApi = new MelribexApi(this.activity);
        this.userApi = new UserApi();
        this.overflowMenuHelper = new MelribexDetailViewOverflowMenuHelper(this);
        this.overflowMenuHelper.captionUpdated.a(RxLifecycle.a(this.activity.lifecycleSubject)).c(melribex -> {
            // Only the caption is copied into the current melribex, then the current page is
            // rebound.
            if (melribex != null && getCurrentMelribex() != null) {
                getCurrentMelribex().setCaption(melribex.getCaption());
                c(this.position);
            }
        });
        this.overflowMenuHelper.deleted.a(RxLifecycle.a(this.activity.lifecycleSubject)).c(melribex -> this.activity.onBackPressed());
        this.overflowMenuHelper.reportedMessage.a(RxLifecycle.a(this.activity.lifecycleSubject)).c(messageRes -> Toasts.make(this.activity.getResources().getString(messageRes.intValue())).show());
        this.overflowMenuHelper.visibilityChanged.a(RxLifecycle.a(this.activity.lifecycleSubject)).c(melribex -> {
            replaceCurrentMelribex(melribex);
            c(this.position);
        });

        // Pause playback while the comment list is shown
        this.commentsAdapter.visibilityRelay
                .b(RxView.a(this.recyclerView))
                .a(AndroidSchedulers.mainThread())
                .a(visible -> {
                    if (ABTest.isAutoAdvanceEnabled()) {
                        if (visible) {
                            pausePlayback(getCurrentView());
                        } else {
                            startPlayback(getCurrentView());
                        }
                    }
                }, e -> Crashlytics.logException(e));
    }

    @Override
    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Replaces the current item, updates the comment sheet, then refreshes every row.
     */
    public final void updateMelribex(Melribex melribex) {
        this.replaceCurrentMelribex(melribex);
        this.commentsAdapter.setMelribex(melribex);

        this.j_();
    }

    /**
     * The root is made visible before the animator starts, so the slide up from the container
     * height to 0 can be seen. Emitting true pauses playback when auto-advance is on.
     */
    public final void showComments() {
        MelribexDetailCommentsAdapterVFullScreen comments = this.commentsAdapter;
        comments.commentBoxHelper.showCommentBox();
        int slideUpFrom = comments.contentContainer.getHeight();
        int duration = comments.activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        comments.rootView.setVisibility(View.VISIBLE);
        comments.showing = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(comments.contentContainer, View.TRANSLATION_Y, slideUpFrom, 0).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
        });
        animator.start();
        comments.visibilityRelay.call(true);
    }

    /**
     * Errors are logged and can show a toast. setLoadingMore(false, e) then stores the error,
     * which blocks further load-more requests until setMelribex or a later setLoadingMore clears
     * `loadError`.
     */
    final <T> Observable.Transformer<T, T> commentErrorHandler(boolean showToast) {
        return observable -> observable
                .a(AndroidSchedulers.mainThread())
                .g(e -> {
                    Log.e("FG/MelribexDetailCommentsAdapterVFS", e.getMessage(), e);
                    if (showToast) {
                        Toasts toasts = Toasts.make(R.string.fg_creation_please_check_internet_connection);
                        toasts.duration = 1;
                        toasts.show();
                    }
                    this.commentsAdapter.setLoadingMore(false, e);
                    return Observable.d();
                });
    }

    public final void setOverrideSize(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    /**
     * Only the comment count is copied into the view's melribex, then the counts are redrawn. The
     * comments adapter receives the freshly fetched object.
     */
    final void refreshCurrentMelribex() {
        MelribexDetailView root = getCurrentView();

        this.melribexApi.getMelribexById(getCurrentMelribex().getId())
                .b(Schedulers.d())
                .a(AndroidSchedulers.mainThread())
                .a(melribex -> {
                    if (melribex != null && melribex.getCounts() != null) {
                        root.melribex.getCounts().setComments(melribex.getCounts().getComments());
                        root.refreshCounts(root.melribex);
                        this.commentsAdapter.setMelribex(melribex);
                    }
                }, Crashlytics::logException);
    }

    /**
     * Returns null when the view or its video is absent. Otherwise the result is {x, y}.
     */
    public static float[] getVideoPosition(MelribexDetailView view) {
        float[] videoCoords = null;
        if (view != null && view.video != null) {
            videoCoords = new float[] { view.video.getX(), view.video.getY() };
        }
        return videoCoords;
    }

    @Override
    public final int b(int position) {
        return 0;
    }

    @Override
    public final int a() {
        return this.flipagrams.size();
    }

    @Override
    public final RxBaseActivity getActivity() {
        return this.activity;
    }

    @Override
    public final Melribex getMelribex() {
        return getCurrentMelribex();
    }

    @Nullable
    public final Melribex getCurrentMelribex() {
        Melribex melribex = null;
        if (this.flipagrams.size() == 0) {
            Crashlytics.a("List size == 0");
        } else {
            int pos = this.position;
            if (pos >= 0 && pos < this.flipagrams.size()) {
                melribex = this.flipagrams.get(pos);
            } else {
                Crashlytics.a("Current Pos: " + pos + " List size: " + this.flipagrams.size());
            }
        }
        return melribex;
    }

    public final MelribexDetailView getCurrentView() {
        return (MelribexDetailView) this.recyclerView.d().b(this.position);
    }

    /**
     * On an empty list the melribex becomes the only item. A position past the end is clamped to
     * the last index, e.g. position 5 with 3 items writes index 2.
     */
    public final void replaceCurrentMelribex(Melribex melribex) {
        if (this.flipagrams.size() == 0) {
            this.flipagrams.clear();
            this.flipagrams.add(melribex);
        } else {
            int pos = this.position < this.flipagrams.size() ? this.position : this.flipagrams.size() - 1;
            this.flipagrams.set(pos, melribex);
        }
    }

    /**
     * A null list is ignored. A diff is only computed when both lists are non-empty and their
     * first items share an id. Otherwise every row is refreshed.
     */
    public final void setFlipagrams(List<Melribex> flipagrams) {
        if (flipagrams == null) {
            return;
        }

        DiffUtil.DiffResult diffResult = null;
        if (flipagrams.size() > 0 && this.flipagrams.size() > 0 && Flipagrams.hasSameId(flipagrams.get(0), this.flipagrams.get(0))) {
              // The diff runs here, before the old list is cleared below, because the callback
              // reads the old list through the outer field.
              diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                  @Override
                  public final int a() {
                      return MelribexDetailViewAdapter.this.flipagrams.size();
                  }

                  @Override
                  public final int b() {
                        return flipagrams.size();
                  }

                  @Override
                  public final boolean a(int oldPos, int newPos) {
                        return Flipagrams.hasSameId(MelribexDetailViewAdapter.this.flipagrams.get(oldPos), flipagrams.get(newPos));
                  }

                  // Contents are compared by id only, so a changed melribex with the same id is
                  // not redispatched.
                  @Override
                  public final boolean b(int oldPos, int newPos) {
                       return a(oldPos, newPos);
                  }
              });
        }
        this.flipagrams.clear();
        this.flipagrams.addAll(flipagrams);

        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(this);
        } else {
            j_();
        }
    }

    /**
     * Both helpers accept null. `playRequested` is set before the player call so the intent is
     * recorded either way.
     */
    static void startPlayback(MelribexDetailView melribexDetailView) {
        if (melribexDetailView != null) {
            melribexDetailView.getPlayer().playRequested = true;
            melribexDetailView.getPlayer().start();
        }
    }

    static void pausePlayback(MelribexDetailView melribexDetailView) {
        if (melribexDetailView != null) {
            melribexDetailView.getPlayer().playRequested = false;
            melribexDetailView.getPlayer().pause();
        }
    }

    /**
     * Logged-out users trigger the login prompt tagged "Like" instead. Otherwise the request likes
     * when not liked and unlikes when liked.
     */
    private void likeMelribex(MelribexDetailView view, String source) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Like", source));
        } else {
            Melribex melribex = view.melribex;
            Observable.b(view.melribex)
                    .e(item -> {
                        Observable<Melribex> observable;
                        if (!item.isLiked()) {
                            observable = this.melribexApi.like(item, source);
                        } else {
                            MelribexApi api = this.melribexApi;
                            observable = api.melribexService.unlike(item.getId())
                                    .b(Schedulers.d())
                                    .a(AbstractApi.handleErrors())
                                    .f(AbstractApi.unwrap(Melribex.class, "melribex"))
                                    .b(api.onUnliked(item, source));
                        }
                        return observable;
                    })
                    .a(AndroidSchedulers.mainThread())
                    .a(RxErrors.handle(this.activity))
                    .c(result -> {
                        // The count moves by one toward the result. For example, 10 likes and a
                        // liked result give 11, while 10 likes and an unliked result give 9. The
                        // update goes to the melribex captured at click time, even if the view
                        // has been rebound since.
                        melribex.getCounts().setLikes(melribex.getCounts().getLikes() + (result.isLiked() ? 1 : -1));
                        melribex.setLiked(result.isLiked());
                        view.refreshCounts(melribex);
                        this.likedRelay.call(result);
                    });
        }
    }

    /**
     * Logged-out users trigger the login prompt tagged "Follow" instead.
     */
    private void followUser(MelribexDetailView view) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Follow", "follow"));
        } else {
            // Show the followed state right away and revert it if the request fails
            Observable.b(view.melribex)
                    .b(melribex -> view.showAsFollowing())
                    .d(melribex -> !Users.isFollowing(melribex.getCreatedBy()))
                    .e(melribex -> {
                        // An already-followed creator skips the request. A missing creator fails
                        // the request, and the button is reverted.
                        MelribexApi api = this.melribexApi;
                        if (melribex.getCreatedBy() == null) {
                            throw new NullPointerException("melribex.getCreatedBy() == null");
                        }
                        return api.userService.followUser(melribex.getCreatedBy().getId())
                                .b(Schedulers.d())
                                .a(AbstractApi.handleErrors())
                                .f(AbstractApi.unwrap(User.class, "user"))
                                .b(MelribexApi.onFollowed(melribex));
                    })
                    .e(user -> {
                        // The followed user is merged with the cached row for this user and
                        // melribex. Both ids are required, and they are bound as query
                        // parameters.
                        MelribexApi api = this.melribexApi;
                        String melribexId = view.melribex.getId();
                        MelribexDao dao = api.melribexDao;
                        String userId = MelribexApi.getCurrentUserId();
                        Objects.a(userId, "userId is required");
                        Objects.a(melribexId, "melribexId is required");
                        String sql = "select * from " + dao.tableName + "    where user_id=?    and melribex_id=? ";
                        return dao.db.a(dao.tableName, sql, new String[]{userId, melribexId})
                                .a(MelribexDao.MELRIBEX_MAPPER)
                                .b(api.mergeCachedUser(user));
                    })
                    .e()
                    .a(AndroidSchedulers.mainThread())
                    .a(error -> view.showAsNotFollowing())
                    .a(RxErrors.handle(this.activity))
                    .f(melribex -> melribex.getCreatedBy())
                    .d(user -> user != null)
                    .c(user -> view.melribex.setCreatedBy(user));
        }
    }

    /**
     * Logged-out users trigger the login prompt tagged "Downvote". On success a toast is shown.
     */
    private void downVoteMelribex(MelribexDetailView view) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Downvote", "downvote"));
        } else {
            Observable.b(view.melribex)
                    .e(melribex -> this.melribexApi.melribexService.downvote(melribex.getId())
                            .b(Schedulers.d())
                            .a(AbstractApi.handleErrors())
                            .f(MelribexApi.mapDownvote())
                            .b(MelribexApi.onDownvoted(melribex)))
                    .a(AndroidSchedulers.mainThread())
                    .a(RxErrors.handle(this.activity))
                    .c(result -> {
                        Toasts toasts = Toasts.make(R.string.fg_string_downvote_video_message);
                        toasts.duration = 0;
                        toasts.show();
                    });
        }
    }

    /**
     * When the share sheet flag is on, it replaces the whole menu.
     */
    private void showOverflowMenu(MelribexDetailView view) {
        MelribexDetailViewOverflowMenuHelper menuHelper = this.overflowMenuHelper;
        Melribex melribex = view.melribex;
        if (MelribexShareHelper.shareSheetEnabled) {
            MelribexShareHelper shareHelper = new MelribexShareHelper(menuHelper.activity);
            shareHelper.source = "Overflow";
            menuHelper.showShareSheet(shareHelper, melribex);
        } else {
            // Owners get share, save and copy link. Others get direct Facebook and Instagram items
            // only when those apps are found.
            boolean ownMelribex = Flipagrams.isOwnedByCurrentUser(melribex);
            BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(menuHelper.activity);
            if (ownMelribex) {
                builder.addItem(R.string.fg_string_share,
                        Graphics.tintedDrawable(R.drawable.fg_icon_share_share, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.share(melribex));
                builder.addItem(R.string.fg_string_save_to_device,
                        Graphics.tintedDrawable(R.drawable.fg_save_to_device, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.saveToDevice(melribex));
                builder.addItem(R.string.fg_string_copy_share_link,
                        Graphics.tintedDrawable(R.drawable.fg_icon_share_copy_link, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.copyShareLink(melribex));
            } else {
                boolean showMoreOptions = false;
                MelribexShareHelper shareHelper = new MelribexShareHelper(menuHelper.activity);
                shareHelper.source = "Overflow";
                shareHelper.setMelribex(melribex);
                MelribexShareHelper.ShareDestination facebook = shareHelper.findDestination("com.facebook.katana");
                if (facebook != null) {
                    builder.addItem(R.string.fg_string_share_to_facebook,
                            Graphics.tintedDrawable(R.drawable.fg_icon_share_facebook, Styles.getIconTint(menuHelper.activity)),
                            () -> shareHelper.shareTo(melribex, facebook));
                    showMoreOptions = true;
                }
                MelribexShareHelper.ShareDestination instagram = shareHelper.findDestination("com.instagram.android");
                if (instagram != null) {
                    builder.addItem(R.string.fg_string_share_to_instagram,
                            Graphics.tintedDrawable(R.drawable.fg_icon_share_instagram, Styles.getIconTint(menuHelper.activity)),
                            () -> shareHelper.shareTo(melribex, instagram));
                    showMoreOptions = true;
                }
                // The generic share item is labelled "more options" once at least one direct app
                // item was added.
                builder.addItem(showMoreOptions ? R.string.fg_string_share_to_more_options : R.string.fg_string_share,
                        Graphics.tintedDrawable(R.drawable.fg_icon_share_share, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.showShareSheet(shareHelper, melribex));
                // Copy link is offered to non-owners only for creators with public accounts.
                if (melribex != null && Users.isPublicAccount(melribex.getCreatedBy())) {
                    builder.addItem(R.string.fg_string_copy_share_link,
                            Graphics.tintedDrawable(R.drawable.fg_icon_share_copy_link, Styles.getIconTint(menuHelper.activity)),
                            () -> menuHelper.copyShareLink(melribex));
                }
            }
            // The remaining items are added only when the helper's checks allow them for this
            // melribex.
            if (MelribexDetailViewOverflowMenuHelper.canEditCaption(melribex)) {
                builder.addItem(R.string.fg_string_edit_caption,
                        Graphics.tintedDrawable(R.drawable.fg_ic_pencil, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.editCaption());
            }
            if (MelribexDetailViewOverflowMenuHelper.canHide(melribex)) {
                builder.addItem(R.string.fg_string_hide,
                        Graphics.tintedDrawable(R.drawable.fg_ic_lock, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.hide());
            }
            if (MelribexDetailViewOverflowMenuHelper.canShowOnProfile(melribex)) {
                builder.addItem(R.string.fg_string_show_on_profile,
                        Graphics.tintedDrawable(R.drawable.fg_ic_lock, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.showOnProfile());
            }
            if (MelribexDetailViewOverflowMenuHelper.canReport(melribex)) {
                builder.addItem(R.string.fg_string_report_inappropriate,
                        Graphics.tintedDrawable(R.drawable.fg_icon_share_report, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.report(melribex));
            }
            if (MelribexDetailViewOverflowMenuHelper.canDelete(melribex)) {
                builder.addItem(R.string.fg_string_delete,
                        Graphics.tintedDrawable(R.drawable.fg_icon_delete, Styles.getIconTint(menuHelper.activity)),
                        () -> menuHelper.delete());
            }
            builder.build().show();
        }
    }


}
