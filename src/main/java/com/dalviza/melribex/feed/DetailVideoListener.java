/*
 * Drives the detail view's on-screen state from video player callbacks. The working indicator
 * fades in while the video prepares or buffers and fades out when that ends. The cover image is
 * shown on reset and hidden at the first rendered frame, and playback progress is passed on as
 * position/duration pairs. On completion, the swipe-up, swipe-left and share guides are checked in
 * that order. Any guide that shows sets shareGuideShown, which skips the later checks, and if the
 * share guide does not show, playback either advances or restarts. All state is read and written
 * directly on the shared MelribexDetailView.
 */
package com.dalviza.melribex.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Pair;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.metrics.events.creation.MelribexPushLoadTimeEvent;
import com.dalviza.melribex.metrics.events.melribex.ShareGuideShowEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.ViewTranslator;
import com.dalviza.melribex.view.animation.AnimUtils;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.base.AbstractInstant;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Keeps no state of its own, so every callback acts only through the fields and methods of
 * detailView.
 */
class DetailVideoListener extends AbstractVideoListener {

    final MelribexDetailView detailView;

    DetailVideoListener(MelribexDetailView melribexDetailView) {
        this.detailView = melribexDetailView;
    }

    @Override
    public final void onPreparing(VideoAssetView videoAssetView) {
        // Fades the indicator in here; onPrepared fades it out, and onBufferingStart and
        // onBufferingEnd repeat the same pair for stalls.
        AnimUtils.animateIn(this.detailView.workingIndicator, this.detailView.getContext(), R.anim.fg_fade_in_fast);
    }

    @Override
    public final void onPrepared(VideoAssetView videoAssetView) {
        // A positive pushStartTimeMs marks a load started from a push, so the elapsed time is
        // reported: a start of 1000 and a current time of 1800 sends 800 ms.
        if (this.detailView.pushStartTimeMs > 0L) {
            new MelribexPushLoadTimeEvent(System.currentTimeMillis() - this.detailView.pushStartTimeMs).sendEvent();
            MelribexDetailView.onPushVideoLoaded(this.detailView);
        }
        AnimUtils.animateOut(this.detailView.workingIndicator, this.detailView.getContext(), R.anim.fg_fade_out_fast);
    }

    @Override
    public final void onBufferingStart(VideoAssetView videoAssetView) {
        AnimUtils.animateIn(this.detailView.workingIndicator, this.detailView.getContext(), R.anim.fg_fade_in_fast);
    }

    @Override
    public final void onBufferingEnd(VideoAssetView videoAssetView) {
        AnimUtils.animateOut(this.detailView.workingIndicator, this.detailView.getContext(), R.anim.fg_fade_out_fast);
    }

    @Override
    public final void onReset(VideoAssetView videoAssetView) {
        // Shows the cover (0 is View.VISIBLE) so the reset player is not left blank until the next
        // first frame.
        this.detailView.coverImage.setVisibility(0);
    }

    @Override
    public final void onReleased(VideoAssetView videoAssetView) {
        // After a release, the video is set again from the bound melribex so it can play. Nothing
        // happens when no melribex is bound.
        if (!this.detailView.video.isPlayerReady() && this.detailView.melribex != null) {
            this.detailView.video.setVideoFromMelribex(this.detailView.melribex, false);
        }
    }

    @Override
    public final void onFirstFrameRendered(VideoAssetView videoAssetView) {
        // Hides the cover (8 is View.GONE) once real video is drawn; the drawable is null-checked
        // because the cover may have no image loaded.
        this.detailView.coverImage.setVisibility(8);
        if (this.detailView.coverImage.imageView.getDrawable() != null) {
            Log.d(MelribexDetailView.TAG, "cover image size" + this.detailView.coverImage.imageView.getDrawable().getIntrinsicHeight());
        }
    }

    @Override
    public final void onProgress(VideoAssetView videoAssetView, long position, long duration) {
        // Each progress tick becomes one Pair pushed to progressRelay, with position first and
        // duration second.
        this.detailView.progressRelay.call(new Pair<>(position, duration));
    }

    @Override
    public final void onStarted(VideoAssetView videoAssetView) {
        this.detailView.onVideoStarted();
    }

    @Override
    public final void onPaused(VideoAssetView videoAssetView) {
    }

