/*
 * Shows melribex items full screen, one per page, with a comments list, a sliding comment box and
 * a sliding toolbar, and animates a cover image between a feed poster and full size when opening
 * and closing. onCreateView builds the pager, adapter and slide animators, and links two
 * BehaviorRelays to them: commentBoxVisible moves the comment box and, in the auto-advance test,
 * pauses or resumes playback, while commentCounts moves the toolbar. onResume subscribes to the
 * adapter's relays and turns them into API calls for paging, posting, liking, deleting and
 * reporting comments, or into a login prompt for signed-out users. animateIn and animateOut share
 * coverScale and locationInWindow, so animateOut falls back to the values animateIn left when it
 * can't find the feed poster again. After login, runPendingLoginAction replays a remembered LIKE.
 */
package com.dalviza.melribex.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.method.KeyListener;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexComment;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.SetAvatarDialogFragment;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.melribex.CommentLikedEvent;
import com.dalviza.melribex.metrics.events.melribex.CommentUnlikedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTReplyClickEvent;
import com.dalviza.melribex.metrics.events.melribex.SwipeForNextInDetailEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.player.OnlyOnePlayerPlayingHelper;
import com.dalviza.melribex.profile.MyProfileActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.rx.RxViews;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Ints;
import com.dalviza.melribex.util.KeyboardUtil;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.fps.FpsRecyclerView;
import com.dalviza.melribex.view.InterceptBackEventEditText;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.widget.MelribexLinearLayoutManager;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements VolumeAdjustView.Setup so a volume control can hand itself over through
 * onVolumeViewAttached.
 */
public class MelribexDetailFragment extends MainFragment implements VolumeAdjustView.Setup {

