/*
 * Runs a vertical pager of full-screen melribex pages and a slide-up comment panel that sits over
 * it. The outer adapter builds one MelribexDetailView per item. It starts playback on the pending
 * page when that page is bound, and on the current page when it attaches; it pauses a page when it
 * detaches. Like, follow, downvote and overflow taps go to API calls whose results update the view
 * on the main thread, while login requests, likes, plays and swipe-next requests leave through
 * relays. The nested comments adapter shows comment rows, an empty row or a footer, and pages in
 * more comments through loadMoreRelay. Its visibilityRelay lets the outer adapter pause and resume
 * the current page. Both adapters rely on the `position` and `pendingPosition` fields, which this
 * class reads but does not declare.
 */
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
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Map;
import java.util.WeakHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves both the pager and the overflow helper: getActivity, getMelribex and getRecyclerView hand
 * the helper the activity, the current melribex and the pager list.
 */
public class MelribexDetailViewAdapter extends BaseMelribexDetailViewAdapter implements OverflowHelperView {
    @Override
    public final BasicViewHolder<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position, so only the first branch runs and any
        // other type throws.
        switch (viewType) {
            case 0:
                MelribexDetailView root;
                root = new MelribexDetailView(this.activity);

                // ColorDrawable(0) is a fully transparent color, so the black layout shows through
                // until the cover image loads.
                root.setFullScreenStyle();
                root.layout.setBackgroundColor(Color.BLACK);
                // The override size is -1 by -1 unless setOverrideSize ran before this holder was
                // created; values set later never reach views that already exist.
                root.coverImage.setOverrideSize(this.overrideWidth, this.overrideHeight);
                root.coverImage.setPlaceholderDrawable(new ColorDrawable(0));
                // The push start time is copied when the view is created, so later changes to
                // pushStartTimeMs reach only newly created pages.
                root.setPushStartTimeMS(this.pushStartTimeMs);

                return new BasicViewHolder<>(root);


            default:
                throw new IllegalArgumentException("Invalid item type " + viewType);
        }
    }

    @Override
    public final void onBindViewHolder(BasicViewHolder<View> holder, final int position) {
        // The cast holds because onCreateViewHolder creates only MelribexDetailView roots.
        final MelribexDetailView root = (MelribexDetailView) holder.view;
        final Melribex melribex = this.flipagrams.get(position);

        // Views are recycled, so the variant is reset on every bind instead of keeping what the
        // previous item left.
        root.abTestVariant = 0;
        // Both hooks are lambdas that the view calls later, so they read the panel state and the
        // list size at call time, not at bind time.
        root.setCommentListHook(() -> this.commentsAdapter.isShowing());
        // With 3 items the guide can show at positions 0 and 1, but not at the last position 2,
        // because 3 > 2 + 1 is false.
        root.setSwipeGuideHook(() -> Prefs.shouldShowSwipeUpGuide() && this.flipagrams.size() > position + 1);
        // A recycled view may still hold the replay subscription from its previous item; that
        // subscription is removed and ended first, so one view never has two replay handlers with
        // different captured positions.
        Subscription previousReplay = this.replaySubscriptions.remove(root);
        if (previousReplay != null) {
            previousReplay.unsubscribe();
        }
        // The handler captures `root` and this bind's `position`, and it stops when the pager
        // RecyclerView detaches. The map has weak keys, so an entry goes away once its view is
        // garbage collected.
        this.replaySubscriptions.put(root, root.replayClicks
            .takeUntil(RxView.detaches(this.recyclerView))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> {
                // When the check is false, replay clicks do nothing here. When it is true, any
                // page but the last asks for the next page; with 5 items, position 4 restarts its
                // own playback instead.
                if (ABTest.isAutomaticallyAdvanceVideo()) {
                    if (position < this.flipagrams.size() - 1) {
                        this.swipeNextRelay.call(null);
                    } else {
                        root.restartPlayback();
                    }
                }
            }, e -> Crashlytics.logException(e)));

        // pendingPosition marks the page that should play as soon as it is bound. Setting it back
        // to -1 means only the first bind of that page gets the stored cover and starts playback.
        if (this.pendingPosition == position) {
            if (this.coverDrawable != null) {
                root.setCoverDrawable(this.coverDrawable);
            }

            startPlayback(root);
            this.pendingPosition = -1;
        } else {
            // Other pages drop any cover left over from the item this view showed before.
            root.setCoverDrawable(null);
        }

        root.setMelribex(melribex);

        // getCurrentMelribex returns null for an empty list or an out-of-range position, so in
        // that case the full-size params and bottom rules are not applied.
        if (getCurrentMelribex() != null) {
            root.setLayoutParams(LayoutParamsBuilder.newFrameParams()
                    .width(ViewGroup.LayoutParams.MATCH_PARENT)
                    .height(ViewGroup.LayoutParams.MATCH_PARENT)
                    .params);
            // The footer and the gradient get the bottom-align rule on their current params. The
            // params are then set back and a layout is requested, so the new rule is used.
            RelativeLayout.LayoutParams bottomPaneParams = (RelativeLayout.LayoutParams) root.flipInfoFooter.getLayoutParams();
            bottomPaneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) root.bottomGradient.getLayoutParams();
            gradientParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.flipInfoFooter.setLayoutParams(bottomPaneParams);
            root.bottomGradient.setLayoutParams(gradientParams);
            root.flipInfoFooter.requestLayout();
            root.bottomGradient.requestLayout();
        }

        // Listeners are set again on each bind, which keeps a recycled view from calling handlers
        // for its previous item.
        root.setOnMelribexLikeClickedListener(this::likeMelribex);
        // The button and the comment preview both publish true on commentListRelay; the comments
        // adapter was given the same relay in its constructor.
        root.setOnMelribexCommentButtonClicked(() -> this.commentListRelay.call(true));
        root.setOnMelribexCommentClickedListener(() -> this.commentListRelay.call(true));
        // Plays are passed straight to playedRelay for whoever subscribes outside the adapter.
        root.setOnMelribexPlayedListener(melribex1 -> this.playedRelay.call(melribex1));
        root.setOnFollowUserClickedListener(this::followUser);
        root.setOverflowClickedListener(() -> this.showOverflowMenu(root));

        // Look up the creator's current follow state
        Observable.just(root.melribex)
            .filter(melribex1 -> melribex1 != null)
            .map(melribex1 -> melribex1.getCreatedBy())
            .filter(user -> user != null)
            .filter(user -> user.getId() != null)
            .map(user -> user.getId())
            .filter(userId -> !userId.isEmpty())
            .flatMap(userId -> this.userApi.getUser(userId).compose(RxErrors.<User>errorTransformer(this.activity)))
            .first()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(user -> {
                // The response can arrive after the view has been rebound, so the follow state
                // and the creator are updated only when the fetched user's id matches the
                // current creator's id.
                if (user != null && root.melribex.getCreatedBy() != null
                        && user.getId().equals(root.melribex.getCreatedBy().getId())) {
                    // A followed creator gets the followed state. Any other creator who is not the
                    // current user gets the unfollowed state. For the user's own video the button
                    // is left as it is.
                    if (Users.isFollowedByYou(user)) {
                        root.showFollowedState();
                    } else if (Users.isNotCurrentUser(user)) {
                        root.showUnfollowedState();
                    }
                    // The fetched user replaces the creator on the melribex, so later follow
                    // checks and taps use the fresh follow data.
                    root.melribex.setCreatedBy(user);
                }
            }, e -> Log.e("FG/MelribexDetailViewAdapterVFS", "Error grabbing user data"));

        root.setOnDownVoteClickedListener(() -> this.downVoteMelribex(root));
        // Every down event on the page hides the comment panel and returns true.
        root.setOnDownListener(ignored -> {
            this.commentsAdapter.hideComments();
            return true;
        });
        // The page's back button goes through the activity's normal back handling.
        root.setBackButtonPressedListener(() -> this.activity.onBackPressed());
    }

    /**
     * Runs whenever a page comes back on screen, so the follow button reflects changes made while
     * the page was off screen.
     */
    @Override
    public final void onViewAttachedToWindow(BasicViewHolder<View> holder) {
        MelribexDetailView root = (MelribexDetailView) holder.view;

        root.updateFollowButton();

        // Only the page at the current position starts playing; neighbouring pages attached by the
        // layout manager stay paused.
        if (holder.getAdapterPosition() == this.position) {
            startPlayback(root);
        }
    }

    /**
     * Detaching puts the page back to a resting state: guides hidden, progress at 0 and the player
     * paused. onViewAttachedToWindow resumes playback only if the page is current again.
     */
    @Override
    public final void onViewDetachedFromWindow(BasicViewHolder<View> holder) {
        MelribexDetailView root = (MelribexDetailView) holder.view;

        // Any running guide animation is stopped before its layout is hidden.
        if (root.swipeGuideLayout.getVisibility() == View.VISIBLE) {
            root.swipeGuideLayout.clearAnimation();
            root.swipeGuideLayout.setVisibility(View.GONE);
        }
        root.hideShareGuide();
        // The left guide becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (root.swipeLeftGuideLayout.getVisibility() == View.VISIBLE) {
            root.swipeLeftGuideLayout.clearAnimation();
            root.swipeLeftGuideLayout.setVisibility(View.INVISIBLE);
        }
        // The progress bar is reset here, so a reused or returning page does not show the last
        // item's progress.
        root.playerProgress.setProgress(0);

        pausePlayback(root);
    }

    /**
     * Backs the comment panel's list, whose views ButterKnife binds from the root view the outer
     * adapter passes in. The rows are the comments, or one empty row when there are none, followed
     * by one footer row that shows load-more state. Scroll-driven paging publishes the page cursor
     * and waits for addPage or an error to clear loadingMore.
     */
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
        /** The comment a push or link pointed at; it stays on top across reloads. */
        MelribexComment highlightedComment;
        /**
         * The whole panel; its visibility, not the `showing` flag, is what isShowing reports.
         */
        View rootView;
        Melribex melribex;
        /**
         * A stored load error stops scroll paging until setMelribex or a later setLoadingMore
         * clears it.
         */
        Throwable loadError;
        boolean showing;
        /**
         * Comments in display order, with the newest posted or highlighted comment at index 0.
         */
        List<MelribexComment> comments = new ArrayList<>();
        /**
         * loadMoreRelay carries the cursor of the next page. addPage or commentErrorHandler must
         * then run, because they are what clear loadingMore so paging can continue.
         */
        PublishRelay<ApiCursor> loadMoreRelay = PublishRelay.create();
        PublishRelay<RichTextItem> richTextClickRelay = PublishRelay.create();
        PublishRelay<MelribexComment> deleteRelay = PublishRelay.create();
        PublishRelay<MelribexComment> reportRelay = PublishRelay.create();
        PublishRelay<MelribexComment> likeRelay = PublishRelay.create();
        PublishRelay<String> commentTextRelay = PublishRelay.create();
        PublishRelay<User> userClickRelay = PublishRelay.create();
        /**
         * Carries true from showComments and false from hideComments; the outer adapter pauses or
         * resumes playback on it.
         */
        PublishRelay<Boolean> visibilityRelay = PublishRelay.create();
        /**
         * The cursor of the last page added. When it is null or reports no more pages, both scroll
         * paging and the footer's load-more control are off.
         */
        ApiCursor pageCursor;

        /**
         * While true, scroll events publish no further load requests and the footer shows loading.
         */
        boolean loadingMore = false;
        /**
         * The latest RecyclerView scroll state. The outer adapter's scroll listener writes it and
         * the fling detector reads it.
         */
        int scrollState = 0;
        /**
         * Space kept under the list. It feeds the footer's padding, the list's bottom padding, the
         * panel height and the empty row height.
         */
        int bottomPadding;
        /**
         * Computed by updateEmptyViewHeight and used when the empty row is created.
         */
        private int emptyViewHeight;

        private RecyclerView recyclerView;
        private View emptyView;
        /**
         * When false, a downward fling hides the panel only while the list is idle.
         */
        boolean flingEnabled = false;

        RxBaseActivity activity;
        /**
         * The same relay the outer adapter publishes to when a comment button is tapped.
         */
        PublishRelay<Boolean> commentListRelay;
        DetailCommentBoxHelper commentBoxHelper;
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int padBottomHeight = 0;

            View root;
            switch (viewType) {
                // Type 3 is built and bound exactly like a comment row.
                case 0:
                case 3:
                    MelribexCommentView commentView = new MelribexCommentView(this.activity);
                    // The delete and report listeners read commentView.comment at click time, so a
                    // recycled row reports the comment it shows now.
                    commentView.setRichTextCommentClickListener(this.richTextClickRelay::call);
                    commentView.setupRelay(commentTextRelay, userClickRelay);

                    commentView.deleteButton.setOnClickListener(v -> this.deleteRelay.call(commentView.comment));
                    commentView.reportButton.setOnClickListener(v -> this.reportRelay.call(commentView.comment));
                    root = commentView;
                    break;
                case 1:
                    // The empty view is kept in a field so updateEmptyViewHeight can resize it
                    // later. It is inflated without a parent, so it has no layout params until
                    // they are set by hand below.
                    emptyView = View.inflate(this.activity, R.layout.view_comments_empty_vfullscreen, null);
                    ViewGroup.LayoutParams emptyLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyViewHeight);

                    emptyView.setLayoutParams(emptyLayoutParams);
                    root = emptyView;
                    break;
                case 2:
                    // attachToRoot is false, so the footer gets the parent's layout params without
                    // being added to the parent here.
                    MelribexCommentFooterView footerView = (MelribexCommentFooterView)LayoutInflater.from(parent.getContext()).inflate(R.layout.view_comments_footer, parent, false);

                    // bottomPadding is read when the footer is created; later changes reach only
                    // footers created afterwards.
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
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            BasicViewHolder<View> basicViewHolder = (BasicViewHolder<View>)viewHolder;
            View view = basicViewHolder.view;

            switch (getItemViewType(position)) {
                case 0:
                case 3:
                    MelribexCommentView commentView = (MelribexCommentView) view;
                    MelribexComment comment = this.comments.get(position);

                    // The melribex's creator may delete any comment. When no melribex is set,
                    // only the comment's own author can.
                    commentView.setComment(comment, Optional.ofNullable(melribex)
                            .map(Flipagrams::isCreatedByCurrentUser)
                            .orElse(false));

                    // A comment with no likes shows no count instead of "0".
                    String likesText = commentView.comment.getCounts().getLikes() > 0 ? Strings.formatAbbreviated(commentView.comment.getCounts().getLikes(), 2) : "";

                    commentView.setCountOnCommentsLiked(likesText);

                    // The like icon's selected look follows the comment's liked flag on every
                    // bind, so recycled rows do not keep the previous comment's state.
                    if (commentView.comment.isLiked()) {
                        commentView.setLikeIconSelectable(true);
                    } else {
                        commentView.setLikeIconSelectable(false);
                    }

                    // Set at bind time, but it reads commentView.comment on click.
                    commentView.likeButton.setOnClickListener(v -> this.likeRelay.call(commentView.comment));
                    break;
                case 1:
                    // For a non-public melribex the empty row shows the two-line no-comments text.
                    if (Flipagrams.isNonPublic(this.melribex)) {
                        TextView emptyText = (TextView) basicViewHolder.view.findViewById(R.id.emptyComments);

                        emptyText.setText(activity.getResources()
                                .getString(R.string.fg_string_no_comments_added_yet_two_line));
                    }
                    break;
                case 2:
                    MelribexCommentFooterView footerView = (MelribexCommentFooterView) view;

                    // Load-more is offered only when a cursor exists and it reports more pages.
                    footerView.setLoadMoreEnabled(this.pageCursor != null && this.pageCursor.getHasMore());
                    // The footer's spinner follows loadingMore; setLoadingMore calls
                    // notifyItemChanged, which brings the footer back here.
                    footerView.setLoading(this.loadingMore);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid item type");
            }
        }

        /**
         * rv is stored as commentListRelay.
         */
        public MelribexDetailCommentsAdapterVFullScreen(RxBaseActivity activity, PublishRelay<Boolean> rv, DetailCommentBoxHelper commentBoxHelper) {
            this.activity = activity;
            this.commentListRelay = rv;
            this.commentBoxHelper = commentBoxHelper;
        }

        /**
         * Keeps the RecyclerView for scrollToTop and turns scroll events into load requests while
         * the activity lifecycle allows.
         */
        @Override
        public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            this.recyclerView = recyclerView;

            RxRecyclerView
                    .scrollEvents(this.recyclerView)
                    .compose(RxLifecycle.bindActivity(this.activity.lifecycleSubject))
                    .compose(RxRecyclerViews.loadMoreTen())
                    .filter(index -> !this.loadingMore && this.loadError == null && this.comments.size() > 0
                            && this.pageCursor != null && this.pageCursor.getHasMore())
                    .doOnNext(index -> setLoadingMore(true, null))
                    .subscribe(index -> this.loadMoreRelay.call(this.pageCursor), e -> Crashlytics.logException(e));
        }

        /**
         * With 0 comments, position 0 is the empty row (1) and position 1 is the footer (2). With
         * 3 comments, positions 0 to 2 are comment rows (0) and 3 is the footer.
         */
        @Override
        public final int getItemViewType(int position) {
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
         * One row per comment, or one empty row when there are none, plus the footer: 0 comments
         * give 2 rows, 3 comments give 4.
         */
        @Override
        public final int getItemCount() {
            int size = this.comments.size();
            int n;
            if (size == 0) {
                n = 1;
            } else {
                n = size;
            }
            return n + 1;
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
         * The comment box hides and false goes out on visibilityRelay at once. rootView turns
         * INVISIBLE and `showing` becomes false only when the slide-down ends, so isShowing stays
         * true during the animation.
         */
        public final void hideComments() {
            this.commentBoxHelper.hideCommentBox();
            // The panel slides down by its own current height, from translation 0 to just below
            // where it sits.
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
         * New comments are appended, so their first index is the old size. For example, 10
         * comments plus a page of 5 give n = 10; rows 10 to 14 are inserted and the footer moves
         * to 15.
         */
        final void addPage(Page<List<MelribexComment>> result) {
            // The new cursor replaces the old one before the rows are inserted, so the footer's
            // later rebind reads the next-page state.
            this.pageCursor = result.cursor;
            List<MelribexComment> comments = result.items;

            this.comments.addAll(comments);

            int n = this.comments.size() - comments.size();

            Log.d("FG/MelribexDetailCommentsAdapterVFS", "AddPage notifyItemRangeInserted: " + n + " to " + comments.size());
            notifyItemRangeInserted(n, comments.size());

            // This clears the flag and any error and refreshes the footer at its new index.
            setLoadingMore(false, null);
        }

        /**
         * Reads rootView visibility rather than `showing`; both turn false only after the hide
         * animation ends.
         */
        public final boolean isShowing() {
            return this.rootView.getVisibility() == View.VISIBLE;
        }

        /**
         * With comments present, index comments.size() is the footer row, for example 4 for 4
         * comments. That is the row refreshed so its spinner and load-more control update.
         */
        private void setLoadingMore(boolean loadingMore, Throwable loadError) {
            this.loadingMore = loadingMore;
            this.loadError = loadError;
            int pos = this.comments.size();

            Log.d("FG/MelribexDetailCommentsAdapterVFS", "setLoadingMore: " + loadingMore + ", " + (loadError == null ? "" : loadError.getMessage()));
            notifyItemChanged(pos);
        }

        /**
         * Puts the highlighted comment first without refreshing rows; the caller refreshes after
         * adding the page that follows it.
         */
        final void addHighlightedComment(MelribexComment comment) {
            this.comments.add(0, comment);
        }

        /**
         * Puts the highlighted comment first and refreshes the list at once.
         */
        final void insertHighlightedComment(MelribexComment comment) {
            this.comments.add(0, comment);
            notifyDataSetChanged();
            scrollToTop();
        }

        /**
         * A posted comment goes on top, and the list scrolls to it.
         */
        final void addComment(MelribexComment comment) {
            this.comments.add(0, comment);
            notifyDataSetChanged();
            scrollToTop();
        }

        /**
         * Removes that exact comment object. The last one removed turns its row into the empty
         * view, so the whole list is refreshed then.
         */
        final void removeComment(MelribexComment comment) {
            // A comment that is not in the list leaves rows and notifications unchanged.
            int index = this.comments.indexOf(comment);
            if (index >= 0) {
                this.comments.remove(index);
                if (this.comments.isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(index);
                }
            }
        }

        final void scrollToTop() {
            // The list set in onAttachedToRecyclerView is used, so this needs the adapter to be
            // attached first.
            this.recyclerView.scrollToPosition(0);
        }

        /**
         * The empty row fills the panel minus bottom padding, title and divider. For example, a
         * 1000 px panel with no padding, a 60 px title and a 2 px divider gives 938 px. An
         * existing empty view gets the new height in its params, and no layout request is made
         * here.
         */
        final void updateEmptyViewHeight() {
            this.emptyViewHeight = this.contentContainer.getLayoutParams().height - this.bottomPadding - this.activity.getResources().getDimensionPixelSize(R.dimen.fg_comment_title_height) - this.activity.getResources().getDimensionPixelSize(R.dimen.fg_comment_divider_height);
            if (this.emptyView != null) {
                this.emptyView.getLayoutParams().height = this.emptyViewHeight;
            }
        }

        /**
         * A positive velocityY is a downward fling. It hides the panel when the list is idle, or
         * when flinging is enabled and the speed is over 50 px per second. Returning false leaves
         * the gesture to the list.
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


    /**
     * The cover shown on the pending page at its first bind.
     */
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
    /**
     * The pager items in order. setFlipagrams replaces the whole list, and replaceCurrentMelribex
     * writes one index.
     */
    List<Melribex> flipagrams = new ArrayList<>();
    MelribexApi melribexApi;
    /**
     * Emits when a finished replay asks to advance to the next page.
     */
    PublishRelay<Void> swipeNextRelay = PublishRelay.create();
    /**
     * -1 is the value passed to each new page's cover image until setOverrideSize is called.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    long pushStartTimeMs = 0L;
    /**
     * One replay subscription per page view, so a rebind can end the previous one.
     */
    private final Map<MelribexDetailView, Subscription> replaySubscriptions = new WeakHashMap<>();

    /**
     * rootView must hold the four ids bound in the comments adapter, because ButterKnife.bind
     * fills the list, close button, container and outside area that the rest of the constructor
     * uses right away.
     */
    public MelribexDetailViewAdapter(RxBaseActivity activity, View rootView, DetailCommentBoxHelper commentBoxHelper) {
        this.activity = activity;
        this.commentsAdapter = new MelribexDetailCommentsAdapterVFullScreen(activity, this.commentListRelay, commentBoxHelper);
        this.commentsAdapter.rootView = rootView;
        ButterKnife.bind(this.commentsAdapter, rootView);
        MelribexLinearLayoutManager layout = new MelribexLinearLayoutManager(this.commentsAdapter.activity);
        // The flag starts true here, and the scroll listener sets it back to true each time
        // scrolling stops.
        layout.feedScrollCheckEnabled = true;
        this.commentsAdapter.flingEnabled = false;
        // Every touch on the comment list also goes to the detector, and the touch listener
        // returns the detector's result.
        GestureDetector detector = new GestureDetector(this.commentsAdapter.activity, this.commentsAdapter.new MyGestureDetector());
        this.commentsAdapter.commentList.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        this.commentsAdapter.commentList.setLayoutManager(layout);
        this.commentsAdapter.commentList.setAdapter(this.commentsAdapter);
        // Positions of types 0 to 3 report no section. onHeaderLayout sets the list's top padding
        // to the header's measured height and its bottom padding to bottomPadding.
        this.commentsAdapter.commentList.addItemDecoration(new StickyHeaderDecoration(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.fg_comments_section_header_height), new StickyHeaderDecoration.SectionCallback() {
            @Override
            public final boolean isSection(int itemPosition) {
                switch (commentsAdapter.getItemViewType(itemPosition)) {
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
                commentsAdapter.commentList.setPadding(0, header.getMeasuredHeight(), 0, commentsAdapter.bottomPadding);
            }
        }));

        // Each state change is stored for the fling detector; a return to idle also turns the
        // layout manager's feed scroll check back on.
        this.commentsAdapter.commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layout.feedScrollCheckEnabled = true;
                }
                commentsAdapter.scrollState = newState;
            }
        });
        // Footer refreshes rebind in place, without the change cross-fade.
        if (this.commentsAdapter.commentList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.commentsAdapter.commentList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The panel is half the screen plus the title height and bottomPadding as it stands then.
        // For example, a 1920 px screen with a 150 px title and no padding gives 960 + 150 = 1110
        // px.
        this.commentsAdapter.contentContainer.getLayoutParams().height = (Views.getScreenHeight(this.commentsAdapter.activity) / 2) + this.commentsAdapter.activity.getResources().getDimensionPixelOffset(R.dimen.fg_comment_title_height) + this.commentsAdapter.bottomPadding;

        // Must follow the height assignment, because it reads the new height.
        this.commentsAdapter.updateEmptyViewHeight();

        // The close button and the area outside the panel both slide the panel away.
        this.commentsAdapter.closeButton.setOnClickListener(__ -> this.commentsAdapter.hideComments());

        this.commentsAdapter.outsideArea.setOnClickListener(__ -> commentsAdapter.hideComments());
    }

    /**
     * The melribex API, user API and overflow helper are created here rather than in the
     * constructor, so they exist only once the adapter is attached; the like, follow, downvote,
     * refresh and overflow paths use them.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        this.melribexApi = new MelribexApi(this.activity);
        this.userApi = new UserApi();
        this.overflowMenuHelper = new MelribexDetailViewOverflowMenuHelper(this);
        // Every helper subscription is tied to the activity lifecycle, so none outlives the
        // activity.
        this.overflowMenuHelper.captionUpdated.compose(RxLifecycle.bindActivity(this.activity.lifecycleSubject)).subscribe(melribex -> {
            // Only the caption is copied into the current melribex, then the current page is
            // rebound.
            if (melribex != null && getCurrentMelribex() != null) {
                getCurrentMelribex().setCaption(melribex.getCaption());
                notifyItemChanged(this.position);
            }
        });
        // A deleted melribex closes the screen through the back action.
        this.overflowMenuHelper.deleted.compose(RxLifecycle.bindActivity(this.activity.lifecycleSubject)).subscribe(melribex -> this.activity.onBackPressed());
        // The reported message is a string resource id, shown as a toast.
        this.overflowMenuHelper.reportedMessage.compose(RxLifecycle.bindActivity(this.activity.lifecycleSubject)).subscribe(messageRes -> Toasts.forResource(messageRes.intValue()).show());
        // Unlike a caption update, a visibility change replaces the whole current melribex before
        // the page is rebound.
        this.overflowMenuHelper.visibilityChanged.compose(RxLifecycle.bindActivity(this.activity.lifecycleSubject)).subscribe(melribex -> {
            replaceCurrentMelribex(melribex);
            notifyItemChanged(this.position);
        });

        // Pause playback while the comment list is shown
        this.commentsAdapter.visibilityRelay
                .takeUntil(RxView.detaches(this.recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visible -> {
                    // Panel visibility drives playback only while the check holds. getCurrentView
                    // may return null, and the playback helpers ignore null.
                    if (ABTest.isAutomaticallyAdvanceVideo()) {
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

    public final void updateMelribex(Melribex melribex) {
        this.replaceCurrentMelribex(melribex);
        this.commentsAdapter.setMelribex(melribex);

        this.notifyDataSetChanged();
    }

    /**
     * rootView becomes visible and `showing` true before the animation starts, so isShowing is
     * true at once. The panel slides up from its own height back to 0; the empty animator listener
     * adds no behaviour.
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
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(e -> {
                    Log.e("FG/MelribexDetailCommentsAdapterVFS", e.getMessage(), e);
                    if (showToast) {
                        Toasts toasts = Toasts.forResource(R.string.fg_creation_please_check_internet_connection);
                        toasts.duration = Toast.LENGTH_LONG;
                        toasts.show();
                    }
                    this.commentsAdapter.setLoadingMore(false, e);
                    // Observable.never() ends the failed stream without completing, so downstream
                    // sees neither an error nor a completion.
                    return Observable.never();
                });
    }

    /**
     * Reaches only pages created afterwards, because onCreateViewHolder copies the values.
     */
    public final void setOverrideSize(int overrideWidth, int overrideHeight) {
        this.overrideWidth = overrideWidth;
        this.overrideHeight = overrideHeight;
    }

    /**
     * Only the comment count is copied into the view's melribex, then the counts are redrawn. The
     * comments adapter receives the freshly fetched object.
     */
    final void refreshCurrentMelribex() {
        // The view is found before the request, so the reply updates that view even if the user
        // has paged away.
        MelribexDetailView root = getCurrentView();

        this.melribexApi.getMelribexById(getCurrentMelribex().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(melribex -> {
                    if (melribex != null && melribex.getCounts() != null) {
                        root.melribex.getCounts().setComments(melribex.getCounts().getComments());
                        root.refreshCounts(root.melribex);
                        this.commentsAdapter.setMelribex(melribex);
                    }
                }, Crashlytics::logException);
    }

    /**
     * Returns the video view's x and y, or null when the view or its video is missing.
     */
    public static float[] getVideoPosition(MelribexDetailView view) {
        float[] videoCoords = null;
        if (view != null && view.video != null) {
            videoCoords = new float[] { view.video.getX(), view.video.getY() };
        }
        return videoCoords;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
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

    /**
     * On an empty list, or with a position outside it such as 3 with 3 items, a breadcrumb is
     * logged to Crashlytics and null is returned.
     */
    @Nullable
    public final Melribex getCurrentMelribex() {
        Melribex melribex = null;
        if (this.flipagrams.size() == 0) {
            Crashlytics.log("List size == 0");
        } else {
            int pos = this.position;
            if (pos >= 0 && pos < this.flipagrams.size()) {
                melribex = this.flipagrams.get(pos);
            } else {
                Crashlytics.log("Current Pos: " + pos + " List size: " + this.flipagrams.size());
            }
        }
        return melribex;
    }

    /**
     * Returns null when the current page has no view laid out, for example right after a list
     * change.
     */
    public final MelribexDetailView getCurrentView() {
        return (MelribexDetailView) this.recyclerView.getLayoutManager().findViewByPosition(this.position);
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
     * A null list is ignored. A diff is used only when both lists are non-empty and their first
     * items share an id; otherwise the whole pager is refreshed. For example, old [A, B] and new
     * [A, B, C] dispatch one insertion at 2, while old [A] and new [B] refresh everything.
     */
    public final void setFlipagrams(List<Melribex> flipagrams) {
        if (flipagrams == null) {
            return;
        }

        DiffUtil.DiffResult diffResult = null;
        if (flipagrams.size() > 0 && this.flipagrams.size() > 0 && Flipagrams.hasSameId(flipagrams.get(0), this.flipagrams.get(0))) {
              diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                  @Override
                  public final int getOldListSize() {
                      return MelribexDetailViewAdapter.this.flipagrams.size();
                  }

                  @Override
                  public final int getNewListSize() {
                        return flipagrams.size();
                  }

                  @Override
                  public final boolean areItemsTheSame(int oldPos, int newPos) {
                        return Flipagrams.hasSameId(MelribexDetailViewAdapter.this.flipagrams.get(oldPos), flipagrams.get(newPos));
                  }

                  // Contents are compared by id only, so a changed melribex with the same id is
                  // not redispatched.
                  @Override
                  public final boolean areContentsTheSame(int oldPos, int newPos) {
                       return areItemsTheSame(oldPos, newPos);
                  }
              });
        }
        // The diff reads the old list while it is computed, and its updates are dispatched only
        // after the list is replaced, so the item count already matches the new list when they
        // arrive.
        this.flipagrams.clear();
        this.flipagrams.addAll(flipagrams);

        if (diffResult != null) {
            diffResult.dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Both playback helpers accept null, which getCurrentView returns when the page has no view.
     */
    static void startPlayback(MelribexDetailView melribexDetailView) {
        if (melribexDetailView != null) {
            melribexDetailView.getPlayer().playWhenReady = true;
            melribexDetailView.getPlayer().start();
        }
    }

    static void pausePlayback(MelribexDetailView melribexDetailView) {
        if (melribexDetailView != null) {
            melribexDetailView.getPlayer().playWhenReady = false;
            melribexDetailView.getPlayer().pause();
        }
    }

    /**
     * A logged-out user only gets a login request carrying the action and source. Otherwise the
     * current liked flag picks the request: like through the API helper, or an unlike built here
     * from the service, the response check, the "melribex" field and the API's unliked hook.
     */
    private void likeMelribex(MelribexDetailView view, String source) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Like", source));
        } else {
            Melribex melribex = view.melribex;
            Observable.just(view.melribex)
                    .flatMap(item -> {
                        Observable<Melribex> observable;
                        if (!item.isLiked()) {
                            observable = this.melribexApi.likeMelribex(item, source);
                        } else {
                            MelribexApi api = this.melribexApi;
                            observable = api.melribexService.unlike(item.getId())
                                    .subscribeOn(Schedulers.io())
                                    .compose(AbstractApi.checkResponse())
                                    .map(AbstractApi.extract(Melribex.class, "melribex"))
                                    .doOnNext(api.onUnliked(item, source));
                        }
                        return observable;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxErrors.errorTransformer(this.activity))
                    .subscribe(result -> {
                        // The count moves by one toward the result. For example, 10 likes and a
                        // liked result give 11, while 10 likes and an unliked result give 9. The
                        // update goes to the melribex captured at click time, even if the view
                        // has been rebound since.
                        melribex.getCounts().setLikes(melribex.getCounts().getLikes() + (result.isLiked() ? 1 : -1));
                        melribex.setLiked(result.isLiked());
                        view.refreshCounts(melribex);
                        // Subscribers receive the server's melribex, not the locally updated one.
                        this.likedRelay.call(result);
                    });
        }
    }

    /**
     * A logged-out user gets only a login request. Otherwise the followed state shows at once; if
     * the creator is already followed, the filter ends the chain there. If not, the follow request
     * is sent, the result is merged with the cached row, and the merged creator is stored on the
     * view's melribex.
     */
    private void followUser(MelribexDetailView view) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Follow", "follow"));
        } else {
            // Show the followed state right away and revert it if the request fails
            Observable.just(view.melribex)
                    .doOnNext(melribex -> view.showFollowedState())
                    .filter(melribex -> !Users.isFollowedByYou(melribex.getCreatedBy()))
                    .flatMap(melribex -> {
                        MelribexApi api = this.melribexApi;
                        // A missing creator throws inside flatMap, so it becomes a stream error
                        // and the doOnError step brings back the unfollowed state.
                        if (melribex.getCreatedBy() == null) {
                            throw new NullPointerException("melribex.getCreatedBy() == null");
                        }
                        return api.userService.followUser(melribex.getCreatedBy().getId())
                                .subscribeOn(Schedulers.io())
                                .compose(AbstractApi.checkResponse())
                                .map(AbstractApi.extract(User.class, "user"))
                                .doOnNext(MelribexApi.onFollowed(melribex));
                    })
                    .flatMap(user -> {
                        // The followed user is merged with the cached row for this user and
                        // melribex. Both ids are required, and they are bound as query
                        // parameters.
                        MelribexApi api = this.melribexApi;
                        String melribexId = view.melribex.getId();
                        MelribexDao dao = api.melribexDao;
                        String userId = MelribexApi.requireUserId();
                        Objects.requireNonNull(userId, "userId is required");
                        Objects.requireNonNull(melribexId, "melribexId is required");
                        String sql = "select * from " + dao.tableName + "    where user_id=?    and melribex_id=? ";
                        // createQuery emits again whenever the table changes, so this chain can
                        // set the creator more than once.
                        return dao.briteDatabase.createQuery(dao.tableName, sql, userId, melribexId)
                                .mapToOne(MelribexDao.payloadMapper)
                                .doOnNext(api.mergeCachedUser(user));
                    })
                    .asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(error -> view.showUnfollowedState())
                    .compose(RxErrors.errorTransformer(this.activity))
                    .map(melribex -> melribex.getCreatedBy())
                    .filter(user -> user != null)
                    .subscribe(user -> view.melribex.setCreatedBy(user));
        }
    }

    /**
     * A logged-out user gets a login request. Otherwise the downvote is sent, and success shows a
     * short confirmation toast without changing the page.
     */
    private void downVoteMelribex(MelribexDetailView view) {
        if (!AuthApi.isLoggedIn()) {
            this.loginRequiredRelay.call(new Pair<>("Downvote", "downvote"));
        } else {
            Observable.just(view.melribex)
                    .flatMap(melribex -> this.melribexApi.melribexService.downvote(melribex.getId())
                            .subscribeOn(Schedulers.io())
                            .compose(AbstractApi.checkResponse())
                            .map(MelribexApi.mapDownvote())
                            .doOnNext(MelribexApi.onDownvoted(melribex)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxErrors.errorTransformer(this.activity))
                    .subscribe(result -> {
                        Toasts toasts = Toasts.forResource(R.string.fg_string_downvote_video_message);
                        toasts.duration = Toast.LENGTH_SHORT;
                        toasts.show();
                    });
        }
    }

    /**
     * When the share helper's static flag is set, the share flow opens directly with no menu.
     * Otherwise a bottom sheet lists share items that depend on who owns the melribex, followed by
     * edit, hide, show, report and delete items that the helper's static checks allow.
     */
    private void showOverflowMenu(MelribexDetailView view) {
        MelribexDetailViewOverflowMenuHelper menuHelper = this.overflowMenuHelper;
        Melribex melribex = view.melribex;
        if (MelribexShareHelper.byteDanceEnabled) {
            MelribexShareHelper shareHelper = new MelribexShareHelper(menuHelper.activity);
            shareHelper.channelName = "Overflow";
            menuHelper.shareMelribex(shareHelper, melribex);
        } else {
            // An owner gets share, save to device and copy link; nobody else gets save to device.
            boolean ownMelribex = Flipagrams.isCreatedByCurrentUser(melribex);
            BottomSheetDialogs.Builder builder = new BottomSheetDialogs.Builder(menuHelper.activity);
            if (ownMelribex) {
                builder.addItem(R.string.fg_string_share,
                        Graphics.getTintedDrawable(R.drawable.fg_icon_share_share, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.share(melribex));
                builder.addItem(R.string.fg_string_save_to_device,
                        Graphics.getTintedDrawable(R.drawable.fg_save_to_device, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.saveToDevice(melribex));
                builder.addItem(R.string.fg_string_copy_share_link,
                        Graphics.getTintedDrawable(R.drawable.fg_icon_share_copy_link, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.copyShareLink(melribex));
            } else {
                // For other users' videos, a direct share item is added for each of two installed
                // apps found by package name. If either is found, the general share item is
                // labeled as more options.
                boolean showMoreOptions = false;
                MelribexShareHelper shareHelper = new MelribexShareHelper(menuHelper.activity);
                shareHelper.channelName = "Overflow";
                shareHelper.setMelribex(melribex);
                MelribexShareHelper.ShareDestination facebook = shareHelper.findDestinationForPackage("com.facebook.katana");
                if (facebook != null) {
                    builder.addItem(R.string.fg_string_share_to_facebook,
                            Graphics.getTintedDrawable(R.drawable.fg_icon_share_facebook, Styles.getControlNormalColor(menuHelper.activity)),
                            v -> shareHelper.shareTo(facebook));
                    showMoreOptions = true;
                }
                MelribexShareHelper.ShareDestination instagram = shareHelper.findDestinationForPackage("com.instagram.android");
                if (instagram != null) {
                    builder.addItem(R.string.fg_string_share_to_instagram,
                            Graphics.getTintedDrawable(R.drawable.fg_icon_share_instagram, Styles.getControlNormalColor(menuHelper.activity)),
                            v -> shareHelper.shareTo(instagram));
                    showMoreOptions = true;
                }
                builder.addItem(showMoreOptions ? R.string.fg_string_share_to_more_options : R.string.fg_string_share,
                        Graphics.getTintedDrawable(R.drawable.fg_icon_share_share, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.shareMelribex(shareHelper, melribex));
                // The copy-link item appears only for a non-null melribex whose creator passes the
                // public check.
                if (melribex != null && Users.isPublic(melribex.getCreatedBy())) {
                    builder.addItem(R.string.fg_string_copy_share_link,
                            Graphics.getTintedDrawable(R.drawable.fg_icon_share_copy_link, Styles.getControlNormalColor(menuHelper.activity)),
                            v -> menuHelper.copyShareLink(melribex));
                }
            }
            // The remaining items are added only when the helper's checks allow them for this
            // melribex.
            if (MelribexDetailViewOverflowMenuHelper.canEdit(melribex)) {
                builder.addItem(R.string.fg_string_edit_caption,
                        Graphics.getTintedDrawable(R.drawable.fg_ic_pencil, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.editCaption());
            }
            if (MelribexDetailViewOverflowMenuHelper.canHide(melribex)) {
                builder.addItem(R.string.fg_string_hide,
                        Graphics.getTintedDrawable(R.drawable.fg_ic_lock, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.toggleVisibility());
            }
            if (MelribexDetailViewOverflowMenuHelper.canShow(melribex)) {
                builder.addItem(R.string.fg_string_show_on_profile,
                        Graphics.getTintedDrawable(R.drawable.fg_ic_lock, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.toggleVisibility());
            }
            if (MelribexDetailViewOverflowMenuHelper.isNotEditable(melribex)) {
                builder.addItem(R.string.fg_string_report_inappropriate,
                        Graphics.getTintedDrawable(R.drawable.fg_icon_share_report, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.confirmReport(melribex));
            }
            if (MelribexDetailViewOverflowMenuHelper.canDelete(melribex)) {
                builder.addItem(R.string.fg_string_delete,
                        Graphics.getTintedDrawable(R.drawable.fg_icon_delete, Styles.getControlNormalColor(menuHelper.activity)),
                        v -> menuHelper.confirmDelete());
            }
            // Items appear in the order they were added.
            builder.create().show();
        }
    }


}
