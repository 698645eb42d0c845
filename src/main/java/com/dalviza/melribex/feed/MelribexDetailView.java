/*
 * Displays one melribex full screen with its video, cover, creator, counts, caption, tags, music
 * and sticker rows, and turns touches and clicks into playback changes, analytics events and calls
 * on listeners set by the host. The constructor needs an RxBaseActivity context, reads the A/B
 * flags once, inflates and binds the layout, and wires the gesture helper and the Rx click
 * streams, each of which ends on activity DESTROY or on the first stopSubject emission. Data flows
 * from setMelribex through setMelribexInternal and bindMelribex into refreshInfoViews.
 * onMelribexRefreshed and refreshCounts later redraw the same views. Every handler reads the
 * shared melribex field, so the host should bind a melribex before the user can interact.
 */
package com.dalviza.melribex.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.metrics.LatencyLoggingVideoPlayerListener;
import com.dalviza.melribex.metrics.MetricsMelribexProvider;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.MetricsVideoPlayerListener;
import com.dalviza.melribex.metrics.events.creation.ShareAttemptedEvent;
import com.dalviza.melribex.metrics.events.melribex.CommentIconEvent;
import com.dalviza.melribex.metrics.events.melribex.FastForwardOrBackwardEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTAvatarClickEvent;
import com.dalviza.melribex.metrics.events.melribex.ShareGuideReplayClickEvent;
import com.dalviza.melribex.metrics.events.melribex.SwipeFromDetailToProfileEvent;
import com.dalviza.melribex.music.TrackFeedActivity;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.MutablePlayerControl;
import com.dalviza.melribex.player.StopPlayerWhenOffScreenHelper;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.profile.MyProfileActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.sticker.StickerFeedActivity;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.MarqueeView;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.subjects.BehaviorSubject;

/**
 * Shows one melribex with playback, gestures and the like, comment, share and follow controls.
 * Every click and progress stream ends on the activity's DESTROY event or on stopSubject.
 */
public class MelribexDetailView extends FrameLayout implements MetricsMelribexProvider {
    /**
     * Log tag built from the canonical class name.
     */
    static final String           TAG    = MelribexDetailView.class.getCanonicalName();
    /**
     * Set by setPushStartTimeMS and reset to 0 when the video reports playback ready.
     */
    long                                             pushStartTimeMs;
    float                                            overlayAlpha;
    /**
     * The melribex currently shown, or null when none is bound. It is written by
     * setMelribexInternal, bindMelribex and onMelribexRefreshed and read by every click and
     * gesture handler.
     */
    Melribex                                        melribex;
    boolean                                          enabled = true;
    AnimatorSet                                      heartAnimatorSet;
    ObjectAnimator                                   heartAnimator;
    /**
     * Carries (max, progress) pairs for the play progress bar. It is fed from the gesture helper's
     * seekRelay and drained by the subscriber in the constructor.
     */
    BehaviorRelay<Pair<Long, Long>>                  progressRelay  = BehaviorRelay.create();
    /**
     * Flips to true the first time the current user's own melribex completes playback, so the
     * share guide is shown at most once per view.
     */
    AtomicBoolean playedOnce     = new AtomicBoolean(false);
    private LatencyLoggingVideoPlayerListener latencyLoggingVideoPlayerListener = new LatencyLoggingVideoPlayerListener();
    /**
     * Number of share-guide targets whose package resolved to a destination in setupShareTargets,
     * from 0 to 4.
     */
    int shareTargetCount;
    GestureViewControlHelper.OnRightSlideListener rightSlideListener;
    GestureViewControlHelper.OnLeftSlideListener  leftSlideListener;
    GestureViewControlHelper.OnDownListener       downListener;
    /**
     * Playback position captured at the start of a long press. The release handler compares
     * against it to report a forward or backward seek.
     */
    int pausedPosition;
    /**
     * Any emission, true or false, ends every stream wrapped by untilStopped. Because it is a
     * BehaviorSubject, a value emitted earlier also ends streams subscribed later.
     */
    public BehaviorSubject<Boolean> stopSubject = BehaviorSubject.create();
    public PublishRelay<Void>       replayClicks = PublishRelay.create();
    private   StopPlayerWhenOffScreenHelper offScreenHelper;
    OnDownVoteClickedListener    downVoteListener;
    /**
     * True when the share-guide count from ByteDanceABTest is nonzero. abTestLevel holds that same
     * count.
     */
    boolean abTestEnabled;
    int abTestLevel;
    int  abTestVariant;
    Func0<Boolean>               swipeGuideHook;
    /**
     * True only between a long press and its release, while playback is paused and the controls
     * are hidden for seeking.
     */
    boolean                      pausedForSeek = false;
    /**
     * Set when the share guide is shown after a completed playback and cleared by hideShareGuide.
     */
    boolean                      shareGuideShown;
    ICommentListState commentListState;
    @Bind(R.id.layout) ViewGroup                              layout;
    @Bind(R.id.layout_swipe_up_guide) View                           swipeGuideLayout;
    @Bind(R.id.img_arrow) ImageView                            arrow;
    @Bind(R.id.layout_swipe_left_guide) ViewGroup                              swipeLeftGuideLayout;
    @Bind(R.id.back_container) View                               backContainer;
    @Bind(R.id.back_button) View                               backButton;
    @Bind(R.id.overflow) View                               overflowIcon;
    @Bind(R.id.cover_image) PosterAssetView                       coverImage;
    @Bind(R.id.video) VideoAssetView                        video;
    @Bind(R.id.bottom_gradient) View                               bottomGradient;
    @Bind(R.id.user_caption_container) LinearLayout                             userCaptionContainer;
    @Bind(R.id.user_avatar_container) ViewGroup                              userAvatarContainer;
    @Bind(R.id.user_avatar) UserAvatarView                      userAvatar;
    @Bind(R.id.user_verified_badge) ImageView                            userVerifiedBadge;
    @Bind(R.id.user_name) TextView                           userName;
    @Bind(R.id.player_views) TextView                           playerViews;
    @Bind(R.id.comment_text) TextView                           commentText;
    @Bind(R.id.comment_count_icon) ImageView                            commentCountIcon;
    @Bind(R.id.comment_count_truncated) TextView                           commentCountTruncated;
    @Bind(R.id.like_count_icon) ImageView                            likeIcon;
    @Bind(R.id.like_count_truncated) TextView                           likeCountTruncated;
    @Bind(R.id.like_container) ViewGroup                              likeContainer;
    @Bind(R.id.comment_container) ViewGroup                              commentContainer;
    @Bind(R.id.share_container) ViewGroup                              shareContainer;
    @Bind(R.id.share_count_truncated) TextView                           shareCountTruncated;
    @Bind(R.id.share_icon) ImageView                            shareIcon;
    @Bind(R.id.share_icon_own_flip) ImageView                            shareIconOnOwnFLip;
    @Bind(R.id.followed_check_mark) ImageView                            followedCheckMark;
    @Bind(R.id.followContainer) View                               followContainer;
    @Bind(R.id.follow_text) TextView                           followText;
    @Bind(R.id.tags) TextView                           tags;
    @Bind(R.id.tagsContainer) View                               tagsContainer;
    @Bind(R.id.caption) RichTextView                       caption;
    @Bind(R.id.melribex_info_container) View                               flipInfoFooter;
    @Bind(R.id.sticker_container) View                               stickerContainer;
    @Bind(R.id.sticker_icon) CircleImageView                         stickerIcon;
    @Bind(R.id.sticker_name) TextView                           stickerName;
    @Bind(R.id.music_container) View                               musicContainer;
    @Bind(R.id.music_name) MarqueeView                         musicName;
    @Bind(R.id.play_progress) ProgressBar                            playerProgress;
    @Bind(R.id.working_indicator) ProgressBar                            workingIndicator;
    @Bind(R.id.volume) VolumeAdjustView                     volume;
    @Bind(R.id.volumeLayout) View                               volumeLayout;
    @Bind(R.id.like_comment_share) LinearLayout                             likeCommentShare;
    @Bind(R.id.heart) ImageView                            heart;
    @Bind(R.id.layout_replay) ViewGroup                              replay;
    @Bind(R.id.layout_share_guide) View                               shareGuideLayout;
    @Bind(R.id.share_tooltip) View                               shareTooltip;
    /**
     * Views faded by the volume control as it appears. volumeLayout is listed here but excluded by
     * the fade filter.
     */
    View[]                        hideableViews;
    @Bind(R.id.layout_share_facebook) ViewGroup                              shareFacebook;
    @Bind(R.id.layout_share_instagram) ViewGroup                              shareInstagram;
    @Bind(R.id.layout_share_messenger) ViewGroup                              shareMessenger;
    @Bind(R.id.layout_share_whatsapp) ViewGroup                              shareWhatsapp;
    @Bind(R.id.downvote_button) View                               downVoteButton;
    OnFollowUserClickedListener   followUserListener;
    private boolean showDownVote;
    OnMelribexCommentClickedListener commentClickedListener;
    private OnMelribexLikeClickedListener     likeClickedListener;
    private OnMelribexPlayedListener          playedListener;
    private OnBackButtonPressedListener        backButtonListener;
    OnMelribexCommentButtonClicked commentButtonClickedListener;
    OnOverflowClickedListener overflowListener;
    private boolean showMusic;
    private boolean showEffect;
    private boolean swipeFastBackward;
    private Context context;
    private GesturePlayerControlHelper playerControlHelper;
    MelribexShareHelper                   shareHelper;
    ObjectAnimator                                   shareTooltipAnimator;
    /**
     * One-shot poster drawable. bindMelribex uses it instead of loading the poster, then clears
     * it.
     */
    private Drawable coverDrawable;
    /**
     * The single live subscription to shareHelper.shareRelay. Each share click replaces it so that
     * refreshes never stack up.
     */
    private Subscription shareRefreshSubscription;


