/*
 * Shows one melribex full screen with its cover, video and footer controls, and turns taps and
 * playback events into listener calls and screen launches. The constructor inflates and binds the
 * layout, then wires the gesture helper, the video listeners and the Rx click streams once. Data
 * arrives later through setMelribex or updateMelribex, which fill the views through bindMelribex
 * and refreshViews. Progress from the video's onProgress and from the gesture helper's progress
 * stream meets in one relay that drives the progress bar. Most Rx chains end on the activity's
 * DESTROY event or on the first emission of stopSignal.
 */
package com.dalviza.melribex.feed.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bytedance.common.utility.Lists;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.Tag;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.feed.GesturePlayerControlHelper;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.LatencyLoggingVideoPlayerListener;
import com.dalviza.melribex.metrics.MetricsMelribexProvider;
import com.dalviza.melribex.metrics.MetricsVideoPlayerListener;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.melribex.CommentIconEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTAvatarClickEvent;
import com.dalviza.melribex.metrics.events.hashtag.HashtagClickedEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.StopPlayerWhenOffScreenHelper;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.player.VideoAssetView$$Lambda$3;
import com.dalviza.melribex.player.VideoAssetView$$Lambda$4;
import com.dalviza.melribex.player.VideoAssetView$$Lambda$5;
import com.dalviza.melribex.profile.MyProfileActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.ViewResizeHelper;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.subjects.BehaviorSubject;

/**
 * Full-screen detail view for one melribex: cover image, video player, and a footer with like,
 * comment, share and follow controls. The context must be an RxBaseActivity because every
 * subscription here is bound to its DESTROY event.
 */
public class MelribexDetailViewV2 extends FrameLayout implements MetricsMelribexProvider
{
    private static final String TAG = "FG/FlipagramDetailViewV2";

    /**
     * Saved state is a Bundle holding the parent view's state and the melribex under these two
     * keys. onRestoreInstanceState expects exactly this shape.
     */
    private static final String BUNDLE_MELRIBEX = "melribex";
    private static final String BUNDLE_PARENT_STATE = "parentState";

    /**
     * Kept from the constructor. bindMelribex casts it to Activity to read the display width.
     */
    private Context              context;
    private OnMelribexLikeClickedListener     likeClickedListener;
    private OnMelribexCommentClickedListener  commentClickedListener;
    private OnMelribexPlayedListener          playedListener;
    private OnBackButtonPressedListener        backButtonListener;
    /**
     * These three listeners are package-private. followUserListener and overflowListener are
     * null-checked before each call, while commentButtonListener is called directly from the
     * comment text click.
     */
    OnMelribexCommentButtonClicked commentButtonListener;
    OnFollowUserClickedListener followUserListener;
    OnOverflowClickedListener   overflowListener;
    @Bind(R.id.layout)               ViewGroup layout;
    @Bind(R.id.cover_image)          PosterAssetView coverImage;
    @Bind(R.id.video)                public VideoAssetView video;
    @Bind(R.id.followContainer)      View followContainer;
    @Bind(R.id.followed_check_mark)  ImageView followedCheckMark;
    @Bind(R.id.follow_text)          TextView followText;
    @Bind(R.id.like_count_icon)      ImageView likeIcon;
    @Bind(R.id.comment_count_icon)   ImageView commentCountIcon;
    @Bind(R.id.share_icon)           ImageView shareIcon;
    @Bind(R.id.user_avatar)          UserAvatarView userAvatar;
    @Bind(R.id.user_name)            TextView userName;
    @Bind(R.id.user_verified_badge)  ImageView userVerifiedBadge;
    @Bind(R.id.working_indicator)    ProgressBar workingIndicator;
    @Bind(R.id.back_button)          FrameLayout backButton;
    @Bind(R.id.volumeLayout)         View volumeLayout;
    @Bind(R.id.volume)               VolumeAdjustView volume;
    @Bind(R.id.heart)                ImageView heart;
    @Bind(R.id.player_views)         TextView playerViews;
    @Bind(R.id.like_count_truncated) TextView likeCountTruncated;
    @Bind(R.id.comment_count_truncated) TextView commentCountTruncated;
    @Bind(R.id.play_progress)       ProgressBar playerProgress;
    //v2 view
    @Bind(R.id.melribex_info_container) View flipInfoFooter;
    @Bind(R.id.like_comment_share)       LinearLayout likeCommentShare;
    @Bind(R.id.user_caption_container)   LinearLayout userCaptionContainer;
    @Bind(R.id.overflow) View overflowIcon;
    @Bind(R.id.comment_text) TextView commentText;
    @Bind(R.id.caption) RichTextView caption;
    @Bind(R.id.tagsContainer) View tagsContainer;
    @Bind(R.id.tags) TextView tags;
    //Challenge Bubble
    @Bind(R.id.challenge_bubble_container)     View challengeBubbleContainer;
    @Bind(R.id.challenge_bubble_tag)           View challengeBubbleTag;
    @Bind(R.id.challenge_bubble_text)          TextView challengeBubbleText;
    /**
     * Holds the back button, progress bar, plays label, overflow icon and volume layout. The
     * volume callback at the end of the constructor fades every entry except the volume layout.
     */
    View[] controlViews;
    /**
     * The bound melribex, or null. While it is null, onInterceptTouchEvent takes every touch,
     * refreshViews returns at once, and the like and comment paths do nothing.
     */
    Melribex melribex;
    private GesturePlayerControlHelper gestureHelper;
    private StopPlayerWhenOffScreenHelper offScreenHelper;
    /**
     * A poster that is used once. setCoverDrawable stores it, and the next bindMelribex shows it
     * and resets the field to null.
     */
    private Drawable coverDrawable;
    /**
     * When true, onVideoEnded seeks back to zero and starts playback again. The default is true.
     */
    private boolean loopPlayback = true;
    /**
     * Carries (total, position) pairs in milliseconds from onProgress and from the gesture helper.
     * Its single subscriber in the constructor updates the progress bar, and as a behaviour relay
     * it keeps the latest pair for later subscribers.
     */
    private BehaviorRelay<Pair<Long, Long>> playbackProgress = BehaviorRelay.create();

