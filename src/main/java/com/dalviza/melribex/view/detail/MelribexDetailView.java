/*
 * Builds a FrameLayout detail screen for one melribex that inflates its layout, looks up its child
 * views and turns their clicks, caption link taps and post-roll events into calls on a single
 * Listener. setMelribex stores the item and reloads the player only when the instance changes. It
 * then gives the post-roll view its id, music flags and user link, and calls updateDetails.
 * updateDetails recomputes the owner, caption, music, counts and button visibility from the
 * melribex state, and hands the reflip row and button to updateActionVisibility. The player's
 * pre/post-roll callbacks, registered in the constructor, set up the post-roll layouts and the
 * frame position text of the pause-state browsing overlay. Until setListener is called, a
 * SimpleListener with empty methods absorbs every event. followButtonEnabled only takes effect on
 * the next setMelribex.
 */
package com.dalviza.melribex.view.detail;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.melribex.RichTextItem;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.model.cloud.ArtistInteractions;
import com.dalviza.melribex.model.cloud.MelribexCounts;
import com.dalviza.melribex.model.cloud.Moment;
import com.dalviza.melribex.model.cloud.Reflip;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.view.RichTextView;
import com.dalviza.melribex.view.RichTextViewClickedListener;
import com.dalviza.melribex.view.animation.AbstractAnimationListener;
import com.dalviza.melribex.widget.MelribexPlayerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one melribex: player, owner, caption, music line, counts and action buttons.
 * Every click is forwarded to a single Listener.
 */
public class MelribexDetailView extends FrameLayout implements View.OnClickListener, PostRollView.OnPostRollViewListener {

    /**
     * Current item, null until setMelribex runs. setMelribex compares it by reference to decide
     * whether the player must be reloaded.
     */
    public Melribex melribex;
    /**
     * Public so callers and the frame-browsing code in onClick can read its frame index, frame
     * count and video view directly.
     */
    public MelribexPlayerView playerView;
    private RichTextView captionView;
    private RichTextView musicInfo;
    private ImageView ownerPicView;
    private TextView ownerNameText;
    /**
     * Filler view that updateDetails shows only for a local melribex with neither music nor a
     * caption.
     */
    private View dummySpacer;

    private TextView timeAgoText;
    private TextView reflipsText;
    private TextView commentsText;
    private TextView likesText;
    private ImageView burgerButton;
    private ImageButton editButton;
    private ImageButton shareButton;
    private ImageButton reflipButton;
    private ImageButton commentButton;
    private TextView playsCountText;
    private LinearLayout viewCountContainer;
    /**
     * Shown only while pulseAnimation runs; the animation listener set in the constructor toggles
     * it between VISIBLE and INVISIBLE.
     */
    private ImageView pulseFadeIcon;
    private View reflipInfoContainer;
    private View artistInteractionContainer;
    private ImageView artistInteractionIcon;
    private TextView artistInteractionTypeText;
    private TextView artistInteractionNameText;
    private ImageView artistVerifiedBadge;
    /**
     * Package-private and read by the Runnable posted from the constructor, which enlarges its
     * touch area through the parent's TouchDelegate.
     */
    TextView fanShareText;
    private View metricsEmptyView;
    private View metricsView;
    private RelativeLayout pauseStateBrowsingLayout;
    private TextView pauseStatePositionText;
    private RelativeLayout userInfoContainer;
    private ImageView reflipVerifiedBadge;
    private TextView reflippedByNameText;
    private ImageButton likeButton;
    private TextView interpunctFirst;
    private TextView interpunctSecond;
    private Button followButton;
    private Button unfollowButton;

    /**
     * Defaults to false, so updateDetails keeps the follow and unfollow buttons hidden until
     * setFollowButtonEnable(true) is followed by a setMelribex call.
     */
    private boolean followButtonEnabled;
    private PostRollView postRollView;
    private Animation pulseAnimation;
    /**
     * Starts as a no-op SimpleListener, so the post-roll forwards at the end of the class, which
     * call it without a null check, do nothing before setListener is called.
     */
    private Listener listener = new SimpleListener();
    /**
     * Groups digits in threes and keeps at most two decimals, using the default locale's symbols;
     * under an English locale 1234567 prints as 1,234,567 and 12.5 prints as 12.5.
     */
    private DecimalFormat numberFormat = new DecimalFormat("###,###,###,###,###.##");

    /**
     * No-op implementation of every Listener callback, built on the player's simple listener so
     * the player callbacks are empty too; a caller can subclass it and override only the events it
     * needs.
     */
    public static class SimpleListener extends MelribexPlayerView.SimpleMelribexPlayerViewListener implements Listener {

        @Override
        public void onUserInfoClick(MelribexDetailView v) {

        }

        @Override
        public void onCommentsClick(MelribexDetailView v) {

        }

        @Override
        public void onCommentClick(MelribexDetailView v) {

        }

        @Override
        public void onReflipsClick(MelribexDetailView v) {

        }

        @Override
        public void onLikeClick(MelribexDetailView v) {

        }

        @Override
        public void onLikesClick(MelribexDetailView v) {

        }

        @Override
        public void onShareClick(MelribexDetailView v) {

        }

        @Override
        public void onReflipClick(MelribexDetailView v) {

        }

        @Override
        public void onReflipInfoClick(MelribexDetailView v) {

        }

        @Override
        public void onBurgerClick(MelribexDetailView v) {

        }

        public void onAuxiliaryClick(MelribexDetailView v) {
            
        }

        @Override
        public void onEditClick(MelribexDetailView v) {

        }

        @Override
        public void onAddMusicClick(MelribexDetailView v) {

        }

        @Override
        public void onMusicInfoClick(MelribexDetailView v) {

        }