    public MelribexDetailView(Context context) {
        this(context, null);
    }

    public MelribexDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MelribexDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Later code casts the context to RxBaseActivity for lifecycle binding and the share
        // helper, and to Activity for display metrics, so any other context is rejected up front.
        if (!(context instanceof RxBaseActivity)) {
            throw new IllegalStateException("This class requires an RxBaseActivity as Context");
        }
        this.context = context;
        ByteDanceABTest tests = ByteDanceABTest.getInstance();
        this.showDownVote = tests.isEnabled(ByteDanceABTest.ABTestVar.SHOW_DOWNVOTE_IN_DETAIL);

        // A share-guide count of 0 means the share-guide test is off.
        this.abTestEnabled = tests.getShareGuideCount() != 0;
        this.abTestLevel = tests.getShareGuideCount();

        this.showMusic = tests.isEnabled(ByteDanceABTest.ABTestVar.SHOW_FEED_DETAIL_MUSIC);
        this.showEffect = tests.isEnabled(ByteDanceABTest.ABTestVar.SHOW_FEED_DETAIL_EFFECT);
        // Long-press seeking and the release handler are enabled unless the remove flag is on.
        this.swipeFastBackward = !tests.isEnabled(ByteDanceABTest.ABTestVar.REMOVE_SWIPE_FAST_BACKWARD);

        this.shareHelper = new MelribexShareHelper((RxBaseActivity) context);

        // Inflation must come before ButterKnife.bind, or none of the @Bind fields would resolve.
        inflate(context, R.layout.view_melribex_detail, this);
        ButterKnife.bind(this);

        // Built after binding so that every entry is an already bound view and none is null.
        hideableViews =
            new View[] {backContainer, playerProgress, playerViews, overflowIcon, volumeLayout};

        // The indeterminate spinner drawable is tinted white and set back on the indicator.
        Drawable indeterminate = workingIndicator.getIndeterminateDrawable();
        Graphics.tintDrawable(indeterminate, Color.WHITE);
        workingIndicator.setIndeterminateDrawable(indeterminate);

