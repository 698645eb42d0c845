/*
 * Shows one melribex full screen: video with a cover image, creator and caption overlay, a row of
 * counts, music attribution and pause controls, plus chrome that fades out during playback.
 * initView inflates and binds the layout, then wires helpers for off-screen stopping, gestures,
 * the overflow menu and impressions, and video listeners that drive the buffering indicator, the
 * cover fade and the progress bars. Data enters through setMelribex, which either rebinds in place
 * or resets the view through applyMelribex; bindMelribex then fills the views and ends in
 * refreshCounts. The melribex field is state that many handlers read without a null check, and
 * onInterceptTouchEvent blocks touches until one is bound. The music dialog leads to an Rx chain
 * that prepares a track's audio off the main thread and then launches the creation flow.
 */
package com.dalviza.melribex.feed;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.comment.MelribexCommentsActivity;
import com.dalviza.melribex.activity.melribex.AbstractUserListActivity;
import com.dalviza.melribex.activity.melribex.MelribexLikesActivity;
import com.dalviza.melribex.activity.melribex.MelribexReflipsActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexCounts;
import com.dalviza.melribex.api.melribex.MelribexFeature;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicLink;
import com.dalviza.melribex.api.music.Track;
import com.dalviza.melribex.api.music.Tracks;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.dm.create.DirectMessageShareMelribexToRoomActivity;
import com.dalviza.melribex.metrics.ImpressionMetricsHelper;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.MetricsMelribexProvider;
import com.dalviza.melribex.metrics.MetricsVideoPlayerListener;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.FeaturedTappedEvent;
import com.dalviza.melribex.metrics.events.music.MusicAttributionEvent;
import com.dalviza.melribex.metrics.events.music.MusicAttributionImpressionsEvent;
import com.dalviza.melribex.metrics.events.music.MusicAttributionTappedEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.StopPlayerWhenOffScreenHelper;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.profile.MusicDetailDialog;
import com.dalviza.melribex.profile.MyProfileActivity;
import com.dalviza.melribex.profile.ProfileActivity;
import com.dalviza.melribex.user.UserAvatarView;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.RichTextViewClickedListener;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.dalviza.melribex.widget.MelribexShareHelper;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Full screen view of a melribex.
 */
public class FullScreenMelribexDetailView extends FrameLayout implements MetricsMelribexProvider {

    /**
     * Called by requestReflip when the melribex is already reflipped. Otherwise it is called from
     * the reflip item of the bottom sheet.
     */
    public interface OnMelribexReflipClickedListener {
        void onMelribexReflipClicked(FullScreenMelribexDetailView v);
    }

    /**
     * Called from notifyLikeClicked. Both the throttled clicks on the like icon and a double tap
     * on playing, unliked video reach it.
     */
    public interface OnMelribexLikeClickedListener {
        void onMelribexLikeClicked(FullScreenMelribexDetailView v);
    }

    /**
     * Fired from setChromeVisible only when the visibility really changes. It runs after
     * chromeVisible and the system UI flags are updated, so isChromeVisible already returns the
     * new value.
     */
    public interface OnChromeVisibilityChangedListener {
        void onChromeVisibilityChanged(FullScreenMelribexDetailView v);
    }

    /**
     * The back button's only effect. With no listener set, the button does nothing.
     */
    public interface OnBackButtonPressedListener {
        void onBackButtonPressed();
    }

    /**
     * Called when the follow button is tapped. The host decides what following does and may then
     * call updateFollowButton.
     */
    public interface OnFollowCreatedByUserListener {
        void onFollowCreatedByUser(FullScreenMelribexDetailView v);
    }

    @Bind(R.id.top_gradient) View topGradient;
    @Bind(R.id.bottom_gradient) View bottomGradient;
    @Bind(R.id.cover_image) PosterAssetView coverImage;
    @Bind(R.id.video) VideoAssetView video;
    @Bind(R.id.music_attribution) View musicAttributionHolder;
    @Bind(R.id.music_details) TextView musicDetails;
    @Bind(R.id.music_attribution_icon) View musicAttributionIcon;
    @Bind(R.id.follow) ImageView follow;
    @Bind(R.id.share_icon) ImageView shareIcon;
    @Bind(R.id.share) TextView shareTextView;
    @Bind(R.id.featureBadge) TextView featureBadge;
    @Bind(R.id.featuredDescription) View featuredDescription;
    @Bind(R.id.like_count_icon) ImageView likeIcon;
    @Bind(R.id.like_count) TextView likeCountView;
    @Bind(R.id.reflip_count) TextView reflipCountView;
    @Bind(R.id.reflip_icon) ImageView reflipIcon;
    @Bind(R.id.reflip_count_icon) ImageView reflip;
    @Bind(R.id.comment_count_icon) ImageView commentCountIcon;
    @Bind(R.id.comment_count) TextView commentCountView;
    @Bind(R.id.view_count) TextView viewCountView;
    @Bind(R.id.icon_view_count) ImageView viewCountIcon;
    @Bind(R.id.hidden_text) TextView hiddenText;
    @Bind(R.id.icon_hidden_lock) ImageView hiddenLockIcon;
    @Bind(R.id.verified_badge) ImageView reflipVerifyBadge;
    @Bind(R.id.user_verified_badge) ImageView userVerifyBadge;
    @Bind(R.id.caption) RichTextView caption;
    @Bind(R.id.outlink) View outlink;
    @Bind(R.id.circular_burger) ImageView moreIcon;
    @Bind(R.id.user_avatar) UserAvatarView userAvatar;
    @Bind(R.id.attribution) TextView attribution;
    @Bind(R.id.melribex_info) ViewGroup melribexInfo;
    @Bind(R.id.melribex_info_top) View melribexInfoTop;
    @Bind(R.id.user_name) TextView userName;
    @Bind(R.id.attribution_container) ViewGroup reflipAttributionLayout;
    @Bind(R.id.melribex_artist_attribution) ViewGroup artistAttributionLayout;
    @Bind(R.id.artist_attribution) TextView artistAttribution;
    @Bind(R.id.play_progress) ProgressBar playProgress;
    @Bind(R.id.buffer_progress) ProgressBar bufferProgress;
    @Bind(R.id.working_indicator) ProgressBar workingIndicator;
    @Bind(R.id.pause_state_control) View pausedStateControl;
    @Bind(R.id.back_button) ImageView backButton;
    @Bind(R.id.pause_state_close) View pauseStateClose;
    @Bind(R.id.heart) ImageView heart;