    /**
     * Read once, when the class loads, from the A/B test settings. It sets the duration of both
     * cover animations.
     */
    static final int coverAnimationTime = ByteDanceABTest.getInstance().getIntValue(ByteDanceABTest.ABTestVar.COVER_ANIMATION_TIME);
    @Bind(R.id.list) FpsRecyclerView recyclerView;
    @Bind(R.id.comment_container) View commentContainer;
    @Bind(R.id.comment_text) InterceptBackEventEditText commentText;
    @Bind(R.id.comment_submit) Button commentSubmit;
    @Bind(R.id.cover_image) PosterAssetView coverImage;
    @Bind(R.id.toolbar_container) View toolbarContainer;
    @Bind(R.id.homeButton) ImageView homeButton;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.comment_list_container) View commentListContainer;

    /**
     * Filled from the second value of a loginRequiredRelay pair and passed to likeMelribex when a
     * pending LIKE runs after login.
     */
    String source;


    LinearLayoutManager layoutManager;
    MelribexDetailViewAdapter adapter;
    FeedContext feedContext;
    /**
     * A share channel name. When set, the next successful loadComments opens a share dialog for
     * that channel and then clears it, so the dialog opens once.
     */
    String pendingShare;
    /**
     * Callbacks given to the adapter and also used here on back press and after a comment is
     * posted.
     */
    DetailCommentBoxHelper commentBoxHelper;

    /**
     * True asks for the comment box to slide in and false for it to slide out. Duplicates are
     * dropped before the animators run.
     */
    final BehaviorRelay<Boolean> commentBoxVisible = BehaviorRelay.create();
    /**
     * Drives the toolbar: a count above zero slides it in, and zero or less slides it out.
     */
    private final BehaviorRelay<Integer> commentCounts = BehaviorRelay.create();
    /**
     * All four slide animators stay null until their views are measured in the pre-draw callbacks,
     * so their subscribers check for null first.
     */
    ObjectAnimator commentSlideInAnimator;
    ObjectAnimator commentSlideOutAnimator;
    ObjectAnimator toolbarSlideInAnimator;
    ObjectAnimator toolbarSlideOutAnimator;
    /**
     * Set by loginRequiredRelay and read by runPendingLoginAction once login succeeds. Only LIKE
     * leads to any work there.
     */
    LoginAction pendingLoginAction = LoginAction.NONE;

    // Animation support
    float coverScale;
    /**
     * Window x and y of the feed poster, with y shifted by computeCoverOffset. It is the start
     * point of animateIn and the end point of animateOut.
     */
    int[] locationInWindow = new int[2];
    /**
     * Subtracted from the poster's window y in both cover animations, so the way in and the way
     * out use the same vertical reference.
     */
    int verticalOffset;
    boolean active = true;
    /**
     * animateOut plays the shrinking cover only when this is true and the current view has a
     * poster drawable. While false it hides the fragment at once.
     */
    boolean canAnimateCover = false;
    /**
     * Copied into adapter.pushStartTimeMs in onCreateView, so it must be set before the view is
     * created to take effect.
     */
    long initialPosition = 0;
    /**
     * Set when the closing animation starts and cleared when it ends or is cancelled. animateOut
     * returns early while it is set.
     */
    AtomicBoolean isTransitioning = new AtomicBoolean(false);
    MelribexApi api;
    boolean hasLoaded;
    /**
     * Holds the comment field's key listener while it is removed for a signed-out user, so that
     * typing is blocked. It is restored after login.
     */
    private KeyListener savedKeyListener;
    private VolumeAdjustView volumeAdjustView;
    /**
     * Cleared at the start of animateOut.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The host activity must be an RxBaseActivity. The cast fails for any other activity.
        final RxBaseActivity activity = (RxBaseActivity)getActivity();
        final View view = inflater.inflate(R.layout.fragment_melribex_detail, container, false);

        // Fills the @Bind fields from the inflated layout. Every later use of those views depends
        // on this step.
        ButterKnife.bind(this, view);
        // Once the toolbar is measured, park it above the screen and prepare its slide animators
        ViewUtil.onPreDraw(toolbarContainer, () -> {
            int height = toolbarContainer.getHeight();
            toolbarContainer.setTranslationY(-height);
            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            // The slide-in animator runs from -height to 0 and the slide-out animator the reverse.
            // For a toolbar 56px high, each moves it 56px.
            toolbarSlideInAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, -height, 0.0f)
                    .setDuration(duration);
            toolbarSlideOutAnimator = ObjectAnimator.ofFloat(toolbarContainer, View.TRANSLATION_Y, 0.0f, -height)
                    .setDuration(duration);
            return true;
        });

        api = new MelribexApi(activity);

        // showCommentBox only raises the relay. hideCommentBox also drops the keyboard and moves
        // focus to the list. updateCommentBox drops the keyboard and focus but leaves the box
        // visible, which is used while the comment list is open.
        commentBoxHelper = new DetailCommentBoxHelper() {
            @Override
            public final void showCommentBox() { commentBoxVisible.call(true); }
            @Override
            public final void hideCommentBox() {
                KeyboardUtil.hideKeyboard(commentText);
                commentText.clearFocus();
                recyclerView.requestFocus();
                commentBoxVisible.call(false);
            }
            @Override
            public final void updateCommentBox() {
                KeyboardUtil.hideKeyboard(commentText);
                commentText.clearFocus();
                recyclerView.requestFocus();
            }
        };
        adapter = new MelribexDetailViewAdapter(activity, commentListContainer, commentBoxHelper);
        adapter.pushStartTimeMs = initialPosition;

        layoutManager = new MelribexLinearLayoutManager(activity);
        ((MelribexLinearLayoutManager) layoutManager).feedScrollCheckEnabled = true;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator() {});
        recyclerView.setAdapter(adapter);

        // Snaps each fling to a single page, so that once scrolling settles the first attached
        // child is the page on screen.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // Enables the submit button only for non-blank text and switches its colour to match.
        // Typing "  " trims to "", which disables the button and gives it the other colour.
        RxTextView
                .textChangeEvents(commentText)
                .map(event -> event.text().toString())
                .map(String::trim)
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .subscribe(OnlyNextObserver.create(text -> {
                    commentSubmit.setEnabled(Strings.isNotBlank(text));
                    if (Strings.isNotBlank(text)) {
                        commentSubmit.setTextColor(Color.parseColor("#F62540"));
                    } else {
                        commentSubmit.setTextColor(Color.parseColor("#D1D1D1"));
                    }
                }));

        recyclerView.setLabel("detail_fragment_fullscreen");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                final BaseMelribexDetailViewAdapter adapter = MelribexDetailFragment.this.adapter;
                // The current page is read only when scrolling is idle, after the snap has
                // settled, and not at every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter.swipeListener != null && recyclerView.getChildCount() > 0) {
                        // After a snap, the first attached child is taken to be the page on
                        // screen, and its adapter position becomes the current one.
                        final View firstView = recyclerView.getChildAt(0);
                        final int position = recyclerView.getChildAdapterPosition(firstView);
                        // Only a non-negative position updates the position and notifies the
                        // page listener.
                        if (position >= 0) {
                            adapter.position = position;
                            adapter.swipeListener.onSwipeForNext();
                        }
                    }
                }
            }
        });

        toolbarContainer.setVisibility(View.GONE);
        // Makes the field report back presses through backPressedRelay. If the comment list is
        // open, back only drops the keyboard; otherwise it also hides the box.
        commentText.setIntercept(true);
        commentText
                .backPressedRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .subscribe(OnlyNextObserver.create(v -> {
                    if (adapter.commentsAdapter.isShowing()) {
                        commentBoxHelper.updateCommentBox();
                    } else {
                        commentBoxHelper.hideCommentBox();
                    }
                }));
        // Sets the starting value. The relay replays it to the subscriber below, but the animators
        // are still null then, so no animation runs.
        commentBoxVisible.call(false);
        // Once the comment box is measured, park it below the screen and prepare its slide animators
        ViewUtil.onPreDraw(commentContainer, () -> {
            int height = commentContainer.getHeight();
            commentContainer.setTranslationY((float) height);
            int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            commentSlideInAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, height, 0.0f)
                    .setDuration(duration);
            commentSlideOutAnimator = ObjectAnimator.ofFloat(commentContainer, View.TRANSLATION_Y, 0.0f, height)
                    .setDuration(duration);
            // The footer is padded by the box height so the last comment can scroll clear of the
            // comment box. Footers are padded when created, and the empty view shrinks to match.
            MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
            commentsAdapter.bottomPadding = height;
            commentsAdapter.updateEmptyViewHeight();
            return true;
        });
        // Before starting an animator, it cancels the opposite one if that is running, so the two
        // don't fight over translationY. In the auto-advance test, playback pauses while the box
        // is open and resumes when it closes.
        commentBoxVisible
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .subscribe(OnlyNextObserver.create(shown -> {
                    if (shown && commentSlideInAnimator != null) {
                        if (ABTest.isAutomaticallyAdvanceVideo()) {
                            MelribexDetailViewAdapter.pausePlayback(adapter.getCurrentView());
                        }
                        if (commentSlideOutAnimator.isRunning()) {
                            commentSlideOutAnimator.cancel();
                        }
                        commentSlideInAnimator.start();
                    } else if (!shown && commentSlideOutAnimator != null) {
                        if (commentSlideInAnimator.isRunning()) {
                            commentSlideInAnimator.cancel();
                        }
                        commentSlideOutAnimator.start();
                        if (ABTest.isAutomaticallyAdvanceVideo()) {
                            MelribexDetailViewAdapter.startPlayback(adapter.getCurrentView());
                        }
                    }
                }));

        // Maps the count to shown or hidden: 0 gives false and 5 gives true. A change from 3 to 5
        // maps to true twice, and the second value is dropped, so the toolbar isn't animated
        // again.
        commentCounts
                .map(count -> count > 0)
                .distinctUntilChanged()
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .subscribe(OnlyNextObserver.create(shown -> {
                    if (shown && toolbarSlideInAnimator != null) {
                        if (toolbarSlideOutAnimator.isRunning()) {
                            toolbarSlideOutAnimator.cancel();
                        }
                        toolbarSlideInAnimator.start();
                    } else if (!shown && toolbarSlideOutAnimator != null) {
                        if (toolbarSlideInAnimator.isRunning()) {
                            toolbarSlideInAnimator.cancel();
                        }
                        toolbarSlideOutAnimator.start();
                    }
                }));

        // In the auto-advance test, each value from the adapter scrolls smoothly to the item after
        // the first visible one. The stream ends when the list detaches, and errors are logged.
        adapter.swipeNextRelay.takeUntil(RxView.detaches(recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (ABTest.isAutomaticallyAdvanceVideo()) {
                        recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                    }
                }, e -> Crashlytics.logException(e));

        return view;
    }

    /**
     * Reverses animateIn by shrinking the cover back onto the feed poster, then hides this
     * fragment. It falls back to hiding it at once when the cover can't be animated or has no
     * drawable to show.
     */
    public final void animateOut() {
        // Prevent double clicks leading to double hiding
        if (isTransitioning.get()) return;

        // Stops the fragment's own subscriptions, marks it as not visible to the user and releases
        // every player before the animation starts.
        subscriptions.clear();
        setUserVisibleHint(false);
        OnlyOnePlayerPlayingHelper.unprepareAllPlayers();

        // Starts from the scale animateIn computed and is replaced only if the feed still has a
        // poster for this melribex.
        float scale = coverScale;

        final AnimatorSet animatorSet = new AnimatorSet();

        final MelribexDetailView currentView = adapter.getCurrentView();
        float[] startPosition;
        // Only startPosition[1] is used later, as the starting translationY. The x animation
        // always starts from 0.
        if (currentView != null && currentView.video != null) {
            startPosition = new float[]{currentView.video.getX(), currentView.video.getY()};
        } else {
            startPosition = null;
        }

        MelribexDetailView melribexDetailView = adapter.getCurrentView();
        final Melribex melribex = adapter.getCurrentMelribex();
        final Drawable currentBackground = Optional.ofNullable(melribexDetailView)
                .map(view -> view.coverImage)
                .map(poster -> poster.posterView)
                .map(ImageView::getDrawable)
                .orElse(null);

        if (melribexDetailView != null && melribex != null) {
            // Nothing plays in this view any more.
            melribexDetailView.getPlayer().playWhenReady = false;
            Optional
                    .ofNullable(currentBackground)
                    .ifPresent(coverImage::setPosterFromDrawable);
            if (feedContext != null) {
                // If the feed still shows a poster for this id, the target point and scale are
                // measured again. For example, a poster 360 wide and a cover 1080 wide give a
                // scale of 0.333.
                final PosterAssetView coverView = feedContext.getPosterView(melribex.getId());
                if (coverView != null) {
                    coverView.getLocationInWindow(locationInWindow);
                    computeCoverOffset(coverView);
                    scale = ((float) coverView.getWidth()) / coverImage.getWidth();
                    // When a poster is found, the start point is taken from the view at the
                    // adapter's current position and no longer from the current view's video.
                    startPosition = MelribexDetailViewAdapter.getVideoPosition((MelribexDetailView) recyclerView.getLayoutManager().findViewByPosition(adapter.position));
                }
            }
        }

        // With no video position available, the cover starts from 0,0.
        if (startPosition == null) {
            startPosition = new float[]{0.0f, 0.0f};
        }

        if (canAnimateCover && currentBackground != null) {
                    // Moves the cover from its start point to the poster's window point, corrected
                    // by verticalOffset, while scaling it from 1 down to scale.
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(coverImage, "translationX", 0.0f, locationInWindow[0]),
                            ObjectAnimator.ofFloat(coverImage, "translationY", startPosition[1], locationInWindow[1] - verticalOffset),
                            ObjectAnimator.ofFloat(coverImage, "scaleX", 1f, scale),
                            ObjectAnimator.ofFloat(coverImage, "scaleY", 1f, scale)
                    );


            // A top-left pivot makes the shrinking cover keep its top-left corner on the
            // translated point, which is the poster's top-left corner.
            coverImage.setPivotX(0.0f);
            coverImage.setPivotY(0.0f);
            animatorSet.setDuration(coverAnimationTime);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The cover is shown and the list hidden so that only the moving cover is seen
                    // while the animation runs.
                    coverImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                    KeyboardUtil.hideKeyboard(commentText);
                    isTransitioning.set(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag is cleared only after hiding, so a repeated call during the
                    // animation is ignored. A cancel also clears it, which allows a retry.
                    removeSelf();
                    isTransitioning.set(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isTransitioning.set(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        } else {
            // Without an animation the fragment is hidden at once, and the flag is never set, so a
            // later call isn't blocked.
            removeSelf();
            KeyboardUtil.hideKeyboard(commentText);
        }

    }

    /**
     * Hides the cover so it doesn't linger over the feed once the fragment is hidden.
     */
    private void removeSelf() {
        // The list is scrolled back to item 0 so it starts at the top next time. commitNow hides
        // the fragment before the method returns.
        coverImage.setVisibility(View.INVISIBLE);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        getFragmentManager().beginTransaction().hide(this).commitNow();
    }

    @Override
    public final Optional<String> getLocation() {
        // Reports the detail activity's simple class name as the location, although this is a
        // fragment.
        return Optional.of(MelribexDetailActivity.class.getSimpleName());
    }

    /**
     * Loads the first page of comments, with a null cursor, for the current melribex and rebuilds
     * the list from scratch. The highlighted comment is added first, so it stays at the top, and
     * the page follows.
     */
    final void loadComments() {
        api.getComments(getMelribexId(), (String) null)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .compose(adapter.<Page<List<MelribexComment>>>commentErrorHandler(true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
                    commentsAdapter.comments = new ArrayList<>();
                    Optional.ofNullable(commentsAdapter.highlightedComment).ifPresent(commentsAdapter::addHighlightedComment);
                    commentsAdapter.addPage(page);
                    commentsAdapter.notifyDataSetChanged();
                    if (pendingShare != null && adapter.getCurrentMelribex() != null) {
                        new ShareAttemptedEvent()
                                .withMelribex(adapter.getCurrentMelribex())
                                .withLocation(ShareAttemptedEvent.Location.CreationFlow)
                                .send();
                        MelribexShareHelper helper = new MelribexShareHelper((RxBaseActivity) getActivity());
                        helper.channelName = pendingShare;
                        helper.setMelribex(adapter.getCurrentMelribex());
                        // The callback handed to the share dialog restarts playback of the current
                        // view.
                        helper.showShareDialog(Optional.of(dialog -> MelribexDetailViewAdapter.startPlayback(adapter.getCurrentView())), null);
                        pendingShare = null;
                    }
                    // The quantity that picks the plural form comes from the comment count passed
                    // through Ints.clampToInt. The displayed number comes from
                    // Strings.formatNumber.
                    title.setText(getResources().getQuantityString(R.plurals.fg_string_comments,
                            Ints.clampToInt(adapter.getCurrentMelribex().getCounts().getComments().longValue()),
                            Strings.formatNumber(adapter.getCurrentMelribex().getCounts().getComments())));
                }, Crashlytics::logException);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Metrics take this fragment as their provider only while it is both hinted and actually
        // visible.
        if (this.getUserVisibleHint() && this.isVisible()) {
            MetricsGlobals.applyProvider(this);
        }

        // While signed out, tapping the comment field opens the login prompt at most once per
        // second.
        RxView.clicks(commentText)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .filter(v -> !AuthApi.isLoggedIn())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showLoginPrompt("Comment"));

        if (!AuthApi.isLoggedIn()) {
            // The listener is saved only if none is saved yet and the field still has one. A
            // second onResume, after it was removed, can't overwrite the saved one with null.
            if (savedKeyListener == null && commentText.getKeyListener() != null) {
                savedKeyListener = commentText.getKeyListener();
            }
            commentText.setKeyListener(null);
        }

        // Updates the adapter with its own current melribex again each time the fragment resumes.
        if (adapter.getCurrentMelribex() != null) {
            adapter.updateMelribex(adapter.getCurrentMelribex());
        }
        // Each cursor from loadMoreRelay asks for the page after its last value, and a null cursor
        // asks with null. flatMap lets requests overlap, and each page is appended as it arrives.
        Observable<Page<List<MelribexComment>>> moreComments = adapter.commentsAdapter.loadMoreRelay
                .map(cursor -> cursor != null ? cursor.getLast() : null)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .flatMap(last -> api.getComments(getMelribexId(), last).compose(adapter.<Page<List<MelribexComment>>>commentErrorHandler(false)))
                .observeOn(AndroidSchedulers.mainThread());
        moreComments.subscribe(adapter.commentsAdapter::addPage);

        // Hashtag items open the hashtag screen, and mention items, below, open a profile by
        // username. Both match the text type exactly.
        adapter.commentsAdapter.richTextClickRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .filter(item -> item.getTextType().equals("HASHTAG"))
                .map(RichTextItem::getText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hashtag -> HashtagActivity.start(getActivity(), hashtag));

        adapter.commentsAdapter.richTextClickRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .filter(item -> item.getTextType().equals("MENTION"))
                .map(RichTextItem::getText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(username -> ProfileActivity.startByUsername(getActivity(), username));

        // Offline, a long toast appears and no dialog opens. Online, a confirm dialog opens. After
        // the server deletes the comment, it is removed locally and the melribex is refreshed so
        // its counts update. A failure shows an error dialog.
        adapter.commentsAdapter.deleteRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    if (comment != null && adapter.getCurrentMelribex() != null) {
                        if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                        } else {
                            Dialogs.createConfirmDialog(getActivity(), R.string.fg_string_comment_delete_confirmation,
                                    R.string.fg_string_delete, R.string.fg_string_cancel,
                                    (dialog, which) -> api.deleteComment(getMelribexId(), comment.getId())
                                            .compose(RxLifecycle.bindFragment(lifecycleSubject))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map(x -> comment)
                                            .subscribe(deleted -> {
                                                        adapter.commentsAdapter.removeComment(deleted);
                                                        adapter.refreshCurrentMelribex();
                                                    },
                                                    e -> Dialogs.createMessageDialogByResId(getActivity(), R.string.fg_string_delete_comment_error)),
                                    (dialog, which) -> dialog.cancel())
                                    .setCancelable(true);
                        }
                    }
                });

        // Works the same way as delete. On success a dialog shows the reported message; on failure
        // the error is logged and an error dialog appears.
        adapter.commentsAdapter.reportRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    if (comment != null && adapter.getCurrentMelribex() != null) {
                        if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                        } else {
                            Dialogs.createConfirmDialog(getActivity(), R.string.fg_string_report_comment_confirmation,
                                    R.string.fg_string_report, R.string.fg_string_cancel,
                                    (dialog, which) -> api.reportComment(getMelribexId(), comment.getId())
                                            .compose(RxLifecycle.bindFragment(lifecycleSubject))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map(x -> R.string.fg_string_report_comment_reported)
                                            .subscribe(message -> Dialogs.createMessageDialogByResId(getActivity(), message),
                                                    e -> {
                                                        Crashlytics.logException(e);
                                                        Dialogs.createMessageDialogByResId(getActivity(), R.string.fg_string_report_comment_error);
                                                    }),
                                    (dialog, which) -> dialog.cancel())
                                    .setCancelable(true);
                        }
                    }
                });

        // Replying to a user opens the box with "@name " filled in and the keyboard up. Signed-out
        // users get the login prompt instead.
        adapter.commentsAdapter.commentTextRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(username -> {
                    if (AuthApi.isLoggedIn()) {
                        commentBoxVisible.call(true);
                        commentText.setText("@" + username + " ");
                        // The cursor goes after the "@" and the trailing space: for "bob" the text
                        // "@bob " has length 5 = 3 + 2, so it lands at the end.
                        commentText.setSelection(username.length() + 2);
                        KeyboardUtil.showKeyboard(commentText);
                        commentText.requestFocus();
                        new MelribexTTReplyClickEvent().send();
                    } else {
                        showLoginPrompt("Comment");
                    }
                });

        // Only true values act. They open the comment list if it is closed, then open the box for
        // a signed-in user or show the login prompt.
        adapter.commentListRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    if (open) {
                        // The comment button opens the comment list with its box.
                        if (!adapter.commentsAdapter.isShowing()) {
                            adapter.showComments();
                        }
                        if (AuthApi.isLoggedIn()) {
                            commentBoxVisible.call(true);
                            KeyboardUtil.showKeyboard(commentText);
                            commentText.requestFocus();
                        } else {
                            showLoginPrompt("Comment");
                        }
                    }
                });

        // Toggles the like: an unliked comment is liked and a liked one unliked. The local state
        // changes only after the server call succeeds and only if the comment is still in the
        // list. Likes go from 4 to 5, and an unlike lowers them only from above 0. The metrics
        // event is sent whatever the network state or API result.
        adapter.commentsAdapter.likeRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(comment -> {
                    if (AuthApi.isLoggedIn()) {
                        if (!comment.isLiked()) {
                            if (comment != null && adapter.getCurrentMelribex() != null) {
                                if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                                    Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                                    toasts.duration = Toast.LENGTH_LONG;
                                    toasts.show();
                                } else {
                                    api.likeComment(getMelribexId(), comment.getId())
                                            .compose(RxLifecycle.bindFragment(lifecycleSubject))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map(x -> comment)
                                            .subscribe(likedComment -> {
                                                MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
                                                // If the comment was removed from the list
                                                // meanwhile, the index is -1 and nothing is updated.
                                                int index = commentsAdapter.comments.indexOf(likedComment);
                                                if (index >= 0) {
                                                    likedComment.setLiked(true);
                                                    likedComment.getCounts().setLikes(likedComment.getCounts().getLikes() + 1L);
                                                    commentsAdapter.notifyItemChanged(index);
                                                }
                                            }, Crashlytics::logException);
                                }
                            }
                            CommentLikedEvent event = new CommentLikedEvent();
                            event.melribexId = getMelribexId();
                            event.commentId = comment.getId();
                            event.send();
                        } else {
                            if (comment != null && adapter.getCurrentMelribex() != null) {
                                if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                                    Toasts toasts = Toasts.forResource(R.string.fg_string_report_comment_error);
                                    toasts.duration = Toast.LENGTH_LONG;
                                    toasts.show();
                                } else {
                                    api.unlikeComment(getMelribexId(), comment.getId())
                                            .compose(RxLifecycle.bindFragment(lifecycleSubject))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .map(x -> comment)
                                            .subscribe(unlikedComment -> {
                                                MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
                                                int index = commentsAdapter.comments.indexOf(unlikedComment);
                                                if (index >= 0 && unlikedComment.getCounts().getLikes() > 0L) {
                                                    unlikedComment.setLiked(false);
                                                    unlikedComment.getCounts().setLikes(unlikedComment.getCounts().getLikes() - 1L);
                                                    commentsAdapter.notifyItemChanged(index);
                                                }
                                            }, Crashlytics::logException);
                                }
                            }
                            CommentUnlikedEvent event = new CommentUnlikedEvent();
                            event.melribexId = getMelribexId();
                            event.commentId = comment.getId();
                            event.send();
                        }
                    } else {
                        showLoginPrompt("Comment");
                    }
                });

        // Opens another user's profile, or the signed-in user's own profile when they tap
        // themselves.
        adapter.commentsAdapter.userClickRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(applyErrorHandling())
                .subscribe(user -> {
                    if (Users.isNotCurrentUser(user)) {
                        ProfileActivity.start(getActivity(), user);
                    } else {
                        MyProfileActivity.start((Context) getActivity());
                    }
                });

        // Turns the adapter's login-required signal into a pending action and a login prompt.
        adapter.loginRequiredRelay
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    String action = pair.first;
                    // first is the action, second the source later passed to likeMelribex. Only
                    // Follow and Like change pendingLoginAction; any other action leaves the
                    // previous value.
                    source = pair.second;
                    if ("Follow".equals(action)) {
                        pendingLoginAction = LoginAction.FOLLOW;
                    } else if ("Like".equals(action)) {
                        pendingLoginAction = LoginAction.LIKE;
                    }
                    showLoginPrompt(action);
                });

        // The submit pipeline runs at most once per second. It sends a signed-out user to login,
        // drops blank text and rejects links. It locks the field while sending. On success it
        // clears the text, adds the comment and refreshes the counts. It may offer an avatar
        // prompt, then closes or keeps the box as the back handler does.
        RxView
                .clicks(commentSubmit)
                .compose(RxLifecycle.bindFragment(lifecycleSubject))
                .throttleFirst(1L, TimeUnit.SECONDS)
                .filter(v -> {
                    if (!AuthApi.isLoggedIn()) {
                        showLoginPrompt("Comment");
                        return false;
                    }
                    return true;
                })
                .map(v -> commentText.getText().toString())
                .filter(Strings::isNotBlank)
                .filter(text -> {
                    // Comments containing links are rejected
                    for (String word : text.split("\\s")) {
                        if (Patterns.WEB_URL.matcher(word).matches()) {
                            Toasts toasts = Toasts.forResource(R.string.fg_string_sorry_url_comment);
                            toasts.duration = Toast.LENGTH_LONG;
                            toasts.show();
                            return false;
                        }
                    }
                    return true;
                })
                .doOnNext(text -> commentText.setEnabled(false))
                .flatMap(text -> {
                    String melribexId = getMelribexId();
                    // Empty strings are sent instead of null when no melribex is current.
                    String recommendationRequestId = adapter.getCurrentMelribex() == null ? "" : adapter.getCurrentMelribex().getRecommendationRequestId();
                    String melribexSource = adapter.getCurrentMelribex() == null ? "" : adapter.getCurrentMelribex().getSource();
                    return api
                            .sendComment(melribexId, text, recommendationRequestId, melribexSource)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(RxViews.lifecycleTransformer(() -> commentText.setEnabled(true)))
                            .compose(applyErrorHandling());
                })
                .doOnNext(comment -> commentText.setText(""))
                .doOnNext(comment -> {
                    adapter.commentsAdapter.addComment(comment);
                    adapter.refreshCurrentMelribex();
                })
                .doOnNext(comment -> SetAvatarDialogFragment.showForReplies(getFragmentManager()))
                .subscribe(comment -> {
                    if (adapter.commentsAdapter.isShowing()) {
                        commentBoxHelper.updateCommentBox();
                    } else {
                        commentBoxHelper.hideCommentBox();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the cover and releases every player so that nothing keeps playing while the
        // fragment is paused.
        coverImage.detach();
        OnlyOnePlayerPlayingHelper.unprepareAllPlayers();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the same melribex can be identified when the state is restored.
        outState.putString(ActivityConstants.EXTRA_MELRIBEX_ID, getMelribexId());
    }

    /**
     * Returns "" when no melribex is current. Every API call and the saved state use this value.
     */
    final String getMelribexId() {
        return Optional.ofNullable(adapter.getCurrentMelribex())
                .map(Melribex::getId)
                .orElse("");
    }

    @Override
    public final void onVolumeViewAttached(final VolumeAdjustView volumeAdjustView) {
        this.volumeAdjustView = volumeAdjustView;
    }

    /**
     * The key listener is restored only if one was saved and none is set now. A pending LIKE is
     * applied only if the melribex isn't already liked.
     */
    public final void runPendingLoginAction() {
        if (AuthApi.isLoggedIn()) {
            if (savedKeyListener != null && commentText.getKeyListener() == null) {
                commentText.setKeyListener(savedKeyListener);
            }
        }
        // For LIKE, the current melribex is liked only if it isn't liked already, using the saved
        // source, and the adapter then takes the result. FOLLOW and NONE do nothing here.
        final LoginAction loginAction = pendingLoginAction;
        switch (loginAction) {
            case LIKE:
                Observable.just(adapter.getCurrentMelribex())
                        .filter(f -> !f.isLiked())
                        .flatMap(f -> api.likeMelribex(f, source))
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(applyErrorHandling())
                        .subscribe(melribex -> {
                            adapter.updateMelribex(melribex);
                        });
                break;
            default:
                break;
        }
        ((RxBaseActivity)getActivity()).hideLoadingDialog();
    }

    /**
     * Picks the login location from the action. null or any other action uses DETAIL. The
     * prompt-seen event is sent with the raw action. A successful login runs
     * runPendingLoginAction, and that subscription lasts until the dialog is destroyed.
     */
    final void showLoginPrompt(@Nullable final String action) {
        LoginLocationType type = LoginLocationType.DETAIL;
        if (action != null) {
            switch (action) {
                case "Like":
                    type = LoginLocationType.DETAIL_LIKE;
                    break;
                case "Follow":
                    type = LoginLocationType.DETAIL_FOLLOW;
                    break;
                case "Comment":
                    type = LoginLocationType.DETAIL_COMMENT;
                    break;
            }
        }
        new RegistrationPromptSeenEvent().setRegistrationPrompt(action).send();
        final LoginDialogFragment dialog = LoginDialogFragment.newInstance(type);
        dialog.show(((RxBaseActivity)getActivity()).getSupportFragmentManager(), "FG/MelribexDetailFragment");
        dialog.authRelay
                .compose(dialog.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> runPendingLoginAction());
    }

    /**
     * In the new feed ratio, the poster is treated as the cover drawn at the poster's width. Its y
     * moves up by half the extra height. With a 1080x1920 cover, ratio 0.5625, and a 360x360
     * poster, lastHeight = 640 and diff = 140, so y drops by 140. The int -= float step drops any
     * fraction.
     */
    private void computeCoverOffset(View coverView) {
        if (ByteDanceABTest.getInstance().isUseFeedNewRatio()) {
            int coverViewWidth = coverView.getWidth();
            int coverViewHeight = coverView.getHeight();
            float assertViewRatio = (coverImage.getWidth() * 1.0f / coverImage.getHeight());
            float lastWidth = (coverViewWidth);
            float lastHeight = lastWidth / assertViewRatio;
            float diff = (lastHeight -  coverViewHeight) / 2;
            locationInWindow[1] -=  diff;
        }
    }

    /**
     * Gives the list to the adapter. A null or empty list closes the detail view through
     * animateOut.
     */
    void onFlipagramsLoaded(List<Melribex> flipagrams) {
        adapter.setFlipagrams(flipagrams);
        if (flipagrams == null || flipagrams.size() == 0) {
            animateOut();
        }
    }

    /**
     * Kept on the comments adapter so that loadComments adds it again at the top, and inserted
     * right away as well.
     */
    void onHighlightedCommentLoaded(MelribexComment comment) {
        MelribexDetailViewAdapter.MelribexDetailCommentsAdapterVFullScreen commentsAdapter = adapter.commentsAdapter;
        commentsAdapter.highlightedComment = comment;
        Optional.ofNullable(commentsAdapter.highlightedComment).ifPresent(commentsAdapter::insertHighlightedComment);
    }

    void resumeCurrentPlayback() {
        MelribexDetailViewAdapter.startPlayback(adapter.getCurrentView());
    }

    /**
     * Returns the pair as (width, height). Android gives -1 for a drawable with no intrinsic size,
     * which animateIn checks with size.first > 0.
     */
    static Pair<Integer, Integer> getIntrinsicSize(Drawable drawable) {
        return new Pair<>(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Grows the cover from the poster to full width. coverScale is poster width divided by cover
     * width, the same ratio animateOut shrinks back to. It always returns true.
     */
    Boolean animateIn(PosterAssetView posterView, Pair<Integer, Integer> size) {
        AnimatorSet animatorSet = new AnimatorSet();
        coverScale = (float) posterView.getWidth() / coverImage.getWidth();
        posterView.getLocationInWindow(locationInWindow);
        computeCoverOffset(posterView);
        // Vertical position of the cover once it is centered in the fragment at full width
        float targetY;
        // A width of 0 or below, such as -1 for no intrinsic size, or a missing view, uses 0 and
        // avoids dividing by zero.
        if (getView() != null && size.first > 0) {
            float viewHeight = getView().getHeight();
            int viewWidth = getView().getWidth();
            // Centres the image scaled to the view's width. In a 1080x1920 view, a 720x720 image
            // scales to 1080 high, so targetY = (1920 − 1080) / 2 = 420. A taller image would give
            // a negative value, which is clamped to 0.
            targetY = (viewHeight - (float) (size.second * viewWidth) / size.first) / 2.0f;
            if (targetY < 0.0f) {
                targetY = 0.0f;
            }
        } else {
            targetY = 0.0f;
        }
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(coverImage, "translationX", locationInWindow[0], 0.0f),
                ObjectAnimator.ofFloat(coverImage, "translationY", locationInWindow[1] - verticalOffset, targetY),
                ObjectAnimator.ofFloat(coverImage, "scaleX", coverScale, 1.0f),
                ObjectAnimator.ofFloat(coverImage, "scaleY", coverScale, 1.0f));
        coverImage.setPivotX(0.0f);
        coverImage.setPivotY(0.0f);
        animatorSet.setDuration(coverAnimationTime);
        // At the end, the list is shown and the cover hidden. The reverse happens when animateOut
        // starts.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
        return true;
    }

    void onSwipedToNext() {
        // After 300 ms the feed scrolls to the new melribex, its comments load and the comments
        // adapter switches to it. Playback and the swipe event don't wait for this.
        recyclerView.postOnAnimationDelayed(() -> {
            Optional.ofNullable(adapter.getCurrentMelribex())
                    .map(Melribex::getId)
                    .ifPresent(feedContext::scrollToMelribex);
            loadComments();
            adapter.commentsAdapter.setMelribex(adapter.getCurrentMelribex());
        }, 300L);
        MelribexDetailViewAdapter.startPlayback(adapter.getCurrentView());
        SwipeForNextInDetailEvent event = new SwipeForNextInDetailEvent();
        Melribex melribex = adapter.getCurrentMelribex();
        // Each field is null when no melribex is current.
        // The event sends itemId as video_id, reason as request_id and extra as source.
        event.itemId = Optional.ofNullable(melribex).map(Melribex::getId).orElse(null);
        event.extra = Optional.ofNullable(melribex).map(Melribex::getSource).orElse(null);
        event.reason = Optional.ofNullable(melribex).map(Melribex::getRecommendationRequestId).orElse(null);
        event.send();
    }

    void closeActivity() {
        // Finishes the activity only if the fragment is still attached to one.
        Optional.ofNullable(getActivity()).ifPresent(Activity::finish);
    }

    /**
     * FOLLOW is recorded by loginRequiredRelay, but runPendingLoginAction only acts on LIKE.
     */
    enum LoginAction {
        FOLLOW,
        LIKE,
        NONE
    }

}