        // Hands the player control to a helper that stops playback when this view is off screen.
        offScreenHelper = new StopPlayerWhenOffScreenHelper(this, video.player.playerControl);
        offScreenHelper.attach();

        // Touches on the layout go to the gesture helper, which calls the listeners assigned
        // below.
        playerControlHelper =
            new GesturePlayerControlHelper(layout, video.player.playerControl, swipeFastBackward);
        playerControlHelper.view.setOnTouchListener(playerControlHelper.listener);
        playerControlHelper.tapListener = () -> {
            // nothing to do
        };
        // Returning true consumes the down event so the helper keeps receiving the rest of the
        // gesture.
        playerControlHelper.downListener = view -> {
            if (downListener != null) {
                downListener.onDown(view);
            }
            return true;
        };
        // A left slide first notifies the host listener, then opens the creator's profile and logs
        // the swipe event when the melribex has a creator.
        playerControlHelper.leftSlideListener = view -> {
            if (leftSlideListener != null) {
                leftSlideListener.onSlideLeft(view);
            }
            if (melribex.getCreatedBy() != null) {
                openCreatorProfile(melribex.getCreatedBy());
                SwipeFromDetailToProfileEvent event = new SwipeFromDetailToProfileEvent();
                Melribex current = melribex;
                // The event sends recommendationId as video_id, userId as request_id and extra as
                // author_user_id.
                event.recommendationId = current.getId();
                event.userId = current.getRecommendationRequestId();
                event.source = current.getSource();
                // author_user_id is null when the melribex has no creator or the creator has no
                // id.
                event.extra = Optional.of(current).map(Melribex::getCreatedBy).map(User::getId).orElse(null);
                event.send();
            }
        };
        playerControlHelper.rightSlideListener = view -> {
            if (rightSlideListener != null) {
                rightSlideListener.onSlideRight(view);
            }
        };
        // Seek-by-long-press support is installed only when swipeFastBackward is on. Without it,
        // neither the release nor the long-press listener is set.
        if (swipeFastBackward) {
            playerControlHelper.releaseTouchListener = () -> {
                MediaController.MediaPlayerControl player = video.player.playerControl;
                // Example: with a duration of 12000 ms and a release at 12000, playback is sought
                // to 0 before starting, so the video does not stay stuck at its end.
                int currentPosition = player.getCurrentPosition();
                // restart from the beginning when released at the end
                if (currentPosition >= player.getDuration()) {
                    video.player.playerControl.seekTo(0);
                }
                video.player.playerControl.start();
                if (pausedForSeek) {
                    setControlsVisible(true);
                    pausedForSeek = false;
                    // Example: paused at 3000 and released at 5000 logs "forward", released at
                    // 1000 logs "backward", and released at exactly 3000 logs nothing.
                    if (currentPosition != pausedPosition) {
                        FastForwardOrBackwardEvent event = new FastForwardOrBackwardEvent();
                        event.position = currentPosition > pausedPosition ? "forward" : "backward";
                        event.melribex = melribex;
                        event.send();
                    }
                }
                return true;
            };
        }
        // A double tap counts as a like only while the video is playing. It returns true in either
        // case so the gesture is consumed.
        playerControlHelper.doubleTapListener = () -> {
            if (video.player.playerControl.isPlaying()) {
                notifyLikeAction("double_click_like");
            }
            return true;
        };
        if (swipeFastBackward) {
            // The long press pauses first and then reads the position, so pausedPosition is the
            // frame where seeking starts.
            playerControlHelper.longPressListener = () -> {
                pausedForSeek = true;
                video.player.playerControl.pause();
                this.pausedPosition = video.player.playerControl.getCurrentPosition();
                setControlsVisible(false);
            };
        }

        RxBaseActivity baseActivity = (RxBaseActivity) context;
        // Duplicate pairs are dropped before reaching the progress bar. The subscriber also
        // compares against the bar's current values, so unchanged values cause no redraw.
        progressRelay.lift(OperatorDistinctUntilChanged.instance()).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                  .compose(untilStopped())
                  .subscribe(OnlyNextObserver.create((Pair<Long, Long> pair) -> {
                      // Both longs are narrowed to int. Example: the pair (15000, 4200) sets the
                      // max to 15000 and the progress to 4200.
                      int max = pair.first.intValue();
                      int progress = pair.second.intValue();
                      if (playerProgress.getMax() != max) {
                          playerProgress.setMax(max);
                      }
                      if (playerProgress.getProgress() != progress) {
                          playerProgress.setProgress(progress);
                      }
                  }));
        // The gesture helper's seek pairs are deduplicated, bound to the same lifecycle and pushed
        // into progressRelay, so seeking moves the same progress bar.
        Observable<Pair<Long, Long>> progressObs =
            playerControlHelper.seekRelay.lift(OperatorDistinctUntilChanged.instance())
                      .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                      .compose(untilStopped());
        progressObs.subscribe(progressRelay);
        // Three video listeners are attached: latency logging, play metrics that report refreshed
        // data back through onMelribexRefreshed, and the playback-ready and completion handling
        // below.
        video.addVideoListener(latencyLoggingVideoPlayerListener,
                               new MetricsVideoPlayerListener(getContext(),
                                                              this::onMelribexRefreshed,
                                                              video), new AbstractVideoListener() {
                                   @Override
                                   public void onPlaybackReady(VideoAssetView v) {
                                       pushStartTimeMs = 0L;
                                   }
                                   @Override
                                   public void onPlaybackCompleted(VideoAssetView v) {
                                       // The share guide appears after a completed playback only
                                       // the first time this view plays the current user's own
                                       // melribex.
                                       if (isFirstPlayOfOwnMelribex()) {
                                           shareGuideShown = true;
                                           shareGuideLayout.setVisibility(View.VISIBLE);
                                       }
                                   }
                               });