        @Override
        public void onUriClicked(MelribexDetailView v, Uri uri) {

        }

        @Override
        public void onPlayStateChanged(MelribexDetailView v, boolean hasMusicOnLastFrame, boolean musicIsMuted) {

        }

        @Override
        public void onReplayRequested(MelribexDetailView v) {

        }

        @Override
        public void onPostRollNextRequested(MelribexDetailView v) {

        }

        @Override
        public void onTapAnywhereToPlay(MelribexDetailView v) {

        }

        @Override
        public void onArtistInteractionClick(MelribexDetailView v) {

        }

        @Override
        public void onFanShareClick(MelribexDetailView v) {

        }

        @Override
        public void onFollowClick(MelribexDetailView v) {

        }

        @Override
        public void onUnfollowClick(MelribexDetailView v) {

        }

        @Override
        public void onPlay() {
            // do nothing
        }

    }

    /**
     * Prompt shown by the constructor when autoplay is not set to always; onPrePostRollShown hides
     * it, and nothing in this class shows it again.
     */
    private LinearLayout preRollNoAutoPlayView;

    /**
     * Extends the player's listener interface because setListener hands the same object to
     * playerView, so one object receives both the detail-screen and the player events.
     */
    public interface Listener extends MelribexPlayerView.MelribexPlayerViewListener {

        void onUserInfoClick(MelribexDetailView v);

        void onCommentsClick(MelribexDetailView v);

        void onCommentClick(MelribexDetailView v);

        void onReflipsClick(MelribexDetailView v);

        void onLikeClick(MelribexDetailView v);

        void onLikesClick(MelribexDetailView v);

        void onShareClick(MelribexDetailView v);

        void onReflipClick(MelribexDetailView v);

        void onReflipInfoClick(MelribexDetailView v);

        void onBurgerClick(MelribexDetailView v);

        void onEditClick(MelribexDetailView v);

        void onAddMusicClick(MelribexDetailView v);

        void onMusicInfoClick(MelribexDetailView v);

        void onUriClicked(MelribexDetailView v, Uri uri);

        /**
         * Reached through onPostRollShown below, which passes on unchanged the two flags that the
         * post-roll reports.
         */
        void onPlayStateChanged(MelribexDetailView v, boolean hasMusicOnLastFrame, boolean musicIsMuted);

        void onReplayRequested(MelribexDetailView v);

        void onPostRollNextRequested(MelribexDetailView v);

        void onTapAnywhereToPlay(MelribexDetailView v);

        void onArtistInteractionClick(MelribexDetailView v);

        void onFanShareClick(MelribexDetailView v);

        void onFollowClick(MelribexDetailView v);

        void onUnfollowClick(MelribexDetailView v);
    }

    /**
     * Chains to the three-argument constructor with no attributes and default style 0.
     */
    public MelribexDetailView(Context context) {
        this(context, null, 0);
    }

    /**
     * Inflation from XML lands here and chains on with default style 0.
     */
    public MelribexDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the whole view in this order: inflate, look up children, enlarge the fan-share touch
     * area, wire the pulse animation, the post-roll and the player callbacks, set the initial
     * no-autoplay prompt, tint the burger icon, then register click handlers.
     */
    public MelribexDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaches the layout's children to this FrameLayout; every findViewById below depends on
        // this running first.
        inflate(context, R.layout.view_melribex_detail, this);