    @Override
    public final void onCompleted(VideoAssetView videoAssetView) {
        // Counts completions; the swipe-left guide needs the count to equal 2, and the share guide
        // needs it to equal abTestLevel.
        this.detailView.abTestVariant++;
        // The swipe-up guide needs a hook that is present and returns true, and no guide shown
        // yet; the pref is recorded as dismissed as soon as it shows.
        if (this.detailView.swipeGuideHook != null && ((Boolean) this.detailView.swipeGuideHook.call()).booleanValue() && !this.detailView.shareGuideShown) {
            MelribexDetailView melribexDetailView = this.detailView;
            melribexDetailView.shareGuideShown = true;
            Prefs.dismissSwipeUpGuide();
            // The arrow's bounce distance is computed from 40.0f only while still 0, then reused
            // on later completions.
            if (melribexDetailView.overlayAlpha == 0.0f) {
                melribexDetailView.overlayAlpha = UIUtils.a(melribexDetailView.getContext(), 40.0f);
            }
            melribexDetailView.swipeGuideLayout.setVisibility(0);
            float y = melribexDetailView.arrow.getY();
            // The arrow moves from y to y minus that distance and back over 1000 ms, and a repeat
            // count of -1 loops it until the animator is stopped.
            melribexDetailView.heartAnimator = ObjectAnimator.ofFloat(melribexDetailView.arrow, "translationY", new float[]{y, y - melribexDetailView.overlayAlpha, y}).setDuration(1000L);
            melribexDetailView.heartAnimator.setRepeatCount(-1);
            melribexDetailView.heartAnimator.start();
        }
        MelribexDetailView swipeLeftView = this.detailView;
        // Is skipped when the swipe-up guide has just shown, because that guide already set
        // shareGuideShown.
        if (!swipeLeftView.shareGuideShown && swipeLeftView.abTestVariant == 2 && Prefs.shouldShowSwipeLeftGuide()) {
            swipeLeftView.swipeLeftGuideLayout.setVisibility(0);
            swipeLeftView.shareGuideShown = true;
            Prefs.dismissSwipeLeftGuide();
            swipeLeftView.swipeLeftAnimator = new AnimatorSet();
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(swipeLeftView.swipeLeftGuideLayout, View.ALPHA, new float[]{1.0f, 0.0f});
            fadeAnimator.setRepeatCount(-1);
            // Slides from 29 dp to -16 dp while alpha goes from 1 to 0, both looping, so the hint
            // drifts left and fades on each 1300 ms pass.
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(swipeLeftView.swipeLeftGuideLayout, View.TRANSLATION_X, new float[]{Graphics.dpToPx(29), Graphics.dpToPx(-16)});
            slideAnimator.setRepeatCount(-1);
            swipeLeftView.swipeLeftAnimator.playTogether(fadeAnimator, slideAnimator);
            swipeLeftView.swipeLeftAnimator.setDuration(1300L);
            swipeLeftView.swipeLeftAnimator.start();
        }
        MelribexDetailView shareGuideView = this.detailView;
        boolean showShareGuide = false;
        // The share guide needs all of these: no guide shown yet, the A/B test enabled with its
        // level equal to the completion count, a hidden comment list, a hidden swipe-up guide, and
        // a video of at least 5000 ms.
        if (!shareGuideView.shareGuideShown && shareGuideView.abTestEnabled && shareGuideView.abTestLevel == shareGuideView.abTestVariant
                && shareGuideView.commentListState != null && !shareGuideView.commentListState.isVisible()
                && shareGuideView.swipeGuideLayout.getVisibility() != 0 && shareGuideView.video.player.videoView.getDuration() >= 5000) {
            DateTime firstInstallTime = Prefs.getFirstInstallTime();
            boolean blocked = false;
            if (firstInstallTime != null) {
                AbstractInstant instant = firstInstallTime.F_();
                long now = DateTimeUtils.currentTimeMillis();
                // The guide stays hidden while the stored time lies in the future
                blocked = instant.c() > now;
            }
            if (!blocked) {
                DateTime lastShowShareGuideTime = Prefs.getLastShowShareGuideTime();
                // With no stored time, or a stored time that passes this check, the count restarts
                // at 1. Otherwise the count only rises while below 2, so a stored 1 becomes 2 and
                // shows, and a stored 2 shows nothing.
                if (lastShowShareGuideTime == null || lastShowShareGuideTime.F_().b(DateTimeUtils.currentTimeMillis())) {
                    Prefs.setLastShowShareGuideTime(new DateTime());
                    Prefs.setShareGuideCountPerDay(1);
                    showShareGuide = true;
                } else {
                    int shareGuideCountPerDay = Prefs.getShareGuideCountPerDay();
                    if (shareGuideCountPerDay < 2) {
                        shareGuideCountPerDay++;
                        Prefs.setShareGuideCountPerDay(shareGuideCountPerDay);
                        showShareGuide = true;
                    }
                }
            }
        }
        // The guide also needs at least one share target. Without one, the prefs above are still
        // updated, and control falls through to advancing or restarting.
        if (showShareGuide && this.detailView.shareTargetCount > 0) {
            MelribexDetailView melribexDetailView = this.detailView;
            melribexDetailView.shareGuideShown = true;
            // The show event is sent only when a melribex is bound, since its id, request id and
            // source fill the event.
            if (melribexDetailView.melribex != null) {
                ShareGuideShowEvent event = new ShareGuideShowEvent();
                Melribex melribex = melribexDetailView.melribex;
                event.melribexId = melribex.getId();
                event.recommendationRequestId = melribex.getRecommendationRequestId();
                event.source = melribex.getSource();
                event.sendEvent();
            }
            melribexDetailView.shareGuideLayout.setVisibility(0);
        } else if (ABTest.isAutomaticallyAdvanceVideo()) {
            // Automatic advance sends null through replayClicks; otherwise playback restarts only
            // while the view is enabled.
            this.detailView.replayClicks.call(null);
        } else if (this.detailView.enabled) {
            this.detailView.restartPlayback();
        }
        if (MelribexDetailView.shouldShowShareTooltip(this.detailView)) {
            // Centers the tooltip above the share icon before showing it. The visibility change is
            // posted so it runs on a later main-thread pass, after the alignment.
            ViewTranslator.alignView(this.detailView.shareTooltip, this.detailView.shareIconOnOwnFLip, ViewTranslator.HorizontalAlignment.CENTER, ViewTranslator.VerticalAlignment.ABOVE);
            this.detailView.shareTooltip.post(() -> this.detailView.shareTooltip.setVisibility(0));
            // The context cast requires an RxBaseActivity, and binding until DESTROY ties the
            // 3-second chain that starts shareTooltipAnimator to the activity's lifetime.
            Observable.b(3L, TimeUnit.SECONDS).a(((RxBaseActivity) this.detailView.getContext()).bindUntilEvent(ActivityEvent.DESTROY))
                    .a(AndroidSchedulers.mainThread()).c(ignored -> this.detailView.shareTooltipAnimator.start());
        }
    }
}