        // toggles the like
        RxView.clicks(likeContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(e -> melribex != null)
            .subscribe(e -> notifyLikeAction(melribex.isLiked() ? "btn_click_unlike" : "btn_click_like"));


        // opens the comments
        RxView.clicks(commentContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(e -> {
                if (melribex != null) {
                    commentClickedListener.onCommentClicked();
                    new CommentIconEvent().send();
                }
            });

        // opens share options
        RxView.clicks(shareContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(e -> melribex != null)
                .subscribe(e -> {
                    new ShareAttemptedEvent().withMelribex(melribex)
                            .withLocation(ShareAttemptedEvent.Location.ShareButton).send();
                    // The previous refresh subscription is dropped before a new one is made, so
                    // repeated share clicks keep a single subscriber.
                    if (shareRefreshSubscription != null) {
                        shareRefreshSubscription.unsubscribe();
                    }
                    shareRefreshSubscription = shareHelper.shareRelay.compose(untilStopped())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> refreshInfoViews());
                    MelribexShareHelper helper = shareHelper;
                    helper.channelName = "Share";
                    helper.setMelribex(melribex);
                    // When the pause-while-sharing test is on, playback is paused and marked not
                    // ready. The dialog callback resumes it, so the video never keeps playing
                    // behind the dialog.
                    if (ABTest.pauseVideoWhileSharing()) {
                        getPlayer().playWhenReady = false;
                        getPlayer().pause();
                        // resumes playback once sharing is done
                        shareHelper.showShareDialog(Optional.of(dialog -> {
                            getPlayer().playWhenReady = true;
                            getPlayer().start();
                        }), null);
                    } else {
                        shareHelper.showShareDialog(Optional.empty(), null);
                    }
                });


        // goes to the CreatedBy's Profile
        RxView.clicks(userAvatarContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(e -> {
                if (melribex.getCreatedBy() != null) {
                    openCreatorProfile(melribex.getCreatedBy());
                    new MelribexTTAvatarClickEvent().send();
                }
            });
        // Follow clicks are throttled to one per 500 ms and passed with this view to the host
        // listener. Once showFollowedState disables the container, no more clicks arrive.
        RxView.clicks(followContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (followUserListener != null) {
                        followUserListener.onFollowUserClicked(MelribexDetailView.this);
                    }
                });

        // opens the comments
        RxView.clicks(commentText).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .subscribe(e -> commentButtonClickedListener.onCommentButtonClicked());


        RxView.clicks(overflowIcon).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(e -> {
                if (overflowListener != null) {
                    overflowListener.onOverflowClicked();
                }
            });

        RxView.clicks(downVoteButton).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(e -> {
                if (downVoteListener != null) {
                    downVoteListener.onDownVoteClicked();
                }
            });

        // show music feed
        RxView.clicks(musicContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (this.melribex != null && this.melribex.getMusic() != null) {
                        TrackFeedActivity.launch(getContext(), this.melribex.getMusic(), this.melribex.getId());
                        TTEventUtils.getInstance().events().musicGuideClick(
                                this.melribex.getMusic().getTrackId(), this.melribex.getId());
                    }
                });

        // show sticker feed
        RxView.clicks(stickerContainer).compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (this.melribex != null && this.melribex.getSticker() != null) {
                        StickerFeedActivity.launch(getContext(), this.melribex.getSticker(), this.melribex.getId());
                        TTEventUtils.getInstance().events().effectGuideClick(
                                this.melribex.getSticker().getName(), this.melribex.getId());
                    }
                });

        // handle hashtag clicks
        this.caption.itemClicks
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .filter((RichTextItem item) -> item.getTextType().equals("HASHTAG"))
                .map(RichTextItem::getText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String hashtag) -> HashtagActivity.start(getContext(), hashtag));

        // handle mention clicks
        this.caption.itemClicks
                .compose(baseActivity.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(untilStopped())
                .filter((RichTextItem item) -> item.getTextType().equals("MENTION"))
                .map(RichTextItem::getText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String mention) -> ProfileActivity.startByUsername(getContext(), mention));


        // Fixed layout setup: the count labels and comment text start visible, the caption block
        // sits 60 dp above the bottom, and the user name is capped at 200 dp wide.
        likeCountTruncated.setVisibility(View.VISIBLE);
        commentCountTruncated.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams captionParams =
            (ViewGroup.MarginLayoutParams) userCaptionContainer.getLayoutParams();
        captionParams.bottomMargin = Graphics.dpToPx(60);
        userCaptionContainer.setLayoutParams(captionParams);
        commentText.setVisibility(View.VISIBLE);
        userName.setMaxWidth(Graphics.dpToPx(200));
        // As the volume control appears, the other hideable views fade in step with it. Example: a
        // visible percent of 0.25 sets their alpha to 0.75.
        volume.setOnVisiblePercent(percent ->
            Stream.of(hideableViews)
                  .filter((View view) -> view != volumeLayout)
                  .forEach(view -> view.setAlpha(1.0F - percent)));
        // The fade duration is the platform's medium animation time.
        int shortAnimTime =
            getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // The tooltip fades from full to zero alpha. The end listener then hides it and restores
        // its alpha, so the next time it is shown it is opaque.
        shareTooltipAnimator =
            ObjectAnimator.ofFloat(shareTooltip,
                                   View.ALPHA,
                                   1f,
                                   0f).setDuration(shortAnimTime);
        shareTooltipAnimator.addListener(new AbstractAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shareTooltip.setVisibility(View.GONE);
                // reset alpha after fade out
                shareTooltip.setAlpha(1f);
            }
        });
        // Runs after shareHelper exists, because the share targets are looked up through it.
        setupShareTargets();
        // The cover image gets the metrics globals current at construction time.
        coverImage.setTrackingGlobals(MetricsGlobals.getCurrentGlobals());
    }

    /**
     * Ends a click or progress stream once {@link #stopSubject} emits.
     */
    private <T> Observable.Transformer<T, T> untilStopped() {
        // Usage: .compose(untilStopped()) on any stream. The stream completes on stopSubject's
        // first value, whatever that value is.
        return observable -> observable.takeUntil(stopSubject);
    }

    /**
     * The creator check runs first, so getAndSet is reached only for the current user's own
     * melribex. Playbacks of other flipagrams never use up the once-per-view flag.
     */
    private boolean isFirstPlayOfOwnMelribex() {
        return Flipagrams.isCreatedByCurrentUser(melribex) && !playedOnce.getAndSet(true);
    }

    /**
     * Stores the comment-list state hook used by the host.
     */
    public void setCommentListHook(ICommentListState hook) {
        this.commentListState = hook;
    }

    /**
     * Stores the swipe-guide hook.
     */
    public void setSwipeGuideHook(Func0<Boolean> hook) {
        swipeGuideHook = hook;
    }

    /**
     * Example: a button press on a liked melribex sends "btn_click_unlike" to the listener with no
     * heart. A double tap on a liked one shows the heart but sends nothing.
     */
    private void notifyLikeAction(String action) {
        if (likeClickedListener != null && melribex != null) {
            // The heart plays on every double tap, and on a button press only when the melribex
            // is not liked yet. A double tap can therefore never unlike. Only the button toggles.
            if (!melribex.isLiked() || action.equals("double_click_like")) {
                heart.setVisibility(View.VISIBLE);
                AnimUtils.fadeOut(heart, getContext(), R.anim.fg_heart_liked_animation);
            }

            if (action.equals("double_click_like")) {
                if (!melribex.isLiked()) { //dont fire a like event for a double click if the melribex is already liked
                    likeClickedListener.onLikeClicked(this, action);
                }
            } else {
                likeClickedListener.onLikeClicked(this, action);
            }
        }
    }

    /**
     * Shows the check mark in place of the text, fades the whole follow container out, and
     * disables it so no more follow clicks are delivered.
     */
    public final void showFollowedState() {
        followText.setVisibility(View.INVISIBLE);
        followedCheckMark.setVisibility(View.VISIBLE);
        AnimUtils.fadeOut(followContainer, getContext(), R.anim.fg_fade_out_slow);
        followContainer.setEnabled(false);
    }

    /**
     * Re-enables the container and cancels any running fade. Posting the visibility change applies
     * it on a later main-thread pass, after the cleared animation.
     */
    public final void showUnfollowedState() {
        followContainer.setEnabled(true);
        followText.setVisibility(View.VISIBLE);
        followedCheckMark.setVisibility(View.INVISIBLE);
        followContainer.clearAnimation();
        post(() -> followContainer.setVisibility(View.VISIBLE));
    }

    private void openCreatorProfile(User user) {
        // The choice follows the bound melribex's creator, not the user argument. The current
        // user's own melribex opens their own profile.
        if (Flipagrams.isCreatedByCurrentUser(melribex)) {
            MyProfileActivity.startWithAnimation(getContext());
        } else {
            ProfileActivity.startWithUserId(getContext(), user.getId());
        }
    }


    /**
     * ButterKnife routes back-button clicks here, and they are forwarded to the host listener if
     * one is set.
     */
    @OnClick(R.id.back_button)
    protected void onBackButtonPressed() {
        if (backButtonListener != null) {
            backButtonListener.onBackPressed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This debug line is written for every intercepted touch event, whether or not a melribex
        // is bound.
        Log.debug(TAG, "Intercepting touch event because melribex is null");
        // Child views receive no touches while no melribex is bound. Every touch is taken by this
        // view.
        return melribex == null;
    }

    /**
     * A playing video is paused before the seek to 0 and start, so replay always begins from the
     * first frame.
     */
    public final void restartPlayback() {
        Optional.ofNullable(video.player).map(holder -> holder.playerControl)
                .filter(MutablePlayerControl::isPlaying).ifPresent(MutablePlayerControl::pause);
        video.player.playerControl.seekTo(0);
        video.player.playerControl.start();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // onRestoreInstanceState reads the same two keys, "parentState" and "melribex".
        final Bundle b = new Bundle();
        b.putParcelable("parentState", super.onSaveInstanceState());
        b.putParcelable("melribex", melribex);
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is cast to Bundle, so it must be the Bundle built by onSaveInstanceState
        // above.
        final Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("parentState"));
        // A missing melribex in the saved state restores as null, which clears the video.
        this.setMelribex(b.getParcelable("melribex"));

    }

    @Override
    public final Optional<Melribex> getMelribex() {
        // Empty while no melribex is bound. This implements MetricsMelribexProvider for the
        // metrics code.
        return Optional.ofNullable(melribex);
    }

    /**
     * Passed as a method reference to MetricsVideoPlayerListener, so refreshed data from playback
     * metrics lands here.
     */
    public final void onMelribexRefreshed(final Melribex newMelribex) {
        // A refresh is applied only when it has the same id as the melribex already shown. A null
        // on either side is ignored.
        if (melribex != null &&
            newMelribex != null &&
            melribex.getId().equals(newMelribex.getId())) {
            // The play count uses grouped digits in the default locale, for example 12345 becomes
            // "12,345" in English. The played listener then gets the refreshed melribex.
            if (playedListener != null) {
                playerViews.setText(String.format("%,d", newMelribex.getCounts().getPlays()));
                playedListener.onMelribexPlayed(newMelribex);
            }
            // The new object replaces the old one before the redraw, so refreshInfoViews reads the
            // fresh counts and like state.
            melribex = newMelribex;
            refreshInfoViews();
        }
    }

    /**
     * @return If the Melribex has changed, and the detail view was changed accordingly.
     */
    public final boolean setMelribex(final Melribex melribex) {
        // For the same id, the already stored object is rebound and the passed one is not kept.
        // Only an unready player gets its video reloaded. Returns false.
        if (this.melribex != null && melribex != null && this.melribex.getId().equals(melribex.getId())) {
            bindMelribex(this.melribex);
            if (!video.isPlayerReady()) {
                video.setVideoFromMelribex(this.melribex, false);
            }
            return false;
        } else {
            // A different id, or null on either side, goes through setMelribexInternal and returns
            // true.
            return setMelribexInternal(melribex);
        }
    }

    private boolean setMelribexInternal(final Melribex melribex) {
        // Binding null clears the video and the field but leaves the other views as they were.
        if (melribex == null) {
            video.setVideoFromMelribex(null, false);
            this.melribex = null;
            return true;
        } else if (this.melribex != null && this.melribex.getId().equals(melribex.getId())) {
            if (!video.isPlayerReady()) {
                video.setVideoFromMelribex(melribex, false);
            }
            return false;
        } else {
            // For a new melribex, the cover is shown again and any heart left over from a double
            // tap on the previous melribex is hidden before the video loads.
            bindMelribex(melribex);
            coverImage.setVisibility(VISIBLE);
            heart.setVisibility(View.GONE);
            video.setVideoFromMelribex(melribex, false);
            return true;
        }
    }

    final void bindMelribex(final Melribex melribex) {
        // A null melribex throws here. Null flipagrams go through setMelribexInternal instead.
        this.melribex = Objects.requireNonNull(melribex, "melribex can't be null");
        // The creator may be null. The avatar is given it as is, and the name falls back to the
        // unknown string below.
        User u = melribex.getCreatedBy();

        this.userAvatar.setUser(u);
        ViewUtil.setVisible(this.userVerifiedBadge, this.isVerified());
        // The cover's default width is the display width in pixels, read from the activity's
        // window manager.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        this.coverImage.setDefaultViewWidth(width);

        // A drawable passed to setCoverDrawable takes precedence over loading the poster from the
        // melribex.
        if (coverDrawable != null && this.melribex != null) {
            // The drawable is cleared after use, so only the next bind after setCoverDrawable uses
            // it.
            this.coverImage.setPosterFromDrawable(coverDrawable);
            Log.verbose(TAG, "cover drawable height:" + coverDrawable.getIntrinsicHeight());
            coverDrawable = null;
        } else {
            this.coverImage.setPosterFromMelribex(melribex, false, Optional.empty(), false);
        }
        // A melribex with no creator shows the "unknown" string as the name.
        String screenName = Optional.ofNullable(melribex.getCreatedBy()).map(Users::getDisplayName)
                .orElseGet(() -> getResources().getString(R.string.fg_string_unknown));
        this.userName.setText(screenName);

        // Counts and rows are drawn first, then the share icon is re-chosen for this melribex's
        // creator.
        refreshInfoViews();
        setShareIconVisibility(VISIBLE);

    }

    private boolean isVerified() {
        // Returns false when no melribex is bound, the creator is missing, or the verified value
        // is null.
        return Optional.ofNullable(melribex).map(Melribex::getCreatedBy).map(User::getVerified).orElse(false);
    }

    /**
     * Gives the host direct access to the video's player control, used for example to pause around
     * sharing.
     */
    public final MutablePlayerControl getPlayer() {
        return video.player.playerControl;
    }

    /**
     * The like listener receives this view and one of "double_click_like", "btn_click_like" or
     * "btn_click_unlike".
     */
    public void setOnMelribexLikeClickedListener(OnMelribexLikeClickedListener listener) {
        likeClickedListener = listener;
    }

    public void setOnMelribexCommentClickedListener(OnMelribexCommentClickedListener listener) {
        commentClickedListener = listener;
    }

    public void setOnMelribexPlayedListener(OnMelribexPlayedListener listener) {
        playedListener = listener;
    }

    public void setBackButtonPressedListener(OnBackButtonPressedListener listener) {
        backButtonListener = listener;
    }

    public void setOnFollowUserClickedListener(OnFollowUserClickedListener listener) {
        followUserListener = listener;
    }

    public void setOnDownVoteClickedListener(OnDownVoteClickedListener listener) {
        downVoteListener = listener;
    }

    /**
     * The down listener is called from the gesture helper on every touch down.
     */
    public void setOnDownListener(GestureViewControlHelper.OnDownListener listener) {
        downListener = listener;
    }

    public void setOnMelribexCommentButtonClicked(OnMelribexCommentButtonClicked listener) {
        commentButtonClickedListener = listener;
    }


    public void setOverflowClickedListener(OnOverflowClickedListener listener) {
        overflowListener = listener;
    }

    /**
     * Redraws the counts and like state, but only when the given melribex is the one shown.
     */
    public final void refreshCounts(Melribex melribex) {
        // Uses reference equality: a different object with the same id does not trigger a redraw.
        if (melribex != null && melribex == this.melribex) {
            refreshInfoViews();
        }
    }

    /**
     * Does nothing while no melribex is bound. Otherwise it redraws the footer, counts, like
     * state, down-vote button, music and sticker rows, caption and tags from the current melribex.
     */
    private void refreshInfoViews() {
        if (melribex != null) {
            // The footer fades in only if it is not already visible, so repeated refreshes do not
            // replay the fade.
            if(flipInfoFooter.getVisibility() != View.VISIBLE) {
                AnimUtils.fadeIn(flipInfoFooter, getContext(), R.anim.fg_fade_in);
            }
            // Non-public flipagrams never show the comment count. Share icons stay only when the
            // current user created the melribex.
            if(Flipagrams.isNonPublic(melribex)) {
                commentCountIcon.setVisibility(View.GONE);
                commentCountTruncated.setVisibility(View.GONE);
                if(Flipagrams.isCreatedByCurrentUser(melribex)) {
                    // non public flips created by current user should show "share" buttons.
                    setShareIconVisibility(VISIBLE);
                } else {
                    // non public flips not created by current user shouldn't show "share" buttons
                    setShareIconVisibility(GONE);
                }
            } else {
                commentCountIcon.setVisibility(View.VISIBLE);
                commentCountTruncated.setVisibility(View.VISIBLE);
                setShareIconVisibility(VISIBLE);
            }
            likeIcon.setVisibility(View.VISIBLE);
            // The selected state of the like icon mirrors the liked flag, so the icon's drawable
            // shows the liked look.
            likeIcon.setSelected(melribex.isLiked());
            Melribex f = melribex;

            // Counts above 0 are abbreviated to 2 places by Strings.formatAbbreviated. A zero
            // count shows a single space instead.
            commentCountTruncated.setText(f.getCounts().getComments() > 0 ? Strings.formatAbbreviated(f.getCounts().getComments(), 2) : " ");
            likeCountTruncated.setText(f.getCounts().getLikes() > 0 ? Strings.formatAbbreviated(f.getCounts().getLikes(), 2) : " ");
            shareCountTruncated.setText(f.getCounts().getShares() > 0 ? Strings.formatAbbreviated(f.getCounts().getShares(), 2) : " ");
            // When the default language code is "hy", the play count is formatted with English
            // rules for the same country. Otherwise the default locale is used.
            String currentLocale = Locale.getDefault().getLanguage();
            Locale locale = !"hy".equals(currentLocale) ? Locale.getDefault() : new Locale("en", Locale.getDefault().getCountry());
            // A play count of 0 shows an empty label. Example: 1234567 plays show "1,234,567" in
            // an English locale.
            playerViews.setText(f.getCounts().getPlays() > 0 ? String.format(locale, "%,d", f.getCounts().getPlays()) : "");

            // The down-vote button needs three things: a known creator, a creator who is not the
            // current user, and the down-vote test enabled.
            boolean canDownVote = false;
            User user = melribex.getCreatedBy();
            if (user != null) {
                canDownVote = Users.isNotCurrentUser(user);
            }

            if (canDownVote && showDownVote) {
                downVoteButton.setVisibility(VISIBLE);
            } else {
                downVoteButton.setVisibility(GONE);
            }
            // Caption and tags are hidden first and shown again only when they have content, so
            // text from a previous melribex never lingers.
            caption.setVisibility(GONE);
            tagsContainer.setVisibility(GONE);
            // The music row needs the music test, a music object, and a non-blank track id and
            // title. The text combines the title and the artist name through a string resource.
            if(showMusic && this.melribex.getMusic() != null
                    && Strings.isNotBlank(this.melribex.getMusic().getTrackId())
                    && Strings.isNotBlank(this.melribex.getMusic().getTrackTitle())) {
                // show track title
                musicContainer.setVisibility(VISIBLE);
                musicName.setText(getResources().getString(R.string.fg_string_music_name,
                        this.melribex.getMusic().getTrackTitle(),
                        this.melribex.getMusic().getArtistName()));
                // The marquee scrolls only while the row is shown and is stopped when the row is
                // hidden.
                musicName.startMarquee();
            } else {
                musicName.stopMarquee();
                musicContainer.setVisibility(GONE);
            }
            // The sticker row needs the effect test and a sticker with a non-blank name. The icon
            // is loaded from the sticker's cover URL with no animation.
            if (showEffect && this.melribex.getSticker() != null
                    && Strings.isNotBlank(this.melribex.getSticker().getName())) {
                // show sticker name
                stickerContainer.setVisibility(VISIBLE);
                GlideApp.with(getContext()).load(this.melribex.getSticker().getCoverUrl()).noAnimation().into(stickerIcon);
                stickerName.setText(this.melribex.getSticker().getName());
            } else {
                stickerContainer.setVisibility(GONE);
            }
            // Only a caption whose text is non-empty makes the caption visible again and sets its
            // link style, white link color and rich text.
            Optional.ofNullable(this.melribex.getCaption())
                    .filter(richText -> !TextUtils.isEmpty(richText.getText()))
                    .ifPresent(richText -> {
                        caption.setVisibility(VISIBLE);
                        caption.setLinkStyle(3);
                        caption.setLinkColor(getResources().getColor(R.color.fg_color_white));
                        caption.setRichText(this.melribex.getCaption());
                    });
            // Example: tags [a, b] show the tagged string, a space, then "a, b". An empty or null
            // list leaves the tags row hidden.
            Optional.ofNullable(this.melribex.getTags())
                    .filter(tagList -> !tagList.isEmpty())
                    .ifPresent(tagList -> {
                        tagsContainer.setVisibility(VISIBLE);
                        tags.setText(getResources().getString(R.string.fg_string_tagged) + " "
                                + Stream.of(this.melribex.getTags()).map(String::valueOf).collect(Collectors.joining(", ")));
                    });

        }
    }

    private void setShareIconVisibility(int visibility) {

        // VISIBLE shows exactly one of the two share icons: the own-melribex icon for the current
        // user's melribex, and the regular icon otherwise. Any other value is applied to both
        // icons.
        if(visibility == VISIBLE) {
            if(Flipagrams.isCreatedByCurrentUser(melribex)) {
                this.shareIcon.setVisibility(GONE);
                this.shareIconOnOwnFLip.setVisibility(VISIBLE);
            } else {
                this.shareIcon.setVisibility(VISIBLE);
                this.shareIconOnOwnFLip.setVisibility(GONE);
            }

        } else {
            this.shareIcon.setVisibility(visibility);
            this.shareIconOnOwnFLip.setVisibility(visibility);
        }
    }

    /**
     * Hidden while seeking by long press and shown again on release. Visible uses INVISIBLE rather
     * than GONE, so the layout does not shift.
     */
    private void setControlsVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.INVISIBLE;
        backButton.setVisibility(v);
        userAvatar.setVisibility(v);
        userName.setVisibility(v);


        // The progress bar's height is set to 2 while the controls are hidden and back to 1 when
        // they are shown.
        if (visible) {
            playerProgress.setLayoutParams(LayoutParamsBuilder.forParams(playerProgress.getLayoutParams()).height(1).params);
        } else {
            playerProgress.setLayoutParams(LayoutParamsBuilder.forParams(playerProgress.getLayoutParams()).height(2).params);
        }
        likeCountTruncated.setVisibility(v);
        commentCountTruncated.setVisibility(v);
        shareCountTruncated.setVisibility(v);
        // On show, the follow button goes through updateFollowButton, which hides it again for the
        // own or already followed creator. On hide, it is simply made invisible.
        if (visible) {
            updateFollowButton();
        } else {
            followContainer.setVisibility(View.INVISIBLE);
        }
        playerViews.setVisibility(v);
        caption.setVisibility(v);
        // The down-vote button is touched only when its test is on. Otherwise its visibility is
        // left to refreshInfoViews.
        if (showDownVote) {
            downVoteButton.setVisibility(v);
        }
        overflowIcon.setVisibility(v);
        commentText.setVisibility(v);
        // The badge comes back only when showing the controls and the creator is verified.
        ViewUtil.setVisible(userVerifiedBadge, (visible && this.isVerified()));

        // Showing ends with refreshInfoViews, which re-applies the content rules. For example, an
        // empty caption that was just made visible is set back to GONE.
        if (visible) {
            refreshInfoViews();
        } else {
            likeIcon.setVisibility(v);
            commentCountIcon.setVisibility(v);
            setShareIconVisibility(v);
        }
    }

    /**
     * The drawable is used by the next bindMelribex.
     */
    public void setCoverDrawable(Drawable drawable) {
        coverDrawable = drawable;
    }

    /**
     * Has an effect only while the guide is visible. The shareGuideShown flag is cleared along
     * with it.
     */
    public final void hideShareGuide() {
        if (shareGuideLayout.getVisibility() == VISIBLE) {
            shareGuideShown = false;
            shareGuideLayout.setVisibility(GONE);
        }
    }


    /**
     * Wires the replay button and the direct share buttons on the share guide, and hides the
     * buttons whose app package has no share destination.
     */
    private void setupShareTargets() {
        int targets = 0;
        RxBaseActivity activity = (RxBaseActivity) getContext();
        RxView.clicks(replay).compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((e) -> {
                // The replay is logged only with a bound melribex, but playback always restarts
                // from 0.
                if (melribex != null) {
                    ShareGuideReplayClickEvent event = new ShareGuideReplayClickEvent();
                    Melribex current = melribex;
                    // The event sends shareTarget as video_id, itemId as request_id and detail as
                    // source.
                    event.shareTarget = current.getId();
                    event.itemId = current.getRecommendationRequestId();
                    event.detail = current.getSource();
                    event.send();
                }
                video.player.playerControl.seekTo(0);
                video.player.playerControl.start();
            });
        // swallow clicks on the share guide itself
        RxView.clicks(shareGuideLayout).compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .compose(untilStopped())
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();

        shareHelper.channelName = "guide_share";
        // The two lists are parallel: the package name at index i belongs to the share view at the
        // same index.
        List<String> packageNames = new ArrayList<>();
        List<ViewGroup> views = new ArrayList<>();
        packageNames.add("com.facebook.katana");
        packageNames.add("com.instagram.android");
        packageNames.add("com.facebook.orca");
        packageNames.add("com.whatsapp");

        views.add(shareFacebook);
        views.add(shareInstagram);
        views.add(shareMessenger);
        views.add(shareWhatsapp);

        // Example: if only the first and fourth packages resolve, those two views get click
        // handlers, the other two are hidden, and shareTargetCount becomes 2.
        for (int i = 0, size = packageNames.size(); i < size; i++) {
            MelribexShareHelper.ShareDestination destination =
                shareHelper.findDestinationForPackage(packageNames.get(i));

            if (destination != null) {
                targets++;
                // Each handler captures its own destination and shares the melribex bound at click
                // time. Nothing happens if none is bound.
                views.get(i).setOnClickListener((v) -> {
                    if (melribex != null) {
                        shareHelper.setMelribex(melribex);
                        shareHelper.shareTo(destination);
                    }
                });
            } else {
                views.get(i).setVisibility(GONE);
            }
        }
        shareTargetCount = targets;
    }

    /**
     * The view's layout params must be RelativeLayout params, because the cast throws for any
     * other kind.
     */
    private void setCenterInParent(View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(params);
    }

    /**
     * Centers both the video and the cover in their parent for the full-screen layout.
     */
    public void setFullScreenStyle() {
        setCenterInParent(video);
        setCenterInParent(coverImage);
    }

    public final void updateFollowButton() {
        // With no melribex bound, the follow button keeps its current state.
        if (melribex != null) {
            User melribexOwner = melribex.getCreatedBy();
            // The follow button shows only for a known creator who is not the current user and is
            // not followed yet. Every other case hides it.
            if (melribexOwner != null && Users.isNotCurrentUser(melribexOwner) && !Users.isFollowedByYou(melribexOwner)) {
                followContainer.setVisibility(View.VISIBLE);
                followText.setVisibility(View.VISIBLE);
                followedCheckMark.setVisibility(View.INVISIBLE);
                followContainer.setEnabled(true);
            } else {
                ViewUtil.setVisible(followContainer, false);
            }
        }
    }

    /**
     * Stores the push start time. The next playback-ready callback resets it to 0.
     */
    public void setPushStartTimeMS(long timeMS) {
        pushStartTimeMs = timeMS;
    }

    /**
     * Called with this view and the action name chosen in notifyLikeAction.
     */
    public interface OnMelribexLikeClickedListener {
        void onLikeClicked(MelribexDetailView view, String action);
    }

    public interface OnMelribexCommentClickedListener {
        void onCommentClicked();
    }

    public interface OnMelribexCommentButtonClicked {
        void onCommentButtonClicked();
    }

    public interface OnMelribexPlayedListener {
        void onMelribexPlayed(Melribex melribex);
    }

    public interface OnBackButtonPressedListener {
        void onBackPressed();
    }

    /**
     * Receives this view, so the listener can call showFollowedState or showUnfollowedState on it.
     */
    public interface OnFollowUserClickedListener {
        void onFollowUserClicked(MelribexDetailView view);
    }

    public interface OnDownVoteClickedListener {
        void onDownVoteClicked();
    }

    public interface OnOverflowClickedListener {
        void onOverflowClicked();
    }


    /**
     * Stored by setCommentListHook and reports whether the comment list is shown.
     */
    public interface ICommentListState {
        boolean isShown();
    }
}