    /**
     * The bound melribex. It is null until setMelribex or a state restore binds one, and
     * applyMelribex(null) sets it back to null. onInterceptTouchEvent uses its nullness to block
     * touches.
     */
    private Melribex melribex;
    /**
     * Changed only by setChromeVisible, which does nothing when asked for the value already held
     * here.
     */
    private boolean chromeVisible;
    /**
     * System UI flags read once in initView. They are restored each time the chrome is shown.
     */
    private int defaultSystemUiFlags;
    /**
     * defaultSystemUiFlags plus the low-profile and fullscreen flags. Applied while the chrome is
     * hidden.
     */
    private int chromeHiddenUiFlags;
    /**
     * Read in onVideoEnded. Looping also needs FeedScrollingCoordinator to report its default
     * state.
     */
    private boolean loopPlayback = true;
    /**
     * updateFollowButton sets this to false, and nothing here sets it back. From then on
     * bindMelribex leaves the follow button's visibility alone, and the icon chosen by
     * updateFollowButton remains.
     */
    private boolean followEnabled = true;

    private OnMelribexReflipClickedListener reflipClickedListener;
    private OnMelribexLikeClickedListener likeClickedListener;
    private OnChromeVisibilityChangedListener chromeVisibilityListener;
    private OnBackButtonPressedListener backButtonListener;
    private OnFollowCreatedByUserListener followListener;

    /**
     * Created in initView and given the view and the player control. It is started there and not
     * stopped anywhere in this class.
     */
    private StopPlayerWhenOffScreenHelper stopPlayerHelper;
    /**
     * Reads the activity, the parent RecyclerView and the current melribex through the
     * OverflowHelperView built in initView.
     */
    private MelribexDetailViewOverflowMenuHelper overflowMenuHelper;
    /**
     * Routes taps, double taps and long presses on the video to onVideoTap, onVideoDoubleTap and
     * onVideoLongPress.
     */
    private GesturePlayerControlHelper gesturePlayerHelper;

    /**
     * The spinner shown while a track's audio is prepared. showMusicDownloadDialog cancels the
     * previous one before replacing it.
     */
    private ProgressDialog downloadDialog;

    /**
     * Created with this view. As a MetricsMelribexProvider, the view exposes the bound melribex
     * through getMelribex.
     */
    private ImpressionMetricsHelper<FullScreenMelribexDetailView> impressionMetricsHelper;

    public FullScreenMelribexDetailView(Context context) {
        this(context, null);
    }

    public FullScreenMelribexDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor ends in initView, which throws unless the context is an RxBaseActivity.
     */
    public FullScreenMelribexDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this form may be used
     * only on such devices.
     */
    @TargetApi(21)
    public FullScreenMelribexDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * When playing, this hides the chrome with animation, pauses, and shows both pause overlays.
     * When not playing, it takes the close path and resumes. Both a tap on the overlay and a long
     * press during playback land here.
     */
    @OnClick(R.id.pause_state_control)
    protected void onPauseStateControl() {
        final MediaController.MediaPlayerControl mp = video.player.playerControl;
        if (mp.isPlaying()) {
            setChromeVisible(false, true);
            video.player.playerControl.pause();
            pausedStateControl.setVisibility(View.VISIBLE);
            pauseStateClose.setVisibility(View.VISIBLE);
        } else if (!mp.isPlaying()) {
            onPauseStateClose();
        }
    }

    /**
     * Shows the chrome without animation, then resumes. At or past the end, for example position
     * 5000 of duration 5000, it seeks to 0 first, so start replays from the beginning instead of
     * stopping at once.
     */
    @OnClick(R.id.pause_state_close)
    protected void onPauseStateClose() {
        setChromeVisible(true, false);
        final MediaController.MediaPlayerControl mp = video.player.playerControl;
        if (mp.getCurrentPosition() >= mp.getDuration()) {
            video.player.playerControl.seekTo(0);
        }
        video.player.playerControl.start();
        pausedStateControl.setVisibility(View.GONE);
        pauseStateClose.setVisibility(View.GONE);
    }

    /**
     * The heart animation plays only for an unliked melribex, and the liked flag is read before
     * the listener runs. Without a listener nothing happens, not even the animation.
     */
    protected void notifyLikeClicked() {
        if (likeClickedListener != null) {
            if (!melribex.isLiked()) {
                heart.setVisibility(View.VISIBLE);
                AnimUtils.fadeOut(heart, getContext(), R.anim.fg_heart_liked_animation);
            }
            likeClickedListener.onMelribexLikeClicked(this);
        }
    }

    /**
     * Opens the likers list for the bound id and does not like anything. Touches reach this only
     * after a melribex is bound, because onInterceptTouchEvent blocks them until then.
     */
    @OnClick(R.id.like_count)
    protected void onLikeCountClicked() {
        AbstractUserListActivity.start(getContext(), MelribexLikesActivity.class, melribex.getId());
    }

    /**
     * Opens the list of reflips for the bound id, in the same way the like count opens the likers
     * list.
     */
    @OnClick(R.id.reflip_count)
    protected void onReflipCountClicked() {
        MelribexReflipsActivity.start(getContext(), melribex.getId());
    }

    /**
     * An already reflipped melribex goes straight to the listener. Otherwise a bottom sheet
     * offers reflipping or sending it as a private message.
     */
    protected void requestReflip() {
        if (melribex.isReflipped()) {
            if (reflipClickedListener != null) {
                reflipClickedListener.onMelribexReflipClicked(this);
            }
        } else {
            // Both items are tinted with the theme's normal control color. Each lambda receives
            // the tapped item view, which its handler ignores.
            final BottomSheetDialogs.Builder bsdb = new BottomSheetDialogs.Builder(getContext());
            bsdb.addItem(R.string.fg_string_reflip,
                    Graphics.getTintedDrawable(R.drawable.fg_icon_reflip_default, Styles.getControlNormalColor(getContext())),
                    v -> onReflipMenuClicked(v));
            bsdb.addItem(R.string.fg_string_send_as_private_message,
                    Graphics.getTintedDrawable(R.drawable.fg_icon_tab_notification, Styles.getControlNormalColor(getContext())),
                    v -> sendReflipAsMessage(v));
            bsdb.create().show();
        }
    }