    /**
     * Its first emission ends every chain built with takeUntil(stopSignal). Because it replays its
     * last value, a chain subscribed after an emission, such as the challenge bubble resize in
     * bindMelribex, ends as soon as it subscribes.
     */
    public  BehaviorSubject<Boolean> stopSignal = BehaviorSubject.create();

    public MelribexDetailViewV2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexDetailViewV2(final Context context) {
        this(context, null);
    }

    /**
     * Throws at once if the context is not an RxBaseActivity. The lifecycle bindings below cast to
     * it, and bindMelribex casts it to Activity.
     */
    public MelribexDetailViewV2(final Context context, final AttributeSet attrs, final int defStyle) {
        // Binding reads the fields right after super, so the type check and the inflate must come
        // before anything else in this constructor.
        super(context, attrs, defStyle);

        if (! (context instanceof RxBaseActivity)) {
            throw new IllegalStateException("This class requires an RxBaseActivity as Context");
        }

        this.context = context;

        // Inflating into this view and then calling ButterKnife.bind must happen before any line
        // below reads a bound field.
        View.inflate(context, R.layout.view_melribex_detail_v2, this);
        ButterKnife.bind(this);

        // The array is filled only after binding; built earlier, it would hold nulls.
        this.controlViews = new View[] {
                backButton,
                playerProgress,
                playerViews,
                overflowIcon,
                volumeLayout};
        // Tinting the indeterminate drawable and setting it back makes the working spinner draw in
        // white.
        Drawable drawable = workingIndicator.getIndeterminateDrawable();
        Graphics.tintDrawable(drawable, Color.WHITE);
        workingIndicator.setIndeterminateDrawable(drawable);

        // Both helpers drive video.player.playerControl, so video and its player must already
        // exist at this point.
        this.offScreenHelper = new StopPlayerWhenOffScreenHelper(this, video.player.playerControl);
        this.offScreenHelper.attach();

        // The gesture helper handles tap, release, double tap and long press on the video, and the
        // callbacks set below decide what each of them does.
        this.gestureHelper = new GesturePlayerControlHelper(video, video.player.playerControl, true);
        this.gestureHelper.attach();
        this.gestureHelper.setOnVideoTapListener(MelribexDetailViewV2$$Lambda$2.getInstance());
        // Release resumes playback and brings the controls back. If the position has reached the
        // duration, it first seeks to 0: position 15000 of 15000 restarts from the beginning
        // instead of staying at the end.
        this.gestureHelper.setOnVideoReleaseTouchListener(() -> {
            MediaController.MediaPlayerControl mediaPlayer = video.player.playerControl;

            if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())
                video.player.playerControl.seekTo(0);

            video.player.playerControl.start();
            setControlsVisible(true);
            return true;
        });
        // A double tap counts as a like only while the video is playing. While paused, it does
        // nothing.
        this.gestureHelper.setOnVideoDoubleTapListener(() -> {
            if (video.player.playerControl.isPlaying())
                onLikeAction("double_click_like");
            return true;
        });
        // A long press pauses playback and hides the controls, and the release callback above
        // undoes both.
        this.gestureHelper.setOnVideoLongPressListener(() -> {
            video.player.playerControl.pause();
            setControlsVisible(false);
        });