        userInfoContainer = (RelativeLayout) findViewById(R.id.userInfoContainer);
        viewCountContainer = (LinearLayout) findViewById(R.id.view_count_container);
        musicInfo = (RichTextView) findViewById(R.id.music_info);
        burgerButton = (ImageView) findViewById(R.id.burgerButtonImg);
        reflipButton = (ImageButton) findViewById(R.id.reflipButton);
        commentButton = (ImageButton) findViewById(R.id.commentButton);
        commentsText = (TextView) findViewById(R.id.comments);
        interpunctFirst = (TextView) findViewById(R.id.interpunct1);
        interpunctSecond = (TextView) findViewById(R.id.interpunct2);
        reflipsText = (TextView) findViewById(R.id.reflips);
        captionView = (RichTextView) findViewById(R.id.melribexCaption);
        followButton = (Button) findViewById(R.id.followUserButton);
        unfollowButton = (Button) findViewById(R.id.unfollowUserButton);
        likeButton = (ImageButton) findViewById(R.id.likeButton);
        likesText = (TextView) findViewById(R.id.likes);
        ownerNameText = (TextView) findViewById(R.id.ownerName);
        playsCountText = (TextView) findViewById(R.id.count);
        ownerPicView = (ImageView) findViewById(R.id.ownerPic);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        editButton = (ImageButton) findViewById(R.id.editMelribex);
        timeAgoText = (TextView) findViewById(R.id.timeAgo);
        playerView = (MelribexPlayerView) findViewById(R.id.player);
        pulseFadeIcon = (ImageView) findViewById(R.id.pulse_fade_icon);
        reflippedByNameText = (TextView) findViewById(R.id.reflippedByName);
        metricsView = findViewById(R.id.metrics);
        metricsEmptyView = findViewById(R.id.metrics_empty);
        reflipInfoContainer = findViewById(R.id.reflipInfoContainer);
        dummySpacer = findViewById(R.id.dummy_spacer);
        postRollView = (PostRollView) findViewById(R.id.post_roll);
        // Loaded once and reused by every pulseIcon call.
        pulseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fg_pulse_fade);
        reflipVerifiedBadge = (ImageView) findViewById(R.id.reflip_user_verified_badge);
        artistInteractionContainer = findViewById(R.id.artistInteractionContainer);
        artistInteractionIcon = (ImageView) findViewById(R.id.artistIteractionIcon);
        artistInteractionTypeText = (TextView) findViewById(R.id.artistInteractionType);
        artistInteractionNameText = (TextView) findViewById(R.id.artistInteractionName);
        artistVerifiedBadge = (ImageView) findViewById(R.id.artistInteractionVerifiedBadge);
        fanShareText = (TextView) findViewById(R.id.fan_share);
        // Final so the posted Runnable can set the delegate on the parent that holds the text.
        final View fanShareTextParent = (View)fanShareText.getParent();
        // Enlarge the touch area of the fan share text
        fanShareTextParent.post(new Runnable() {
            @Override
            public void run() {
                // getHitRect gives the text's bounds in the parent's coordinates, and the 10
                // values are raw pixels rather than dp; a 100 by 40 pixel hit rect grows to 120 by
                // 60.
                Rect rect = new Rect();
                fanShareText.getHitRect(rect);
                rect.top -= 10;
                rect.bottom += 10;
                rect.left -= 10;
                rect.right += 10;
                // A view holds one TouchDelegate, so this replaces any delegate the parent already
                // had.
                fanShareTextParent.setTouchDelegate(new TouchDelegate(rect, fanShareText));
            }
        });
        preRollNoAutoPlayView = (LinearLayout) findViewById(R.id.pre_roll_no_auto_play);

        pauseStateBrowsingLayout = (RelativeLayout) findViewById(R.id.pause_roll_pause_state_browsing);
        // The previous and next frame arrows of the pause-state overlay go through onClick, which
        // steps the player one frame in either direction.
        View prevButton = findViewById(R.id.pause_state_browsing_left);
        prevButton.setOnClickListener(this);
        View nextButton = findViewById(R.id.pause_state_browsing_right);
        nextButton.setOnClickListener(this);
        pauseStatePositionText = (TextView) findViewById(R.id.pause_state_browsing_position);

        // Makes the icon visible only while the animation plays; INVISIBLE rather than GONE keeps
        // its space in the layout.
        pulseAnimation.setAnimationListener(new AbstractAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pulseFadeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pulseFadeIcon.setVisibility(View.INVISIBLE);
            }
        });

        // Gives the post-roll a player reference and makes this view its listener, so the
        // PostRollView callbacks at the end of the class forward to the Listener.
        postRollView.setPlayer(playerView);
        postRollView.setListener(this);

        playerView.setPrePostRollListener(new MelribexPlayerView.SimpleMelribexPlayerPrePostRollListener() {

            @Override
            public void onPostRollStart() {
                // Relies on melribex having been set by setMelribex before the player starts a
                // post-roll, since it is dereferenced without a check.
                String countdownMelribexId;
                // Post-roll ids are the cloud id for cloud flipagrams, otherwise the local id
                // turned into a string. setMelribex builds its id the same way.
                if (melribex.isInCloud())
                    countdownMelribexId = melribex.getCloudId();
                else
                    countdownMelribexId = melribex.getLocalId() + "";

                postRollView.setCountDownMelribexId(countdownMelribexId);

                // Sets up the post-roll from its own fields. Running fades are stopped first. The
                // song rows show only when there is music with buy links and learn-more only when
                // a user link exists. The Prefs autoplay setting picks which of the two replay
                // rows is shown.
                PostRollView view = postRollView;
                view.noLinkLayout.clearAnimation();
                view.linkLayout.clearAnimation();
                view.getSong1Layout.setVisibility(view.hasMusic && view.hasMusicBuyLinks ? VISIBLE : GONE);
                view.getSong2Layout.setVisibility(view.hasMusic && view.hasMusicBuyLinks ? VISIBLE : GONE);
                view.learnMoreLayout.setVisibility(view.hasUserLink() ? VISIBLE : GONE);
                view.tapToReplayLayout.setVisibility(Prefs.isAutoPlayAlways() ? VISIBLE : GONE);
                view.tapToReplayNoAutoPlayLayout.setVisibility(Prefs.isAutoPlayAlways() ? GONE : VISIBLE);
                // The first divider separates song 1 from whichever replay row is showing; for
                // example, song 1 visible with the no-autoplay replay row visible gives VISIBLE,
                // and song 1 gone gives GONE.
                view.firstDivider.setVisibility(view.getSong1Layout.getVisibility() == VISIBLE && view.tapToReplayLayout.getVisibility() == VISIBLE
                        || view.getSong1Layout.getVisibility() == VISIBLE && view.tapToReplayNoAutoPlayLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
                // The second divider needs both song 2 and learn-more visible.
                view.secondDivider.setVisibility(view.getSong2Layout.getVisibility() == VISIBLE && view.learnMoreLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
                // Tells the post-roll's listener, which is this view, whether learn-more and any
                // song row are visible; onPostRollShown below passes both values to
                // Listener.onPlayStateChanged.
                view.listener.onPostRollShown(view.learnMoreLayout.getVisibility() == VISIBLE,
                        view.getSong1Layout.getVisibility() == VISIBLE || view.getSong2Layout.getVisibility() == VISIBLE);
                // With a user link the link layout fades in and no countdown starts. Without one,
                // the no-link layout fades in, and under always-autoplay the timer restarts.
                if (view.hasUserLink()) {
                    view.linkLayout.startAnimation(view.fadeInAnimation);
                    view.linkLayout.setVisibility(VISIBLE);
                } else {
                    view.noLinkLayout.startAnimation(view.fadeInAnimation);
                    view.noLinkLayout.setVisibility(VISIBLE);
                    if (Prefs.isAutoPlayAlways()) {
                        // Resetting the elapsed time to zero first makes each countdown run its
                        // full length instead of resuming a previous one.
                        view.timerView.setElapsedMilliseconds(0L);
                        view.timerView.startCountdown();
                    }
                }
            }

            @Override
            public void onPrePostRollHidden() {
                // Returns the post-roll to its default layouts whenever the player hides the
                // pre/post-roll.
                postRollView.resetLayouts();
            }

            @Override
            public void onPrePostRollShown() {
                preRollNoAutoPlayView.setVisibility(GONE);
            }

            @Override
            public void onPostRollShown() {
                // Shows the browsing overlay with a 1-based position; currentFrameIndex 0 with 12
                // frames prints "1/12".
                pauseStateBrowsingLayout.setVisibility(VISIBLE);
                pauseStatePositionText.setText((playerView.currentFrameIndex + 1) + "/" + playerView.frameCount);
            }

            @Override
            public void onVideoPrepared() {
                // A freshly prepared video hides the frame browsing overlay until the next
                // post-roll.
                pauseStateBrowsingLayout.setVisibility(GONE);
            }

            @Override
            public void onVideoPaused() {
                // Refreshes the position text so it matches the frame the player paused on.
                pauseStatePositionText.setText((playerView.currentFrameIndex + 1) + "/" + playerView.frameCount);
            }

            @Override
            public void onVideoStopped() {
                // Stops the post-roll countdown animation together with playback.
                postRollView.timerView.stopAnimation();
            }

        });

        // The prompt starts hidden unless autoplay is not set to always; onPrePostRollShown hides
        // it later.
        if (!Prefs.isAutoPlayAlways()) {
            preRollNoAutoPlayView.setVisibility(VISIBLE);
        }

        // Tints the more icon with the theme's normal control color.
        burgerButton.setImageDrawable(Graphics.tintDrawable(getResources().getDrawable(R.drawable.fg_ic_more), Styles.getControlNormalColor(getContext())));

        // Each of these views sends its clicks to onClick, which dispatches by view id. musicInfo
        // is not listed here because updateDetails registers it only when the music has buy links.
        userInfoContainer.setOnClickListener(this);
        burgerButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reflipButton.setOnClickListener(this);
        reflipInfoContainer.setOnClickListener(this);
        artistInteractionContainer.setOnClickListener(this);
        followButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);

        commentsText.setOnClickListener(this);
        reflipsText.setOnClickListener(this);
        likesText.setOnClickListener(this);
        fanShareText.setOnClickListener(this);

        // The base listener receives every caption item first; an item of type "Add" also triggers
        // onAddMusicClick.
        this.captionView.setOnRichTextItemClickedListener(new RichTextViewClickedListener(context) {
                                                              @Override
                                                              public void onItemClicked(RichTextItem item) {
                                                                  super.onItemClicked(item);
                                                                  if ("Add".equals(item.getTextType())) {
                                                                      if (listener != null) {
                                                                          listener.onAddMusicClick(MelribexDetailView.this);
                                                                      }
                                                                  }
                                                              }
                                                          }
        );
    }



    /**
     * Dispatches each click by the clicked view's id to one Listener method. If setListener was
     * given null, every click is ignored, including the frame browsing arrows.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.userInfoContainer) {
            listener.onUserInfoClick(this);
        } else if (v.getId() == R.id.burgerButtonImg) {
            listener.onBurgerClick(this);
        } else if (v.getId() == R.id.editMelribex) {
            listener.onEditClick(this);
        } else if (v.getId() == R.id.commentButton) {
            listener.onCommentClick(this);
        } else if (v.getId() == R.id.likeButton) {
            listener.onLikeClick(this);
        } else if (v.getId() == R.id.shareButton) {
            // Playback is stopped before the listener handles sharing.
            playerView.stopPlayback();
            listener.onShareClick(this);
        } else if (v.getId() == R.id.reflipButton) {
            listener.onReflipClick(this);
        } else if (v.getId() == R.id.reflipInfoContainer) {
            listener.onReflipInfoClick(this);
        } else if (v.getId() == R.id.artistInteractionContainer) {
            listener.onArtistInteractionClick(this);
        } else if (v.getId() == R.id.comments) {
            listener.onCommentsClick(this);
        } else if (v.getId() == R.id.reflips) {
            listener.onReflipsClick(this);
        } else if (v.getId() == R.id.likes) {
            listener.onLikesClick(this);
        } else if (v.getId() == R.id.followUserButton) {
            listener.onFollowClick(this);
        } else if (v.getId() == R.id.unfollowUserButton) {
            listener.onUnfollowClick(this);
        } else if (v.getId() == R.id.music_info) {
            listener.onMusicInfoClick(this);
        } else if (v.getId() == R.id.fan_share) {
            listener.onFanShareClick(this);
        } else if (v.getId() == R.id.tap_anywhere_to_play) {
            // Playback is started before the listener is told to play.
            playerView.startPlayback();
            listener.onTapAnywhereToPlay(this);
        } else if (v.getId() == R.id.pause_state_browsing_left) {
            // Steps back one frame and wraps around. With 3 frames, index 0 becomes 2 and index 2
            // becomes 1.
            MelribexPlayerView player = playerView;
            // step back one frame, wrapping around to the last one
            if (player.currentFrameIndex > 0) {
                player.currentFrameIndex--;
            } else {
                player.currentFrameIndex = player.frameCount - 1;
            }
            // start position of the current frame is the sum of the durations before it
            int position = 0;
            // The loop reads the duration of the current frame too before it breaks, so the
            // moments or frames list needs at least currentFrameIndex + 1 entries. With durations
            // 1000, 1500 and 2000 ms and index 2, position ends at 2500 ms.
            for (int frame = 0; frame < player.frameCount; frame++) {
                // Cloud items take durations from the fully populated moments and local items from
                // their frames, so both paths yield milliseconds.
                long duration = player.melribex.isCloudMelribex()
                        ? ((Moment) player.melribex.getAsCloudMelribex().getFullyPopulatedMelribex().getMoments().get(frame)).getDuration().longValue()
                        : ((FrameData) player.melribex.getAsLocalMelribex().getFrames().get(frame)).getDurationMillis().longValue();
                if (frame == player.currentFrameIndex) {
                    break;
                }
                position = (int) (duration + position);
            }
            // Seeks to the start of the chosen frame. The navigation counter is incremented and
            // sent as the analytics event label, so the third step sends "3".
            player.videoView.seekTo(position);
            player.navigationCount++;
            Tracking.trackGaEvent("Content", "Navigate", String.valueOf(player.navigationCount), new CustomDimension[0]);
            // The 1-based position text is refreshed from the index chosen above.
            pauseStatePositionText.setText((playerView.currentFrameIndex + 1) + "/" + playerView.frameCount);
        } else if (v.getId() == R.id.pause_state_browsing_right) {
            // Stepping forward is left to the player's nextFrame, and the position text is read
            // back afterwards.
            playerView.nextFrame();
            pauseStatePositionText.setText((playerView.currentFrameIndex + 1) + "/" + playerView.frameCount);
        }
    }

    /**
     * Returns the text of the first caption item of type "URL", but only when the creator is
     * verified and a caption exists; in every other case it returns an empty string. setMelribex
     * passes the result to postRollView.setUserLink.
     */
    private String findUserLink() {
        if (melribex != null && melribex.getCreatedBy() != null && melribex.getCreatedBy().isVerified() && melribex.hasCaption()) {
            for (RichTextItem rti : melribex.getCaption().getTextItems()) {
                if (rti.getTextType().equals("URL"))
                    return rti.getText();
            }
        }
        return "";
    }

    /**
     * Shows exactly one of the two buttons and ignores followButtonEnabled; the next updateDetails
     * decides their visibility again.
     */
    public void setFollowStatus(boolean isFollowing) {
        this.unfollowButton.setVisibility(isFollowing ? VISIBLE : GONE);
        this.followButton.setVisibility(!isFollowing ? VISIBLE : GONE);
    }

    public void setSocialButtonsVisibility(int visibility) {
        // Always hide social buttons.
        this.commentButton.setVisibility(GONE);
        this.likeButton.setVisibility(GONE);
        // Whatever the argument, both buttons end up GONE. updateDetails can show them again on
        // the next setMelribex for flip states 2, 4 or 5.
        if(visibility == GONE && this.melribex != null) {
            if(this.melribex.flipStateOf(2, 4, 5)) {
                this.likeButton.setVisibility(visibility);
                this.commentButton.setVisibility(visibility);
            }
        }
    }

    /**
     * Passing the same object to the player makes player events reach it as well. Passing null
     * makes onClick ignore clicks, while the post-roll forwards below still call it.
     */
    public void setListener(Listener l) {
        this.listener = l;
        playerView.setListener(this.listener);
    }

    /**
     * This is read only by updateDetails, so it takes effect on the next setMelribex call.
     */
    public void setFollowButtonEnable(boolean enable) {
        this.followButtonEnabled = enable;
    }

    /**
     * Rebuilds the displayed state from the current melribex; setMelribex calls it last, after the
     * player and post-roll are updated.
     */
    private void updateDetails() {
        // Hide the burger button for framegrams that have no possible actions.
        this.burgerButton.setVisibility(View.GONE);
        if (this.melribex != null) {
            // Flip states 1 through 5 show the burger; any other value, and a null melribex, leave
            // it hidden.
            switch (this.melribex.getFlipState()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    this.burgerButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

        // Owner name and picture are cleared first, so a null melribex leaves nothing from the
        // previous one.
        ownerNameText.setText("");
        ImageLoader.loadImage(ownerPicView, null);

        if (this.melribex != null) {
            // The counts object is used later without a null check, so a melribex reaching this
            // branch must provide counts.
            User owner = this.melribex.getCreatedBy();
            MelribexCounts melribexCounts = this.melribex.getMelribexCounts();

            // The avatar loads only for a cloud melribex whose owner has an avatar URL. Otherwise
            // the picture stays cleared.
            boolean setUserPic = owner != null && this.melribex.isCloudMelribex() && owner.getAvatarUrl() != null;
            // Edit requires ownership and a cache in the working manager; the button line below
            // also requires a local melribex.
            boolean showEditButton = this.melribex.isMine() &&
                    (WorkingMelribexManager.getInstance().hasCache(this.melribex));

            // Local items hide the time-ago label, but its text is still set, so only the
            // visibility differs.
            this.timeAgoText.setVisibility(this.melribex.isLocalMelribex() ? View.GONE : View.VISIBLE);
            this.timeAgoText.setText(Strings.getTimeAgo(this.melribex.getCreatedTime()));

            boolean hasCaption = this.melribex.hasCaption();
            boolean hasCaptionText = hasCaption && !TextUtils.isEmpty(this.melribex.getCaption().getText());

            if (hasCaption && hasCaptionText) {
                // Only verified owners get one embedded link in the caption, the same condition
                // under which findUserLink returns a URL to the post-roll.
                boolean allowLinks = this.melribex.hasOwner() && this.melribex.getCreatedBy().isVerified();
                this.captionView.setMaxLinksToEmbed(allowLinks ? 1 : 0);
                this.captionView.setRichText(this.melribex.getCaption());
                this.captionView.setVisibility(View.VISIBLE);
            } else {
                this.captionView.setVisibility(View.GONE);
                this.captionView.setText("");
            }

            // Without an owner, a generic user string from resources is shown as the name.
            this.ownerNameText.setText(owner != null ? owner.getDisplayName() : getContext().getString(R.string.fg_string_melribex_user));

            // Verified owners get a 20dp blue verified badge, with 5dp padding, at the right of
            // their name. Otherwise the right drawable is cleared so a badge from a previous
            // melribex does not remain.
            if (owner != null && owner.isVerified()) {
                final int ICON_BADGE_SIZE = Graphics.dpToPx(20);
                int blueColor = getResources().getColor(R.color.fg_color_melribex_blue);
                this.ownerNameText.setCompoundDrawablePadding(Graphics.dpToPx(5));
                Graphics.setRightDrawable(this.ownerNameText, DrawableUtils.resize(Graphics.tintDrawable(
                        getResources().getDrawable(R.drawable.fg_icon_verified), blueColor),
                        ICON_BADGE_SIZE, ICON_BADGE_SIZE));
            } else {
                Graphics.setRightDrawable(this.ownerNameText, null);
            }

            // Requests the 100-size avatar only when setUserPic holds; null keeps the picture
            // cleared.
            ImageLoader.loadImage(ownerPicView, setUserPic ? owner.getAvatarWithSize(100) : null);

            // Share is shown only for flip states 1 and 3.
            this.shareButton.setVisibility(this.melribex.flipStateOf(1, 3) ? View.VISIBLE : View.GONE);

            // Edit needs a local melribex of mine that has a working cache.
            this.editButton.setVisibility(showEditButton && this.melribex.isLocalMelribex() ? View.VISIBLE : View.GONE);

            // getMelribexCounts() must return non-null here, as the counts are used without a
            // check.
            metricsView.setVisibility(melribexCounts.hasSocialActivity() ? View.VISIBLE : View.GONE);
            // The empty-metrics placeholder appears only for a public cloud item with no social
            // activity, so at most one of the two metric views is visible.
            metricsEmptyView.setVisibility(!melribexCounts.hasSocialActivity() && this.melribex.isCloudMelribex() && this.melribex.isPublic() ? View.VISIBLE : View.GONE);
            // Formats the play count; 1500000 shows as 1,500,000 under an English locale.
            playsCountText.setText(numberFormat.format(melribexCounts.getPlays()));
            // Both follow buttons are reset first. They reappear only when the owner is someone
            // else, has a relationship status and followButtonEnabled is set. Not followed and no
            // pending request shows follow; followed or requested shows unfollow.
            unfollowButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);

            if (this.melribex.getCreatedBy() != null && !this.melribex.getCreatedBy().isMe() && this.melribex.getCreatedBy().getRelationshipStatus() != null && followButtonEnabled) {
                if (this.melribex.getCreatedBy() != null && this.melribex.getCreatedBy().getRelationshipStatus() != null && !this.melribex.getCreatedBy().getRelationshipStatus().isFollowedByMe() && !this.melribex.getCreatedBy().getRelationshipStatus().isFollowRequestByMe()) {
                    followButton.setVisibility(View.VISIBLE);
                } else if (this.melribex.getCreatedBy() != null && this.melribex.getCreatedBy().getRelationshipStatus() != null && (this.melribex.getCreatedBy().getRelationshipStatus().isFollowedByMe() || this.melribex.getCreatedBy().getRelationshipStatus().isFollowRequestByMe())) {
                    unfollowButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                } else {
                    unfollowButton.setVisibility(View.GONE);
                    followButton.setVisibility(View.GONE);
                }
            } else {
                unfollowButton.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);

                // Only this branch updates the view count container, hiding it for local items;
                // when the follow branch runs, the container keeps whatever visibility it had
                // before.
                viewCountContainer.setVisibility(this.melribex.isLocalMelribex() ? View.GONE : View.VISIBLE);
            }

            // The spacer fills in for a local melribex that has neither music nor a caption.
            boolean shouldHide = !this.hasMusic() && !hasCaption && this.melribex.isLocalMelribex();
            dummySpacer.setVisibility(shouldHide ? View.VISIBLE : View.GONE);

            // Clearing the handler first means music info is clickable only when the buy-link
            // branch below registers it again.
            musicInfo.setOnClickListener(null);
            if (this.melribex.isCloudMelribex()) {
                // Cloud items show a resource attribution string built around the audio
                // description, and only when music exists.
                musicInfo.setVisibility(this.hasMusic() ? View.VISIBLE : View.GONE);

                String musicInfoText = null;
                if (this.hasMusic()) {
                    musicInfoText = getContext().getString(R.string.fg_string_attribution_music, this.melribex.getAudioDescription());
                }

                musicInfo.setText(musicInfoText);
                // With buy links, the line is rebuilt as RichText with one "Add" item spanning the
                // audio description. musicInfoText is non-null here because hasMusic held above.
                if (this.hasMusic() && this.hasBuyLinks()) {
                    RichTextItem rti = new RichTextItem();
                    rti.setTextType("Add");
                    rti.setText(this.melribex.getAudioDescription());
                    rti.setLength(this.melribex.getAudioDescription().length());

                    // find the first non-space character after the beamed notes sign
                    int idx = musicInfoText.indexOf("\u266C");
                    // If the formatted text is the sign, two spaces, then the description, idx
                    // starts at 0 and ends at 3. A missing sign, or only spaces after it, gives
                    // offset 0.
                    if (idx >= 0) {
                        int i = idx + 1;
                        for (; i < musicInfoText.length(); ++i) {
                            if (musicInfoText.charAt(i) != ' ') {
                                idx = i;
                                break;
                            }
                        }
                        // if all spaces
                        if (i == musicInfoText.length()) {
                            idx = -1;
                        }
                    }
                    rti.setOffset(idx >= 0 ? idx : 0);
                    List<RichTextItem> rtiList = new ArrayList<RichTextItem>();
                    rtiList.add(rti);
                    RichText richText = new RichText();
                    // Uses the same format call as musicInfoText, so the item offset computed
                    // above indexes into this text.
                    richText.setText(getContext().getString(R.string.fg_string_attribution_music, this.melribex.getAudioDescription()));
                    richText.setTextItems(rtiList);
                    musicInfo.setRichText(richText);
                    // Whole-view clicks on the music line then reach onClick as onMusicInfoClick.
                    musicInfo.setOnClickListener(this);
                }
            } else if (this.melribex.isLocalMelribex()) {
                // Local items show their audio info display text with no click handler, and an
                // empty, hidden line when there is no audio info.
                LocalMelribex localMelribex = this.melribex.getAsLocalMelribex();
                musicInfo.setVisibility(localMelribex.getAudioInfo() != null ? View.VISIBLE : View.GONE);
                musicInfo.setText(localMelribex.getAudioInfo() != null ? getContext().getString(R.string.fg_string_attribution_music, localMelribex.getAudioInfo().getDisplayText()) : "");
            }

            // This must stay inside the non-null branch, because updateActionVisibility
            // dereferences melribex.
            updateActionVisibility();

            // Like controls exist only for flip states 2, 4 and 5. The plural quantity is 1 only
            // for exactly one like and 2 otherwise, so 0 likes uses the plural form too.
            if (this.melribex.flipStateOf(2, 4, 5)) {
                MelribexCounts counts = this.melribex.getMelribexCounts();
                likeButton.setVisibility(View.VISIBLE);
                likeButton.setSelected(this.melribex.isLiked());
                likesText.setVisibility(counts.hasSocialActivity() ? View.VISIBLE : View.GONE);
                likesText.setText(getContext().getResources().getQuantityString(R.plurals.fg_string_likes, counts.getLikes() == 1 ? 1 : 2, numberFormat.format(counts.getLikes())));
            } else {
                likeButton.setVisibility(View.GONE);
                likesText.setVisibility(View.GONE);
            }

            if (this.melribex.flipStateOf(2, 4, 5)) {
                MelribexCounts counts = this.melribex.getMelribexCounts();
                commentButton.setVisibility(View.VISIBLE);
                // The comments label and first interpunct show when there are comments or reflips;
                // 0 comments with 3 reflips still shows the zero-comments label.
                commentsText.setVisibility(counts.getComments() > 0 || counts.getReflips() > 0 ? View.VISIBLE : View.GONE);
                commentsText.setText(getContext().getResources().getQuantityString(R.plurals.fg_string_comments, counts.getComments() == 1 ? 1 : 2, numberFormat.format(counts.getComments())));
                interpunctFirst.setVisibility(counts.getComments() > 0 || counts.getReflips() > 0 ? View.VISIBLE : View.GONE);
            } else {
                commentButton.setVisibility(View.GONE);
                commentsText.setVisibility(View.GONE);
            }

            // The artist interaction row starts hidden and is shown only for flip states 2, 4 and
            // 5 when the music has artist interactions.
            artistInteractionContainer.setVisibility(View.GONE);
            if (this.melribex.flipStateOf(2, 4, 5) &&
                    (this.melribex.getMusic() != null && this.melribex.getMusic().hasArtistInteractions())) {

                artistInteractionContainer.setVisibility(View.VISIBLE);

                // The fan-share link is offered only on the user's own melribex.
                fanShareText.setVisibility(this.melribex.isMine() ? View.VISIBLE : View.GONE);
                artistInteractionNameText.setText(this.melribex.getMusic().getArtistName());

                ArtistInteractions ai = this.melribex.getMusic().getArtistInteractions();
                // Checked in this order, so a reflip by the artist takes precedence over a
                // comment, and a comment over a like.
                if (ai.isReflipped()) {
                    artistInteractionIcon.setImageResource(R.drawable.fg_icon_reflip_default);
                    artistInteractionTypeText.setText(R.string.fg_string_reflipped_by);
                } else if (ai.isCommented()) {
                    artistInteractionIcon.setImageResource(R.drawable.fg_icon_comment_default);
                    artistInteractionTypeText.setText(R.string.fg_string_commented_by);
                } else if (ai.isLiked()) {
                    artistInteractionIcon.setImageResource(R.drawable.fg_icon_heart_default);
                    artistInteractionTypeText.setText(R.string.fg_string_liked_by);
                }

                boolean showVerified = this.melribex.getMusic().hasArtistUser() && this.melribex.getMusic().getArtist().getCloudUser().isVerified();
                // INVISIBLE rather than GONE keeps the badge's space, so the artist name stays in
                // place.
                artistVerifiedBadge.setVisibility(showVerified ? VISIBLE : INVISIBLE);
            }
        }
    }

    /**
     * First hides the reflip info row, reflip count, second interpunct and reflip button, then
     * shows them again by flip state. It dereferences melribex, so it needs a non-null melribex.
     * State 1 leaves all four hidden.
     */
    private void updateActionVisibility() {
        int reflipInfoVisibility = View.GONE;
        int flipState = this.melribex.getFlipState();
        final View[] needGone = {reflipInfoContainer, reflipsText, interpunctSecond, reflipButton};
        for (View v : needGone) {
            v.setVisibility(View.GONE);
        }

        if (flipState != 1) {
            if (flipState == 2 || flipState == 4 || flipState == 5) {
                if (this.melribex.isReflip()) {
                    // Reads the reflipper from the first entry of getReflips().
                    User reflippedByUser = ((Reflip) this.melribex.getReflips().get(0)).getReflippedByUser();

                    boolean isVerifiedReflippedByUser = ((Reflip) this.melribex.getReflips().get(0)).getReflippedByUser().isVerified();
                    reflipVerifiedBadge.setVisibility(isVerifiedReflippedByUser ? VISIBLE : GONE);

                    reflippedByNameText.setText(reflippedByUser.getDisplayName());

                    // On an item with artist interactions, the reflip row is hidden when the
                    // reflipper's id equals the artist's cloud user id.
                    boolean isArtistPage = this.melribex.getMusic() != null && this.melribex.getMusic().hasArtistInteractions();
                    if (isArtistPage) {
                        String artistUserId = this.melribex.getMusic().hasArtistUser() ? this.melribex.getMusic().getArtist().getCloudUser().getId() : "";
                        boolean isReflippedByArtist = reflippedByUser.getId().equals(artistUserId);
                        if (!isReflippedByArtist) {
                            reflipInfoVisibility = View.VISIBLE;
                        }
                    } else {
                        reflipInfoVisibility = View.VISIBLE;
                    }
                }

                // Set only for flip states 2, 4 and 5; other states keep the GONE applied at the
                // start.
                reflipInfoContainer.setVisibility(reflipInfoVisibility);
            }

            // The reflip count shows only for states 2 and 4, and a non-cloud item counts as 0. A
            // count of 1 uses the singular form and 12 uses the plural with "12".
            if (flipState == 2 || flipState == 4) {
                MelribexCounts counts = this.melribex.isInCloud() ? this.melribex.getMelribexCounts() : null;
                long reflipsCount = counts == null ? 0 : counts.getReflips();
                if (reflipsCount != 0) {
                    interpunctSecond.setVisibility(View.VISIBLE);
                    reflipsText.setVisibility(View.VISIBLE);
                    reflipsText.setText(getContext().getResources().getQuantityString(R.plurals.fg_string_reflips, reflipsCount == 1 ? 1 : 2, numberFormat.format(reflipsCount)));
                }
            }

            // States 2 to 5 show the reflip button, selected when the user has reflipped. State 5
            // shows it disabled.
            switch (flipState) {
                case 2:
                case 3:
                case 4:
                case 5:
                    reflipButton.setVisibility(View.VISIBLE);
                    reflipButton.setSelected(this.melribex.isReflipped());
                    reflipButton.setEnabled(!(flipState == 5));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True only when music exists and its buy-link collection is non-null and non-empty.
     */
    private boolean hasBuyLinks() {
        return hasMusic() && melribex.getMusic().getBuyLinks() != null && !melribex.getMusic().getBuyLinks().isEmpty();
    }

    /**
     * Null-safe for both the melribex and its music, so setMelribex and the post-roll flags can
     * call it freely.
     */
    private boolean hasMusic() {
        return melribex != null && melribex.getMusic() != null;
    }

    public void setMelribex(Melribex melribex) {
        // Re-setting the same instance skips reloading the player but still refreshes the
        // post-roll and the details. The melribex must be non-null, since it is dereferenced
        // below.
        if (this.melribex != melribex) {
            this.melribex = melribex;
            // Switching items hides any pulse icon left from the previous one.
            pulseFadeIcon.setVisibility(View.INVISIBLE);
            // The aspect ratio is pushed to the player only when it differs, by exact float
            // comparison.
            if (this.playerView.aspectRatio != melribex.getAspectRatio()) {
                this.playerView.setAspectRatio(melribex.getAspectRatio());
            }
            this.playerView.setMelribex(this.melribex);
        }

        // Builds the id the same way as onPostRollStart: the cloud id, or the local id as a
        // string.
        String melribexId = this.melribex.isInCloud() ? this.melribex.getCloudId() : this.melribex.getLocalId() + "";
        // Resets the post-roll before giving it the new id, music flags and user link.
        postRollView.resetLayouts();
        postRollView.setMelribexId(melribexId);
        postRollView.setHasMusic(this.hasMusic());
        postRollView.setHasMusicBuyLinks(this.hasBuyLinks());
        postRollView.setUserLink(findUserLink());

        updateDetails();
    }

    /**
     * Sets the icon image, then starts the shared animation; its listener shows the icon at the
     * start and hides it at the end. A new call during a running pulse starts the animation again
     * from the beginning.
     */
    public final void pulseIcon(int res) {
        pulseFadeIcon.setImageResource(res);
        pulseFadeIcon.startAnimation(pulseAnimation);
    }


    /**
     * These PostRollView callbacks call listener without a null check, so they need a non-null
     * listener, unlike onClick.
     */
    @Override
    public final void onPostRollShown(boolean hasPostRollMusic, boolean musicIsMuted) {
        this.listener.onPlayStateChanged(this, hasPostRollMusic, musicIsMuted);
    }

    /**
     * A get-song click in the post-roll reaches the Listener as onReplayRequested.
     */
    @Override
    public final void onGetSongClicked() {
        this.listener.onReplayRequested(this);
    }

    /**
     * A learn-more click passes its Uri on to the Listener unchanged.
     */
    @Override
    public final void onLearnMoreClicked(Uri uri) {
        this.listener.onUriClicked(this, uri);
    }

    /**
     * When the post-roll replays automatically, the Listener receives onPostRollNextRequested.
     */
    @Override
    public final void onAutoReplay() {
        this.listener.onPostRollNextRequested(this);
    }

    /**
     * The post-roll replay click reaches the Listener as onTapAnywhereToPlay, without the
     * startPlayback call that onClick makes for the tap-anywhere view.
     */
    @Override
    public  final void onReplayClicked() {
        this.listener.onTapAnywhereToPlay(this);
    }

    /**
     * Sets the player's ratio directly; a later setMelribex with a different instance replaces it
     * with that melribex's own ratio.
     */
    public void setAspectRatio(float aspectRatio){
        playerView.setAspectRatio(aspectRatio);
    }


}