    /**
     * The bottom sheet's reflip item. It makes the same listener call as the already-reflipped
     * path and does nothing without a listener.
     */
    final void onReflipMenuClicked(View view) {
        if (reflipClickedListener != null) {
            reflipClickedListener.onMelribexReflipClicked(this);
        }
    }

    /**
     * Unlike reflipping, this goes straight to the direct-message share activity with the melribex
     * id and never calls reflipClickedListener.
     */
    final void sendReflipAsMessage(View view) {
        Activities.startActivity(getContext(), DirectMessageShareMelribexToRoomActivity.createIntent(getContext(), melribex.getId(), null, "Reflip"));
    }

    /**
     * Shares with source label "Share" and no dismiss listener. The text view below does the same.
     */
    @OnClick(R.id.share_icon)
    protected void onShareIconClicked() {
        share("Share", Optional.empty());
    }

    @OnClick(R.id.share)
    protected void onShareTextClicked() {
        share("Share", Optional.empty());
    }

    /**
     * Takes the melribex's outlink URL, adds a scheme if needed, parses it and opens it with
     * ACTION_VIEW. An absent URL shows the generic error toast. Any throw while starting the
     * activity is caught and shows the same toast.
     */
    @OnClick(R.id.outlink)
    protected void onOutLinkClicked() {
        final Optional<Uri> url = Flipagrams.getOutlinkUrl(melribex)
                .map(FullScreenMelribexDetailView::addHttpScheme)
                .map(Uri::parse);
        if (!url.isPresent()) {
            Toasts.forResource(R.string.fg_string_error_unexpected).show();
        } else {
            try {
                final Intent viewUrl = new Intent(Intent.ACTION_VIEW).setData(url.get());
                Activities.startActivity(getContext(), viewUrl);
            } catch (Throwable ignored) {
                Toasts.forResource(R.string.fg_string_error_unexpected).show();
            }
        }
    }

    private static String addHttpScheme(final String url) {
        final String lc = url.toLowerCase();
        return (lc.startsWith("http")) ? url : "http://" + url;
    }

    /**
     * Does nothing when there is no music. Otherwise it sends one attribution event with artist,
     * track and buy links, one tapped event, and one impression event per buy link, so three store
     * links give five events in all. It then opens the music dialog, whose track choice starts
     * loadAudioForTrack.
     */
    @OnClick({ R.id.music_attribution_icon, R.id.music_attribution })
    protected void onMusicIconClicked() {
        if (melribex.getMusic() != null) {
            new MusicAttributionEvent()
                    .setArtistAndTrack(melribex.getMusic().getArtistName(), melribex.getMusic().getTrackTitle())
                    .setBuyLinks(melribex.getMusic().getBuyLinks()).send();
            new MusicAttributionTappedEvent().setMelribex(melribex).send();
            for (final MusicLink link : melribex.getMusic().getBuyLinks()) {
                new MusicAttributionImpressionsEvent().setMelribex(melribex)
                        .setStoreName(link.getStoreName()).send();
            }
            MusicDetailDialog.show(getContext(),
                    melribex,
                    track -> loadAudioForTrack(track));
        }
    }

    /**
     * Passes the tap to the host's listener only. The button's image and visibility are changed by
     * updateFollowButton and bindMelribex, not here.
     */
    @OnClick(R.id.follow)
    protected void onFollowCreatedByUser() {
        if (followListener != null) {
            followListener.onFollowCreatedByUser(this);
        }
    }

    @OnClick(R.id.melribex_info_top)
    protected void onAttributionClick() {

    }

    /**
     * A null creator opens nothing. Your own melribex opens your own profile screen rather than
     * the public one.
     */
    @OnClick({ R.id.user_avatar, R.id.user_flip_info })
    protected void onAvatarClicked() {
        final User user = melribex.getCreatedBy();
        if (user != null) {
            if (Flipagrams.isCreatedByCurrentUser(melribex)) {
                MyProfileActivity.start(getContext());
            } else {
                ProfileActivity.start(getContext(), user);
            }
        }
    }

    /**
     * Unlike most handlers here, this one tolerates a null melribex. If you have blocked the
     * creator, it shows a toast instead of the comments screen. A null creator falls through to
     * opening comments.
     */
    @OnClick({ R.id.comment_count, R.id.comment_count_icon })
    protected void onCommentClicked() {
        if (melribex != null) {
            final User user = melribex.getCreatedBy();
            if (user != null && user.getRelationshipStatus().isBlockedByYou()) {
                Toasts.forResource(R.string.fg_string_cant_comment_blocked).show();
            } else {
                MelribexCommentsActivity.start(getContext(), melribex.getId());
            }
        }
    }

    /**
     * initView always sets overflowMenuHelper, so there is no null check. The menu reads whichever
     * melribex is bound when it opens.
     */
    @OnClick(R.id.circular_burger)
    protected void onBurgerClicked() {
        overflowMenuHelper.show();
    }

    /**
     * With no listener set, the back button has no effect here.
     */
    @OnClick(R.id.back_button)
    protected void onBackButtonPressed() {
        if (backButtonListener != null) {
            backButtonListener.onBackButtonPressed();
        }
    }