        // Repeated pairs are dropped before reaching the bar, and the bar is written only when max
        // or progress differs. For the pair (15000, 7500), the bar gets max 15000 and progress
        // 7500, so it shows half full.
        playbackProgress
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(((RxBaseActivity)context).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Pair<Long, Long>> obs) -> obs.takeUntil(stopSignal))
                .subscribe(OnlyNextObserver.create(pair -> {
                    // intValue keeps only the low 32 bits, so values pass through unchanged only
                    // up to Integer.MAX_VALUE milliseconds, about 24 days.
                    int max = pair.first.intValue();
                    int currentMillis = pair.second.intValue();

                    if (playerProgress.getMax() != max) playerProgress.setMax(max);
                    if (playerProgress.getProgress() != currentMillis) playerProgress.setProgress(currentMillis);
                }));

        // Seek progress from the gesture helper goes into the same relay, so scrubbing and normal
        // playback drive one bar. Only values reach the relay, so when this chain ends the relay
        // stays open for onProgress.
        gestureHelper
                .progressObservable()
                .lift(OperatorDistinctUntilChanged.instance())
                .compose(((RxBaseActivity)context).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Pair<Long, Long>> obs) -> obs.takeUntil(stopSignal))
                .subscribe(playbackProgress);

        // Three listeners are added: latency logging, a metrics listener that is given
        // updateMelribex as a callback, and the UI listener below.
        video.addVideoListener(
                new LatencyLoggingVideoPlayerListener(),
                new MetricsVideoPlayerListener(getContext(), this::updateMelribex, video),
                new AbstractVideoListener() {
                    // The buffering callbacks fade the spinner in, and the ready and playing
                    // callbacks fade it out.
                    @Override public final void onBuffering(final VideoAssetView view) {
                        AnimUtils.fadeIn(workingIndicator, getContext(), R.anim.fg_fade_in_fast);
                    }

                    @Override public final void onPlaybackReady(final VideoAssetView view) {
                        AnimUtils.fadeOut(workingIndicator, getContext(), R.anim.fg_fade_out_fast);
                    }

                    public final void onBufferingStart(final VideoAssetView view) {
                        AnimUtils.fadeIn(workingIndicator, getContext(), R.anim.fg_fade_in_fast);
                    }

                    @Override public final void onPlaying(final VideoAssetView view) {
                        AnimUtils.fadeOut(workingIndicator, getContext(), R.anim.fg_fade_out_fast);
                    }

                    // The cover is shown when playback stops and hidden on the first rendered
                    // frame, so the poster covers the video from a stop until a new frame is
                    // drawn.
                    @Override public final void onStopped(final VideoAssetView view) {
                        coverImage.setVisibility(View.VISIBLE);
                    }

                    public final void onError(final VideoAssetView view) {
                        // If the video isn't loaded, set it up again from the current melribex
                        if (! video.isPlayerReady() && melribex != null)
                            video.setVideoFromMelribex(melribex, false);
                    }

                    @Override public final void onFirstFrameRendered(final VideoAssetView view) {
                        coverImage.setVisibility(View.GONE);
                        if(coverImage.posterView.getDrawable() != null){
                            Log.d(TAG,"cover image size" + coverImage.posterView.getDrawable().getIntrinsicHeight());
                        }

                    }

                    @Override public final void onPlaybackStarted(final VideoAssetView videoAssetView) {

                    }

                    @Override public final void onPlaybackPaused(final VideoAssetView videoAssetView) {

                    }

                    @Override
                    public final void onProgress(final VideoAssetView videoAssetView, final long posMillis, final long totalMillis) {
                        // The bar reads pairs as (max, progress), the order the gesture seeks use too.
                        playbackProgress.call(new Pair<>(totalMillis, posMillis));
                    }

                    @Override
                    public final void onVideoEnded(final VideoAssetView videoAssetView) {
                        // With looping on, three VideoAssetView steps run on the player when it is
                        // present, then playback seeks to zero and starts again. With looping off,
                        // the video stays at its end.
                        if (loopPlayback) {
                            Optional.ofNullable(video.player)
                                    .map(VideoAssetView$$Lambda$3.get$Lambda())
                                    .filter(VideoAssetView$$Lambda$4.get$Lambda())
                                    .ifPresent(VideoAssetView$$Lambda$5.get$Lambda());
                            video.player.playerControl.seekTo(0);
                            video.player.playerControl.start();
                        }
                    }
                });

        // Clicks on the like icon and on the like count share one stream. throttleFirst passes the
        // first click and drops any others within 500 ms. The location gives the state before the
        // toggle, so tapping an already liked melribex sends btn_click_unlike.
        Observable.merge(RxView.clicks(likeIcon), RxView.clicks(likeCountTruncated))
                .compose(((RxBaseActivity)getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Void> obs) -> obs.takeUntil(stopSignal))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(v -> this.melribex != null)
                .subscribe(v -> onLikeAction(this.melribex.isLiked() ? "btn_click_unlike" : "btn_click_like"));

        // Throttled like the like clicks. The listener receives this view and decides what
        // following means.
        RxView.clicks(followContainer)
                .compose(((RxBaseActivity)getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Void> obs) -> obs.takeUntil(stopSignal))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> {
                    if (followUserListener != null) {
                        followUserListener.onFollowUserClicked(this);
                    }
                });
        // Clicks on the comment text go straight to commentButtonListener, with no throttle, no
        // null check and no end condition.
        RxView.clicks(commentText).subscribe((click -> {
            commentButtonListener.onCommentButtonClicked();
        }));
        // Throttled to one click per 500 ms, then handed to overflowListener only when one is set.
        RxView.clicks(overflowIcon)
                .compose(((RxBaseActivity)getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Void> obs) -> obs.takeUntil(stopSignal))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (overflowListener != null) {
                        overflowListener.onOverflowClicked();
                    }
                });
        // The bubble click uses the first challenge of the current melribex, or null when none is
        // bound. It logs a HashtagClickedEvent marked as a challenge and opens HashtagActivity for
        // that name.
        RxView.clicks(challengeBubbleContainer)
                .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                .compose((Observable<Void> obs) -> obs.takeUntil(stopSignal))
                .map(v -> Optional.ofNullable(melribex).map(f -> f.getChallenges().get(0)).orElse(null))
                .filter(Strings::isNotBlank)
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(challengeName -> {
                    // The event is sent in doOnNext, before HashtagActivity starts, for each click
                    // that passes the filter and the 250 ms throttle.
                    HashtagClickedEvent event = new HashtagClickedEvent();
                    event.hashtag = challengeName;
                    event.challenge = true;
                    event.send();
                })
                .subscribe(challengeName -> {
                    HashtagActivity.start(getContext(), challengeName);
                });

        // Both count labels start visible, before any melribex is bound.
        likeCountTruncated.setVisibility(View.VISIBLE);
        commentCountTruncated.setVisibility(View.VISIBLE);

        // initial state before melribex is bound
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.DETAIL_NEW_DESIGN)) {
            // Under the new design, the caption block gets a 60 dp bottom margin, the comment text
            // shows, and the user name may grow to 200 dp.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) userCaptionContainer.getLayoutParams();
            margin.bottomMargin = Graphics.dpToPx(60);
            userCaptionContainer.setLayoutParams(margin);
            commentText.setVisibility(View.VISIBLE);
            userName.setMaxWidth(Graphics.dpToPx(200));
        } else {
            // Otherwise the margin is 16 dp and names stop at 80 dp. The comment text is
            // INVISIBLE, so it is hidden but still takes its space in the layout.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) userCaptionContainer.getLayoutParams();
            margin.bottomMargin = Graphics.dpToPx(16);
            userCaptionContainer.setLayoutParams(margin);
            userName.setMaxWidth(Graphics.dpToPx(80));
            commentText.setVisibility(INVISIBLE);
        }

        // As the volume control appears, the other controls fade by the same fraction. At percent
        // 0.25 they get alpha 0.75, and at 1.0 they become fully transparent.
        volume.setOnVisiblePercent((Float percent) -> {
            Stream.of(controlViews)
                    .filter(view -> view != volumeLayout)
                    .forEach(view -> view.setAlpha(1.0f - percent));
        });
    }

    /**
     * Does nothing until both a like listener and a melribex are present. The location string is
     * passed on to the listener unchanged.
     */
    private void onLikeAction(String location) {
        if (likeClickedListener == null) return;
        if (this.melribex == null) return;

        // Show the heart if we're liking (not if unliking)
        if (! this.melribex.isLiked() || "double_click_like".equals(location)) {
            // The heart plays for a like from the button and for every double tap, including a
            // double tap on a melribex that is already liked.
            heart.setVisibility(View.VISIBLE);
            AnimUtils.fadeOut(heart, getContext(), R.anim.fg_heart_liked_animation);
        }

        // The listener runs in three of the four cases. Not liked with a button tap means like,
        // liked with a button tap means unlike, and not liked with a double tap means like. Liked
        // with a double tap shows only the heart.
        if (! "double_click_like".equals(location) || ! this.melribex.isLiked())
            // Double-tapping OFF a already liked post should do nothing
            this.likeClickedListener.onLikeClicked(this, location);
    }

    @OnClick(R.id.share_icon)
    protected void onShareIconClicked() {
        // The share event, tagged with the share-button location, is sent before the share dialog
        // opens.
        new ShareAttemptedEvent().withMelribex(melribex).withLocation(ShareAttemptedEvent.Location.ShareButton).send();
        new MelribexShareHelper((RxBaseActivity)getContext(), "Share").setMelribex(melribex).showShareDialog(Optional.empty(), null);
    }

    @OnClick({ R.id.user_avatar, R.id.user_name })
    protected void onAvatarClicked() {
        // Nothing happens without a creator. The current user's own melribex opens
        // MyProfileActivity, any other opens the creator's profile, and the click event is sent in
        // both cases.
        if (melribex.getCreatedBy() != null) {
            if (Flipagrams.isCreatedByCurrentUser(melribex))
                MyProfileActivity.start(getContext());
            else
                ProfileActivity.start(getContext(), melribex.getCreatedBy());
            new MelribexTTAvatarClickEvent().send();
        }
    }

    @OnClick({ R.id.comment_count_icon, R.id.comment_count_truncated })
    protected void onCommentClicked() {
        // commentClickedListener must be set before a comment click can reach a bound melribex.
        if (melribex != null) {
            commentClickedListener.onCommentClicked();
            // Sent after the listener returns, and only when a melribex is bound.
            new CommentIconEvent().send();
        }
    }

    @OnClick(R.id.back_button)
    protected void onBackButtonPressed() {
        // Without a listener, the back button does nothing.
        if (backButtonListener != null)
            backButtonListener.onBackButtonPressed();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before the melribex is rebound, intercept all touches so we don't break anything below us
        Log.v(TAG, "Intercepting touch event because melribex is null");
        // Returns true only while no melribex is bound, so child views get no touches in that
        // state.
        return melribex == null;
    }

    @Override protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_PARENT_STATE, super.onSaveInstanceState());
        // A null melribex is stored as null, and restoring it clears the view through
        // applyMelribex.
        bundle.putParcelable(BUNDLE_MELRIBEX, melribex);
        return bundle;
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the Bundle written by onSaveInstanceState above.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(BUNDLE_PARENT_STATE));
        // Restoring goes through setMelribex, so views are rebound and the video is reloaded.
        this.setMelribex((Melribex) bundle.getParcelable(BUNDLE_MELRIBEX));
    }

    @Override
    public final Optional<Melribex> getMelribex() {
        return Optional.ofNullable(melribex);
    }

    /**
     * Updates are ignored unless fd has the same id as the current melribex. The plays label is
     * rewritten only when a played listener is set. With "%,d", 1234567 becomes "1,234,567" in
     * locales that group by commas.
     */
    public final void updateMelribex(final Melribex fd) {
        if (this.melribex != null && fd != null && this.melribex.getId().equals(fd.getId())) {
            if (playedListener != null) {
                playerViews.setText(String.format("%,d", fd.getCounts().getPlays()));
                playedListener.onMelribexPlayed(fd);
            }
            // The new data replaces the old whenever the ids match, whether or not a played
            // listener is set.
            this.melribex = fd;
            // refreshViews writes all the counts again, including the plays label, which shows
            // empty when plays are zero.
            refreshViews();
        }
    }

    /**
     * Returns true when a different melribex, or null, was applied and playback restarted. For
     * the same id it rebinds the data in place and keeps the running video, loading one only if
     * none is set, and returns false.
     */
    public final boolean setMelribex(final Melribex fd) {
        boolean result = false;

        // Only a bound melribex and an incoming one with the same id take the in-place path. Every
        // other case goes to applyMelribex: a bound A with an incoming B returns true, and an
        // incoming null clears the view and returns true.
        if (this.melribex != null && fd != null) {
            if (this.melribex.getId().equals(fd.getId())) {
                bindMelribex(fd);

                if (! video.isPlayerReady())
                    video.setVideoFromMelribex(fd, false);
            } else
                result = applyMelribex(fd);
        } else
            result = applyMelribex(fd);

        return result;
    }

    private boolean applyMelribex(final Melribex fd) {
        // Null clears the video and the current melribex and returns true.
        if (fd == null) {
            // Passing null unloads the video before the reference is dropped.
            video.setVideoFromMelribex(null, false);

            melribex = null;
            return true;
        } else if (this.melribex != null && this.melribex.getId().equals(fd.getId())) {
            if (! video.isPlayerReady())
                video.setVideoFromMelribex(fd, false);

            return false;
        } else {
            // A new melribex binds its data, shows the cover and hides any heart before loading
            // the video. The cover stays up until onFirstFrameRendered hides it.
            bindMelribex(fd);
            coverImage.setVisibility(View.VISIBLE);
            heart.setVisibility(View.GONE);
            video.setVideoFromMelribex(fd, false);

            return true;
        }
    }

    private void bindMelribex(final Melribex fd) {
        // requireNonNull throws before the field is assigned, so a null argument leaves the
        // current melribex in place.
        this.melribex = Objects.requireNonNull(fd, "melribex can't be null");

        final User creator = fd.getCreatedBy();
        fd.getTitle();
        fd.getSource();
        fd.getChallenges();

        this.userAvatar.setUser(creator);
        // isCreatorVerified reads this.melribex, so it must run after the assignment above.
        ViewUtil.setVisible(userVerifiedBadge, isCreatorVerified());
        // The display width in pixels becomes the cover's default width, and the cast requires
        // context to be an Activity.
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        coverImage.setDefaultViewWidth(dm.widthPixels);
        // A drawable given through setCoverDrawable wins over loading the poster from the
        // melribex.
        if (coverDrawable!=null && this.melribex!=null){
            coverImage.setPosterFromDrawable(coverDrawable);
            Log.d(TAG,"cover drawable height:"+coverDrawable.getIntrinsicHeight());
            // Clearing the field makes the drawable single-use, so the next bind loads the poster
            // from the melribex.
            coverDrawable = null;
        }else{
            coverImage.setPosterFromMelribex(fd, false, Optional.empty(), false);
        }

        // When there is no creator, the name falls back to the unknown-user string resource.
        final String creatorName = Optional.ofNullable(creator).map(Users::getDisplayName).orElseGet(() -> this.getResources().getString(R.string.fg_string_unknown));

        this.userName.setText(creatorName);
        refreshViews();

        // The bubble shows only when its test is enabled and the melribex has challenges. Its
        // label is the first challenge, the same name the bubble click opens.
        if (ABTest.isChallengeBubbleEnabled() && Lists.notEmpty(melribex.getChallenges())) {
            String challengeName = melribex.getChallenges().get(0);
            challengeBubbleContainer.setVisibility(VISIBLE);
            challengeBubbleText.setText(challengeName);
            // preDraws fires before each draw, and returning true lets the draw go ahead. first()
            // takes the first pass where the tag has a nonzero size, so the resize runs once per
            // bind and the subscription then ends.
            RxView.preDraws(challengeBubbleTag, () -> true)
                    .compose(((RxBaseActivity) getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                    .compose((Observable<Void> obs) -> obs.takeUntil(stopSignal))
                    .map(v -> challengeBubbleTag)
                    .filter(v -> v.getHeight() > 0 && v.getWidth() > 0)
                    .first()
                    .subscribe(OnlyNextObserver.create(challengeBubbleView -> {
                        ViewResizeHelper.resize(challengeBubbleView, Dimension.SQUARE, ViewResizeHelper.ResizeAnchor.LARGEST);
                    }));
        } else {
            // Without challenges, or with the test off, the bubble is removed from the layout.
            challengeBubbleContainer.setVisibility(GONE);
        }
    }

    /**
     * False when no melribex is bound, when there is no creator, or when getVerified() is null or
     * false.
     */
    private boolean isCreatorVerified() {
        return Optional.ofNullable(melribex)
                .map(Melribex::getCreatedBy)
                .map((User user) -> Boolean.TRUE.equals(user.getVerified()))
                .orElse(false);
    }

    public void setLoopPlayback(boolean loopPlayback) {
        this.loopPlayback = loopPlayback;
    }

    public interface OnMelribexLikeClickedListener {
        /**
         * location is one of the strings onLikeAction passes: double_click_like, btn_click_like or
         * btn_click_unlike.
         */
        void onLikeClicked(MelribexDetailViewV2 detailView, String location);
    }

    public void setOnMelribexLikeClickedListener(OnMelribexLikeClickedListener l) {
        this.likeClickedListener = l;
    }

    public interface OnMelribexCommentClickedListener {
        /**
         * Called from onCommentClicked for taps on the comment icon or the comment count, and only
         * while a melribex is bound.
         */
        void onCommentClicked();
    }

    public void setOnMelribexCommentClickedListener(OnMelribexCommentClickedListener l) {
        this.commentClickedListener = l;
    }

    public interface OnMelribexPlayedListener {
        /**
         * Receives the melribex passed to updateMelribex, after the plays label is updated and
         * before it replaces the bound one.
         */
        void onMelribexPlayed(Melribex f);
    }

    public void setOnMelribexPlayedListener(OnMelribexPlayedListener l) {
        this.playedListener = l;
    }

    public interface OnBackButtonPressedListener {
        void onBackButtonPressed();
    }

    public void setBackButtonPressedListener(OnBackButtonPressedListener l) {
        this.backButtonListener = l;
    }

    public interface OnFollowUserClickedListener {
        /**
         * Receives this view, so the listener can read the bound melribex through getMelribex.
         */
        void onFollowUserClicked(MelribexDetailViewV2 detailView);
    }

    public void setOnFollowUserClickedListener(OnFollowUserClickedListener l) {
        this.followUserListener = l;
    }

    public interface OnMelribexCommentButtonClicked {
        /**
         * Fired by taps on commentText.
         */
        void onCommentButtonClicked();
    }

    public void setOnMelribexCommentButtonClicked(OnMelribexCommentButtonClicked l) {
        this.commentButtonListener = l;
    }

    public interface OnOverflowClickedListener {
        /**
         * Fired by throttled taps on the overflow icon.
         */
        void onOverflowClicked();
    }

    public void setOverflowClickedListener(OnOverflowClickedListener l) {
        this.overflowListener = l;
    }

    private void refreshViews() {
        if (melribex == null) return;

        // The footer fades in only while it is hidden, so repeated refreshes do not replay the
        // animation.
        if (flipInfoFooter.getVisibility() != View.VISIBLE) {
            AnimUtils.fadeIn(flipInfoFooter, getContext(), R.anim.fg_fade_in);
        }

        // A non-public melribex hides both comment views and shows share only to its creator. A
        // public one shows comments and share.
        if (Flipagrams.isNonPublic(melribex)) {
            commentCountIcon.setVisibility(View.GONE);
            commentCountTruncated.setVisibility(View.GONE);

            if (Flipagrams.isCreatedByCurrentUser(melribex)) {
                shareIcon.setVisibility(View.VISIBLE);
            } else {
                shareIcon.setVisibility(View.GONE);
            }
        } else {
            commentCountIcon.setVisibility(View.VISIBLE);
            commentCountTruncated.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
        }
        // The like icon's selected state follows isLiked on every refresh, including after a
        // toggle arrives through updateMelribex.
        likeIcon.setVisibility(View.VISIBLE);
        likeIcon.setSelected(melribex.isLiked());

        final Melribex f = melribex;
        // Comment and like counts of zero or less become a single space, and plays of zero or less
        // become an empty string.
        commentCountTruncated.setText(f.getCounts().getComments() > 0 ? Strings.formatNumber(f.getCounts().getComments()) : " ");
        likeCountTruncated.setText(f.getCounts().getLikes() > 0 ? Strings.formatNumber(f.getCounts().getLikes()) : " ");
        playerViews.setText(f.getCounts().getPlays() > 0 ? String.format("%,d", f.getCounts().getPlays()) : "");

        final User creator = melribex.getCreatedBy();

        // The follow prompt shows only for a creator who is not the current user and whom the
        // current user does not follow. Its check mark starts invisible.
        if (creator != null && Users.isNotCurrentUser(creator) && ! Users.isFollowedByYou(creator)) {
            followContainer.setVisibility(View.VISIBLE);
            followText.setVisibility(View.VISIBLE);
            followedCheckMark.setVisibility(INVISIBLE);
        } else {
            ViewUtil.setVisible(followContainer, false);
        }

        //V2 view only
        caption.setVisibility(View.GONE);
        // The caption and tags are hidden on each refresh. Only the new design shows them again,
        // and only when they have content.
        tagsContainer.setVisibility(View.GONE);
        if (ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.DETAIL_NEW_DESIGN)) {
            // show/hide UI views for byte dance
            Optional.ofNullable(this.melribex.getCaption())
                    .filter(caption -> !TextUtils.isEmpty(caption.getText()))
                    .ifPresent(caption -> {
                        this.caption.setVisibility(View.VISIBLE);
                        this.caption.setLinkColor(getResources().getColor(R.color.fg_color_white));
                        this.caption.setRichText(this.melribex.getCaption());
                    });
            Optional.ofNullable(this.melribex.getTags())
                    .filter(t -> !t.isEmpty())
                    .ifPresent(t -> {
                        this.tagsContainer.setVisibility(View.VISIBLE);
                        // For tags cat and dog, the label becomes the tagged string, a space, then
                        // "cat, dog".
                        String taggedString = getResources().getString(R.string.fg_string_tagged) + " " +
                                Stream.of(this.melribex.getTags())
                                        .map(Tag::getText)
                                        .collect(Collectors.joining(", "));
                        tags.setText(taggedString);
                    });
        }
        //v2 view end
    }

    private void setControlsVisible(boolean isVisible) {
        // INVISIBLE keeps each control's layout space, so hiding them does not move the remaining
        // views.
        final int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;

        this.backButton.setVisibility(visibility);
        this.userAvatar.setVisibility(visibility);
        this.userName.setVisibility(visibility);

        // The progress bar is 1 px tall while the controls show and 2 px while they are hidden.
        if (isVisible)
            this.playerProgress.setLayoutParams(LayoutParamsBuilder.forParams(this.playerProgress.getLayoutParams()).height(1).params);
        else
            this.playerProgress.setLayoutParams(LayoutParamsBuilder.forParams(this.playerProgress.getLayoutParams()).height(2).params);

        this.likeCountTruncated.setVisibility(visibility);
        this.commentCountTruncated.setVisibility(visibility);
        // The follow prompt is forced visible here, and refreshViews below hides it again when the
        // creator should not see it.
        this.followContainer.setVisibility(visibility);
        this.playerViews.setVisibility(visibility);
        this.overflowIcon.setVisibility(visibility);
        // The badge shows only when the controls are visible and the creator is verified.
        ViewUtil.setVisible(this.userVerifiedBadge, isVisible && isCreatorVerified());
        // Showing calls refreshViews, which restores like, comment and share under the melribex's
        // own rules instead of forcing them visible. Hiding makes all three invisible.
        if (visibility == View.VISIBLE) {
            refreshViews();
        } else {
            this.likeIcon.setVisibility(visibility);
            this.commentCountIcon.setVisibility(visibility);
            this.shareIcon.setVisibility(visibility);
        }
    }


    /**
     * Used at the next bindMelribex only. It does not change the poster already shown.
     */
    public void setCoverDrawable(Drawable coverDrawable) {
        this.coverDrawable = coverDrawable;
    }

}