    /**
     * Builds a new share helper for the bound melribex on every call, with shareSource passed
     * through.
     */
    public void share(String shareSource, Optional<DialogInterface.OnDismissListener> onDismissListener) {
        // The cast needs the context to be an RxBaseActivity, which initView enforces.
        final MelribexShareHelper fsh = new MelribexShareHelper((RxBaseActivity) getContext(), shareSource);
        fsh.setMelribex(melribex);
        fsh.showShareDialog(onDismissListener, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while no melribex is bound keeps every touch away from the child views.
        // Their click and gesture handlers read melribex without a null check. Once one is bound,
        // children receive events as usual.
        final boolean intercept = (melribex == null);
        Log.d("FG/FullScreenMelribexDetailView", "Intercepting touch event because melribex is null");
        return intercept;
    }

    private void initView(final Context context) {
        // Fails early, because this class casts the context to RxBaseActivity for the overflow
        // helper, sharing, and the lifecycle binding of the Rx click streams.
        if (!(context instanceof RxBaseActivity)) {
            throw new IllegalStateException("This class requires an RxBaseActivity as Context");
        }
        // Inflates into this FrameLayout, so ButterKnife.bind then finds every id among its
        // children.
        View.inflate(context, R.layout.view_melribex_detail_full_screen, this);
        ButterKnife.bind(this);
        // Captured before anything else changes the flags. setChromeVisible switches between this
        // value and the hidden variant built from it.
        defaultSystemUiFlags = getSystemUiVisibility();
        chromeHiddenUiFlags = defaultSystemUiFlags | SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_FULLSCREEN;
        coverImage.detach();
        final Drawable uploadProgressDrawable = workingIndicator.getIndeterminateDrawable();
        Graphics.tintDrawable(uploadProgressDrawable, Color.WHITE);
        workingIndicator.setIndeterminateDrawable(uploadProgressDrawable);
        // Created and started before any melribex is bound. getMelribex returns empty until
        // setMelribex runs.
        impressionMetricsHelper = ImpressionMetricsHelper.create(this);
        impressionMetricsHelper.start();
        // Each getter reads the context, parent and melribex when it is called, not when it is
        // created. The menu therefore sees whatever melribex is bound when it opens.
        overflowMenuHelper = new MelribexDetailViewOverflowMenuHelper(new OverflowHelperView() {
            @Override
            public RxBaseActivity getActivity() {
                return (RxBaseActivity) getContext();
            }

            // The pager page this view sits in, when it is in one.
            @Override
            public RecyclerView getRecyclerView() {
                return getParent() instanceof RecyclerView ? (RecyclerView) getParent() : null;
            }

            @Override
            public Melribex getMelribex() {
                return melribex;
            }
        });
        // Both helpers use the same playerControl that the pause handlers and onVideoEnded drive.
        stopPlayerHelper = new StopPlayerWhenOffScreenHelper(this, video.player.playerControl);
        stopPlayerHelper.start();
        gesturePlayerHelper = new GesturePlayerControlHelper(video, video.player.playerControl, true);
        gesturePlayerHelper.attach();
        gesturePlayerHelper.setOnVideoTapListener(() -> onVideoTap(video));
        gesturePlayerHelper.setOnVideoDoubleTapListener(() -> onVideoDoubleTap(video));
        gesturePlayerHelper.setOnVideoLongPressListener(() -> onVideoLongPress(video));

        // Caption links are white. The item listener only defers to RichTextViewClickedListener's
        // own handling, and a plain click on the caption opens comments.
        caption.setLinkColor(Color.WHITE);
        caption.setOnRichTextItemClickedListener(new RichTextViewClickedListener(getContext()) {
            @Override
            public void onItemClicked(RichTextItem i) {
                super.onItemClicked(i);
            }
        });
        caption.setOnClickListener(this::onCommentIconClicked);
        // The featured description starts hidden. Tapping it hides it, and tapping the badge
        // toggles it.
        featuredDescription.setVisibility(View.GONE);
        featuredDescription.setOnClickListener(this::hideFeaturedDescription);
        featureBadge.setOnClickListener(this::toggleFeaturedDescription);
        bufferProgress.setMax(100); // 100%
        // The metrics listener passes updated melribex objects to onMelribexUpdated, which
        // refreshes counts only for the same id. The second listener fades the working indicator
        // in while buffering and out once playback is ready or playing. It shows the cover when
        // playback stops and fades it out on the first rendered frame.
        video.addVideoListener(new VideoAssetView.VideoListener[]{
                new MetricsVideoPlayerListener(getContext(), o -> onMelribexUpdated(o), video),
                new AbstractVideoListener() {
                    @Override
                    public void onBuffering(VideoAssetView v) {
                        AnimUtils.fadeIn(workingIndicator,
                                getContext(),
                                R.anim.fg_fade_in_fast);
                    }

                    @Override
                    public void onPlaybackReady(VideoAssetView v) {
                        AnimUtils.fadeOut(workingIndicator,
                                getContext(),
                                R.anim.fg_fade_out_fast);
                    }

                    public void onBufferingStarted(VideoAssetView v) {
                        AnimUtils.fadeIn(workingIndicator,
                                getContext(),
                                R.anim.fg_fade_in_fast);
                    }

                    @Override
                    public void onPlaying(VideoAssetView v) {
                        AnimUtils.fadeOut(workingIndicator,
                                getContext(),
                                R.anim.fg_fade_out_fast);
                    }

                    @Override
                    public void onStopped(VideoAssetView v) {
                        coverImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSurfaceDestroyed(VideoAssetView v) {
                        // When the player is released with no video, the bound melribex's video
                        // is set again so later playback has a source.
                        if (!video.isPlayerReady()) {
                            if (melribex != null) {
                                video.setVideoFromMelribex(melribex);
                            }
                        }
                    }

                    @Override
                    public void onFirstFrameRendered(VideoAssetView v) {
                        AnimUtils.fadeOut(coverImage,
                                getContext(),
                                R.anim.fg_fade_out_medium);
                    }

                    // Each bar is updated only when its value differs, so a tick touches only the
                    // bars that moved. Duration 15000 and position 3200 set the play bar to 3200
                    // of 15000. A buffer percentage of 60 shows the buffer bar at 60 of 100; at
                    // 100 the bar is hidden.
                    @Override
                    public void onProgress(VideoAssetView v, long currentPosition, long duration) {
                        if (playProgress.getMax() != (int) duration) {
                            playProgress.setMax((int) duration);
                        }
                        if (playProgress.getProgress() != (int) currentPosition) {
                            playProgress.setProgress((int) currentPosition);
                        }
                        final int bufPercent = video.player.playerControl.getBufferPercentage();
                        if (bufPercent < 100) {
                            if (bufferProgress.getProgress() != bufPercent) {
                                bufferProgress.setProgress(bufPercent);
                            }
                            if (bufferProgress.getVisibility() != View.VISIBLE) {
                                bufferProgress.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (bufferProgress.getVisibility() != View.GONE) {
                                bufferProgress.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onPlaybackPaused(VideoAssetView v) {

                    }

                    // Restarting takes three steps: pause, seek to 0, start. If looping is off or
                    // the coordinator is not in its default state, playback stays at the end, and
                    // a later onPauseStateClose seeks back to 0 when it resumes.
                    @Override
                    public void onVideoEnded(VideoAssetView v) {
                        if (loopPlayback) {
                            if (FeedScrollingCoordinator.getInstance().isDefault()) {
                                video.player.playerControl.pause();
                                video.player.playerControl.seekTo(0);
                                video.player.playerControl.start();
                            }
                        }
                    }
                }});
        // The like and reflip icons use RxView clicks with throttleFirst instead of @OnClick. The
        // first tap passes and any others within the next 500 ms are dropped: taps at 0, 200 and
        // 600 ms deliver at 0 and 600. The subscriptions end when the activity is destroyed.
        RxView.clicks(findViewById(R.id.like_count_icon))
                .compose(((RxBaseActivity) getContext()).<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLikeSignal);
        RxView.clicks(findViewById(R.id.reflip_count_icon))
                .compose(((RxBaseActivity) getContext()).<Void>bindUntilEvent(ActivityEvent.DESTROY))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReflipSignal);

    }

    /**
     * An open featured description is closed first. Otherwise the chrome toggles with animation
     * during playback. When paused, only pausedStateControl toggles, and pauseStateClose stays as
     * it was.
     */
    final void onVideoTap(final View v) {
        if (featuredDescription.getVisibility() != View.GONE) {
            setFeaturedDescriptionVisible(false);
        } else if (video.player.playerControl.isPlaying()) {
            setChromeVisible(!isChromeVisible(), true);
        } else {
            if (pausedStateControl.getVisibility() == View.VISIBLE) {
                pausedStateControl.setVisibility(View.GONE);
            } else {
                pausedStateControl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only likes, never unlikes. A double tap on a liked melribex, or on paused video, does
     * nothing. It always returns true, so the gesture counts as handled.
     */
    final boolean onVideoDoubleTap(final View v) {
        if (video.player.playerControl.isPlaying()) {
            if (!melribex.isLiked()) {
                notifyLikeClicked();
            }
        }
        return true;
    }

    /**
     * Pauses only during playback, going through onPauseStateControl so the chrome hides and the
     * overlays appear. A long press on paused video does nothing.
     */
    private void onVideoLongPress(final View v) {
        if (video.player.playerControl.isPlaying()) {
            onPauseStateControl();
        }
    }

    /**
     * Adapts the caption's click listener signature. The view argument is not used.
     */
    private void onCommentIconClicked(final View view) {
        onCommentClicked();
    }

    private void hideFeaturedDescription(final View view) {
        setFeaturedDescriptionVisible(false);
    }

    /**
     * The featured-tap event is sent only when opening the description, and only with a bound
     * melribex.
     */
    private void toggleFeaturedDescription(final View view) {
        if (featuredDescription.getVisibility() == View.GONE) {
            Optional.ofNullable(melribex)
                    .map(Melribex::getId)
                    .ifPresent(FullScreenMelribexDetailView::trackFeaturedTapped);
            setFeaturedDescriptionVisible(true);
        } else {
            setFeaturedDescriptionVisible(false);
        }
    }

    /**
     * Static so it can be passed as a method reference in toggleFeaturedDescription.
     */
    private static void trackFeaturedTapped(final String melribexId) {
        new FeaturedTappedEvent().setMelribexId(melribexId).send();
    }

    /**
     * Adapts the Rx click stream to notifyLikeClicked. The Void item carries nothing.
     */
    private void onLikeSignal(final Void v) {
        notifyLikeClicked();
    }

    /**
     * Adapts the throttled reflip clicks to requestReflip.
     */
    private void onReflipSignal(final Void v) {
        requestReflip();
    }

    /**
     * Stores the parent's state and the melribex under separate keys. The melribex may be null,
     * which Bundle.putParcelable accepts.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putParcelable("parentState",
                super.onSaveInstanceState());
        state.putParcelable("melribex", melribex);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Assumes the state came from onSaveInstanceState; the cast fails on any other Parcelable.
        // A saved null melribex reaches applyMelribex(null), which clears the video.
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("parentState"));
        // Restoring goes through setMelribex, which rebinds the views and loads the video.
        setMelribex((Melribex) bundle.getParcelable("melribex"));
    }

    /**
     * Empty when no melribex is bound. Unlike getCurrentMelribex, this never returns null.
     */
    @Override
    public Optional<Melribex> getMelribex() {
        return Optional.ofNullable(melribex);
    }

    /**
     * Puts the follow button under manual control. followEnabled becomes false, so later binds
     * stop changing its visibility. The icon shows whether you follow the given user, but its
     * visibility is not changed here.
     */
    public void updateFollowButton(final User user) {
        this.followEnabled = false;
        follow.setImageResource(Users.isFollowedByYou(user) ? R.drawable.fg_icon_following : R.drawable.fg_icon_follow);
    }

    /**
     * Ignores null on either side and updates for a different id. Counts are then re-read from the
     * bound melribex.
     */
    public void onMelribexUpdated(final Melribex updatedMelribex) {
        if (melribex != null
                && updatedMelribex != null
                && melribex.getId().equals(updatedMelribex.getId())) {
            refreshCounts();
        }
    }

    /**
     * Binds a melribex and returns true only when the bound id changes, including a change to or
     * from null. The same id rebinds text and counts in place and keeps the cover, progress and
     * playback. Its video is reloaded only if the player holds none.
     */
    public boolean setMelribex(final Melribex melribex) {
        final boolean didUpdateMelribexId;
        if (this.melribex != null && melribex != null) {
            if (this.melribex.getId().equals(melribex.getId())) {
                bindMelribex(melribex);
                if (!video.isPlayerReady()) {
                    video.setVideoFromMelribex(melribex);
                }
                didUpdateMelribexId = false;
            } else {
                // Different ids take applyMelribex's reset branch, and so does the call below
                // whenever either side is null.
                didUpdateMelribexId = applyMelribex(melribex);
            }
        } else {
            didUpdateMelribexId = applyMelribex(melribex);
        }
        return didUpdateMelribexId;
    }

    /**
     * Resets the view for a different melribex. The cover shows again until the first frame
     * renders, the like heart is hidden and both bars restart at 0 of 100. Null clears the video
     * and the reference but leaves the bound views as they were.
     */
    private boolean applyMelribex(final Melribex melribex) {
        final boolean didUpdateMelribexId;
        if (melribex == null) {
            video.setVideoFromMelribex(null);
            this.melribex = null;
            didUpdateMelribexId = true;
        } else if (this.melribex != null && this.melribex.getId().equals(melribex.getId())) {
            if (!video.isPlayerReady()) {
                video.setVideoFromMelribex(melribex);
            }
            didUpdateMelribexId = false;
        } else {
            // bindMelribex runs first so the new melribex is stored and the poster set before the
            // cover is shown and the video loaded.
            bindMelribex(melribex);
            coverImage.setVisibility(View.VISIBLE);
            heart.setVisibility(View.GONE);
            video.setVideoFromMelribex(melribex);
            playProgress.setMax(100);
            playProgress.setProgress(0);
            bufferProgress.setMax(100);
            bufferProgress.setProgress(0);
            didUpdateMelribexId = true;
        }
        return didUpdateMelribexId;
    }

    /**
     * Throws on null. It must set this.melribex before refreshCounts runs, since that reads the
     * field. Caption, feature badge and music attribution are each reset for the absent case, so a
     * reused view drops the previous melribex's values there.
     */
    private void bindMelribex(final Melribex melribex) {
        this.melribex = Objects.requireNonNull(melribex, "melribex can't be null");
        final User createdBy = melribex.getCreatedBy();
        final boolean hasOutlink = Flipagrams.hasCaption(melribex);
        final boolean hasMusic = Flipagrams.hasMusic(melribex);
        final boolean isFeatured = Flipagrams.isFeatured(melribex);
        // A null creator counts as unverified and is shown under the unknown-name string, with no
        // verified badge.
        final boolean isCreatedByVerified = Optional.ofNullable(createdBy)
                .map(User::getVerified)
                .orElse(false);
        final String createdByName = Optional.ofNullable(createdBy)
                .map(Users::getDisplayName)
                .orElseGet(this::getUnknownString);
        setChromeVisible(chromeVisible, false);
        // Each bind hides the pause overlay, even if playback is still paused. pauseStateClose is
        // not touched.
        pausedStateControl.setVisibility(View.GONE);
        userAvatar.setUser(createdBy);
        userName.setText(createdByName);
        userVerifyBadge.setVisibility(isCreatedByVerified ? View.VISIBLE : View.GONE);
        coverImage.setPosterFromMelribex(melribex, true);
        coverImage.detach();
        // Verified creators may have one link embedded in the caption; others get none. outlink
        // shows only when an outlink URL exists, and only in this branch.
        if (hasOutlink) {
            caption.setMaxLinksToEmbed(isCreatedByVerified ? 1 : 0);
            caption.setRichText(melribex.getCaption());
            caption.setVisibility(View.VISIBLE);
            ViewUtil.setVisible(outlink, Flipagrams.getOutlinkUrl(melribex).isPresent());
        } else {
            caption.setVisibility(View.GONE);
            caption.setText("");
            ViewUtil.setVisible(outlink, false);
        }
        // The badge label falls back to "FEATURED" when the feature or its label is absent. The
        // description is hidden only in the non-featured case; for a featured melribex its
        // visibility is kept.
        if (isFeatured) {
            featureBadge.setVisibility(View.VISIBLE);
            featureBadge.setText(Optional.ofNullable(melribex).map(Melribex::getFeature)
                .map(MelribexFeature::getLabel)
                .orElse("FEATURED"));
        } else {
            featuredDescription.setVisibility(View.GONE);
            featureBadge.setVisibility(View.GONE);
        }
        // Both music views are hidden first, so a melribex without music does not keep the
        // previous one's attribution. Only the holder is shown again; the icon stays hidden.
        musicAttributionIcon.setVisibility(View.GONE);
        musicAttributionHolder.setVisibility(View.GONE);
        if (hasMusic) {
            musicAttributionHolder.setVisibility(View.VISIBLE);
            // The track title and artist name fill the HTML string resource in that order, and the
            // result is parsed by Html.fromHtml.
            final String musicString = getResources().getString(R.string.fg_string_music_details,
                    melribex.getMusic().getTrackTitle(),
                    melribex.getMusic().getArtistName());
            musicDetails.setText(Html.fromHtml(musicString));
        }
        // Shown only for a creator you don't follow who is not the current user. The check is
        // skipped entirely after updateFollowButton.
        if (followEnabled) {
            ViewUtil.setVisible(follow, !Users.isFollowedByYou(createdBy) && Users.isNotCurrentUser(createdBy));
        }
        refreshCounts();
    }

    final String getUnknownString() {
        return getResources().getString(R.string.fg_string_unknown);
    }

    /**
     * Read each time a video ends, so a change takes effect at the next end.
     */
    public void setLoopPlayback(final boolean loopPlayback) {
        this.loopPlayback = loopPlayback;
    }

    /**
     * Returns the raw, nullable field, unlike getMelribex.
     */
    public Melribex getCurrentMelribex() {
        return melribex;
    }

    /**
     * Does nothing when already in the requested state, so repeated calls neither re-animate nor
     * notify. Animated hiding moves the bottom pieces down and the top pieces up, and showing
     * reverses this. Hidden chrome uses the fullscreen flags and keeps the screen on; shown chrome
     * restores the default flags and lets the screen sleep.
     */
    public void setChromeVisible(final boolean visible, final boolean animate) {
        if (this.isChromeVisible() != visible) {
            if (!animate) {
                ViewUtil.setVisible(melribexInfo, visible);
                ViewUtil.setVisible(melribexInfoTop, visible);
                ViewUtil.setVisible(bottomGradient, visible);
                ViewUtil.setVisible(topGradient, visible);
            } else {
                if (!visible) {
                    AnimUtils.fadeOut(bottomGradient,
                            getContext(),
                            R.anim.fg_fade_out_to_bottom_short);
                    AnimUtils.fadeOut(topGradient,
                            getContext(),
                            R.anim.fg_fade_out_to_top_short);
                    AnimUtils.fadeOut(melribexInfo,
                            getContext(),
                            R.anim.fg_fade_out_to_bottom_short);
                    AnimUtils.fadeOut(melribexInfoTop,
                            getContext(),
                            R.anim.fg_fade_out_to_top_short);
                } else {
                    AnimUtils.fadeIn(bottomGradient,
                            getContext(),
                            R.anim.fg_fade_in_from_bottom_short);
                    AnimUtils.fadeIn(topGradient,
                            getContext(),
                            R.anim.fg_fade_in_from_top_short);
                    AnimUtils.fadeIn(melribexInfo,
                            getContext(),
                            R.anim.fg_fade_in_from_bottom_short);
                    AnimUtils.fadeIn(melribexInfoTop,
                            getContext(),
                            R.anim.fg_fade_in_from_top_short);
                }
            }
            chromeVisible = visible;
            setSystemUiVisibility(chromeVisible ? defaultSystemUiFlags : chromeHiddenUiFlags);
            setKeepScreenOn(!chromeVisible);
            if (chromeVisibilityListener != null) {
                chromeVisibilityListener.onChromeVisibilityChanged(this);
            }
        }
    }

    public boolean isChromeVisible() {
        return chromeVisible;
    }

    /**
     * Changes only the bottom margin. melribexInfo's layout params must be MarginLayoutParams.
     */
    public void setBottomMargin(final int margin) {
        final MarginLayoutParams lp = (MarginLayoutParams) melribexInfo.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, margin);
        melribexInfo.setLayoutParams(lp);
    }

    /**
     * Leaving the window cancels any audio-preparation dialog, so it does not stay on screen after
     * the view is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelMusicDownload();
    }

    /**
     * fetchAudioInfo runs on the subscribing thread, because no subscribeOn is given. The dialog
     * opens on the main thread, preparation runs on io, and creation launches back on main. A
     * throw at any step goes to reportError, which closes the dialog and logs the exception.
     */
    private void loadAudioForTrack(final Track track) {
        Observable.fromCallable((Callable<AudioInfo>) () -> fetchAudioInfo(track))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onAudioPrepareStart)
                .observeOn(Schedulers.io())
                .doOnNext(FullScreenMelribexDetailView::prepareAudio)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startCreationFlow, this::reportError);
    }

    /**
     * Static wrapper so the Callable may throw whatever Tracks.toAudioInfo throws.
     */
    private static AudioInfo fetchAudioInfo(final Track track) throws Exception {
        return Tracks.toAudioInfo(track);
    }

    private void onAudioPrepareStart(final AudioInfo info) {
        showMusicDownloadDialog();
    }

    /**
     * Runs on the io scheduler. doOnNext passes info on unchanged, so any result of prepare is not
     * used here.
     */
    private static void prepareAudio(final AudioInfo info) {
        PrepareAudioTask.prepare(info, info.originalUri);
    }

    /**
     * The dialog is closed before launching. The cast on null selects the CreationFlowHelper
     * constructor that takes an ActivityLifecycleProvider.
     */
    private void startCreationFlow(final AudioInfo info) {
        cancelMusicDownload();
        final CreationFlowHelper helper = new CreationFlowHelper(getContext(), (ActivityLifecycleProvider) null);
        // The new melribex gets the prepared track as its audio: launchMelribex puts audioInfo on
        // the draft.
        helper.audioInfo = info;
        helper.setEntryPoint(MelribexStartedEvent.EntryPoint.MusicAttribution)
                .setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.MusicAttribution)
                        .withTrackAndArtist(info.artistName, info.title))
                .launch();
    }

    /**
     * Acts only on a real change, so matching calls start no animation. INVISIBLE counts as shown
     * here, because only GONE counts as hidden.
     */
    private void setFeaturedDescriptionVisible(final boolean visible) {
        if (visible && featuredDescription.getVisibility() == View.GONE) {
            AnimUtils.fadeIn(featuredDescription, getContext(), R.anim.fade_in);
        } else if (!visible && featuredDescription.getVisibility() != View.GONE) {
            AnimUtils.fadeOut(featuredDescription, getContext(), R.anim.fade_out);
        }
    }

    private void cancelMusicDownload() {
        if (downloadDialog != null) {
            downloadDialog.cancel();
        }
    }

    /**
     * Any earlier dialog is cancelled before a new one is made, so this view shows at most one.
     */
    private void showMusicDownloadDialog() {
        cancelMusicDownload();
        downloadDialog = new ProgressDialog(getContext());
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setIndeterminate(true);
        downloadDialog.setTitle(R.string.fg_string_download_music_message);
        downloadDialog.show();
    }

    /**
     * Closes the dialog that onAudioPrepareStart may have opened, then logs the error. The user
     * sees no message.
     */
    private void reportError(final Throwable e) {
        cancelMusicDownload();
        MetricsClient.logException(e);
    }

    public void setBackButtonVisibility(final boolean visible) {
        backButton.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    public void setOnChromeVisibilityChangedListener(OnChromeVisibilityChangedListener chromeVisibilityListener) {
        this.chromeVisibilityListener = chromeVisibilityListener;
    }

    public void setOnMelribexReflipClickedListener(OnMelribexReflipClickedListener reflipClickedListener) {
        this.reflipClickedListener = reflipClickedListener;
    }

    public void setOnMelribexLikeClickedListener(OnMelribexLikeClickedListener likeClickedListener) {
        this.likeClickedListener = likeClickedListener;
    }

    public void setBackButtonPressedListener(final OnBackButtonPressedListener backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    public void setOnFollowCreatedByUserListener(final OnFollowCreatedByUserListener followListener) {
        this.followListener = followListener;
    }

    /**
     * initView always creates overflowMenuHelper, so these setters forward the listener to the
     * menu in practice. Each one replaces the menu's previous listener of that kind.
     */
    public void setOnEditMelribexCaptionListener(final MelribexDetailViewOverflowMenuHelper.OnEditMelribexCaptionListener listener) {
        if (overflowMenuHelper != null) {
            overflowMenuHelper.setOnEditMelribexCaptionListener(listener);
        }
    }

    public void setOnHideShowMelribexListener(final MelribexDetailViewOverflowMenuHelper.OnHideShowMelribexListener listener) {
        if (overflowMenuHelper != null) {
            overflowMenuHelper.setOnHideShowMelribexListener(listener);
        }
    }

    public void setOnDeleteMelribexListener(final MelribexDetailViewOverflowMenuHelper.OnDeleteMelribexListener listener) {
        if (overflowMenuHelper != null) {
            overflowMenuHelper.setOnDeleteMelribexListener(listener);
        }
    }

    public void setOnReportMelribexListener(final MelribexDetailViewOverflowMenuHelper.OnReportMelribexListener listener) {
        if (overflowMenuHelper != null) {
            overflowMenuHelper.setOnReportMelribexListener(listener);
        }
    }

    /**
     * Requires a bound melribex. A hidden one loses all counts and attributions. Its creator
     * still sees the hidden label, lock and share controls, while everyone else also loses the
     * overflow menu.
     */
    private void refreshCounts() {
        if (Flipagrams.isNonPublic(melribex)) {
            viewCountIcon.setVisibility(GONE);
            viewCountView.setVisibility(GONE);
            commentCountIcon.setVisibility(GONE);
            commentCountView.setVisibility(GONE);
            reflip.setVisibility(GONE);
            reflipCountView.setVisibility(GONE);
            likeIcon.setVisibility(GONE);
            likeCountView.setVisibility(GONE);
            artistAttributionLayout.setVisibility(GONE);
            reflipAttributionLayout.setVisibility(GONE);
            if (Flipagrams.isCreatedByCurrentUser(melribex)) {
                hiddenText.setVisibility(VISIBLE);
                hiddenLockIcon.setVisibility(VISIBLE);
                shareIcon.setVisibility(VISIBLE);
                shareTextView.setVisibility(VISIBLE);
            } else {
                moreIcon.setVisibility(GONE);
                hiddenText.setVisibility(GONE);
                hiddenLockIcon.setVisibility(GONE);
            }
        } else {
            // Counts are read as longs and formatted with Strings.formatNumber. A non-public
            // melribex never reaches this branch.
            final MelribexCounts counts = melribex.getCounts();
            final long commentCount = counts.getComments();
            final long reflipCount = counts.getReflips();
            final long likeCount = counts.getLikes();
            final long viewCount = counts.getPlays();
            final boolean isReflip = Flipagrams.isReflip(melribex);
            final boolean isReflipVerified = Flipagrams.isReflipVerified(melribex);
            // Reflip controls are hidden for your own melribex and for any melribex whose creator
            // is private.
            final boolean selfMelribex = (Flipagrams.isCreatedByCurrentUser(melribex)
                    || Users.isPrivate(melribex.getCreatedBy()));
            final boolean hasArtistName = Flipagrams.hasArtistName(melribex);

            hiddenText.setVisibility(GONE);
            hiddenLockIcon.setVisibility(GONE);
            moreIcon.setVisibility(VISIBLE);
            commentCountIcon.setVisibility(VISIBLE);
            commentCountView.setVisibility(VISIBLE);
            commentCountView.setText(Strings.formatNumber(commentCount));
            reflip.setVisibility(VISIBLE);
            reflipCountView.setText(Strings.formatNumber(reflipCount));
            likeIcon.setVisibility(VISIBLE);
            likeCountView.setVisibility(VISIBLE);
            likeCountView.setText(Strings.formatNumber(likeCount));
            likeIcon.setSelected(melribex.isLiked());
            Graphics.tintImageView(likeIcon, melribex.isLiked() ?
                    getContext().getResources().getColor(R.color.fg_color_melribex_red) :
                    getContext().getResources().getColor(android.R.color.white));

            attribution.setVisibility(isReflip ? VISIBLE : GONE);
            reflipIcon.setVisibility(isReflip ? VISIBLE : GONE);
            reflipVerifyBadge.setVisibility(isReflipVerified ? VISIBLE : GONE);
            // Names whoever made the first entry of getReflips, so a reflip is expected to have at
            // least one entry.
            if (isReflip) {
                attribution.setText(String.format(getResources().getString(R.string.fg_string_reflip_prefix),
                        Users.getDisplayName(melribex.getReflips().get(0).getReflippedBy())));
            }

            reflip.setVisibility(selfMelribex ? GONE : VISIBLE);
            reflipCountView.setVisibility(selfMelribex ? GONE : VISIBLE);
            reflip.setSelected(melribex.isReflipped());
            reflipCountView.setVisibility(selfMelribex ? GONE : VISIBLE);
            Graphics.tintImageView(reflip, melribex.isReflipped() ?
                    getContext().getResources().getColor(R.color.fg_color_melribex_red) :
                    getContext().getResources().getColor(android.R.color.white));

            // The artist row formats the music's artist name with the same string resource used
            // for the reflip attribution.
            artistAttributionLayout.setVisibility(hasArtistName ? VISIBLE : GONE);
            if (hasArtistName) {
                artistAttribution.setText(String.format(getResources().getString(R.string.fg_string_reflip_prefix),
                        melribex.getMusic().getArtistName()));
            }

            viewCountIcon.setVisibility(VISIBLE);
            viewCountView.setVisibility(VISIBLE);
            viewCountView.setText(Strings.formatNumber(viewCount));

            // A count of zero is drawn in dark grey and any positive count in white. For example,
            // 0 likes show grey and 1 like shows white.
            likeCountView.setTextColor(getResources().getColor(likeCount > 0 ?
                    android.R.color.white : R.color.fg_color_dark_grey));
            commentCountView.setTextColor(getResources().getColor(commentCount > 0 ?
                    android.R.color.white : R.color.fg_color_dark_grey));
            reflipCountView.setTextColor(getResources().getColor(reflipCount > 0 ?
                    android.R.color.white : R.color.fg_color_dark_grey));
        }
    }
}
