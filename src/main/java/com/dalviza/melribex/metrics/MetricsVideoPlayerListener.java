/*
 * Turns video player callbacks into playback metrics for whichever melribex was last set through
 * onMelribexSet. onProgress moves currentPosition forward and opens a span when none is open;
 * onPlaybackStarted opens a span at the current position and, for a play from position 0, sends
 * the start event and increments the play count through MelribexApi. Pause, seek, completion and
 * surface destruction close or move the span and report its length through sendPlayDuration;
 * completion and surface destruction also send a full played event and close the span. The network
 * calls subscribe on the io scheduler, and only the play-count result is observed on the main
 * thread, where it reaches playCountCallback.
 */
package com.dalviza.melribex.metrics;

import android.content.Context;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$1;
import com.dalviza.melribex.api.melribex.MelribexApi$$Lambda$2;
import com.dalviza.melribex.api.melribex.MelribexCounts;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.metrics.events.melribex.MelribexPlayedEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexStartedPlayingEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.util.Prefs;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Tracks playback of one melribex at a time for metrics. It sends the start event and play count
 * once per play from the beginning, and reports played spans on pause, seek, completion and
 * unprepare. A lastStartPosition of -1 means no span is open.
 */
public class MetricsVideoPlayerListener extends AbstractVideoListener implements VideoAssetView.VideoListener {
    MelribexApi melribexApi;
    private Optional<Melribex> melribex = Optional.empty();
    private Optional<Asset> asset = Optional.empty();
    private long currentPosition;
    private long lastStartPosition;
    /**
     * Wall-clock time of the previous seek; it starts at 0, so the first seek always passes the
     * 1000 ms gap check in onSeekTo.
     */
    private long lastUpdateTime;
    Action1<Melribex> playCountCallback;
    private boolean debugEnabled = true;
    /**
     * Set by onPlaybackPaused and cleared by onPlaybackStarted; seek and surface destruction read
     * it to avoid reporting a span the pause already reported.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private VideoAssetView videoView;
    /**
     * One-shot guard for the standard-view check in onProgress, cleared by resetState.
     */
    private AtomicBoolean sentStandardViewEvent = new AtomicBoolean(false);
    /**
     * One-shot guard so the start event and play count go out once per play; cleared by
     * resetState.
     */
    private AtomicBoolean sentStartEvent = new AtomicBoolean(false);

    /**
     * Each listener builds its own MelribexApi and starts with no open span and position 0.
     */
    public MetricsVideoPlayerListener(final Context context, final Action1<Melribex> playCountCallback, final VideoAssetView videoView) {
        this.melribexApi = new MelribexApi(context);
        this.playCountCallback = playCountCallback;
        this.lastStartPosition = -1;
        this.currentPosition = 0;
        this.videoView = videoView;
    }

    /**
     * A new melribex with the same id keeps the counters and flags. A different id, or null on
     * either side, clears them. The debug preference is read again on every change.
     */
    private synchronized void updateMelribex(final Melribex nextMelribex, final Asset nextAsset) {
        // Yields false when no melribex is set yet, when the next one is null, or when the ids
        // differ by equals.
        final boolean sameMelribex = this.melribex.map(current -> current.getId())
                .filter(id -> nextMelribex != null)
                .map(id -> id.equals(nextMelribex.getId()))
                .orElse(false);

        // Replaced only after sameMelribex is computed, because that comparison reads the
        // previous melribex.
        this.melribex = Optional.ofNullable(nextMelribex);
        this.asset = Optional.ofNullable(nextAsset);

        if (!sameMelribex) {
            this.lastStartPosition = -1;
            this.currentPosition = 0;
            this.resetState();
            this.logDebug("New melribex, state reset");
        }

        this.debugEnabled = Prefs.isVideoDebugEnabled();
    }

    private void logDebug(final String msg) {
        if (this.debugEnabled) {
            new StringBuilder().append(msg).append(" debug info: (melribex.isPresent(): ").append(this.melribex.isPresent())
                    .append(", melribex.getId(): ").append(this.melribex.map(current -> current.getId()).orElse(null))
                    .append(", lastStartPosition: ").append(this.lastStartPosition)
                    .append(", currentPosition: ").append(this.currentPosition)
                    .append(", paused: ").append(this.paused.get())
                    .append(", sentStandardViewEvent: ").append(this.sentStandardViewEvent.get())
                    .append(", sentStartEvent: ").append(this.sentStartEvent.get())
                    .append(")");
        }
    }

    /**
     * Clears only the one-shot flags; positions and the span are reset by the callers that need
     * it.
     */
    private void resetState() {
        this.sentStartEvent.set(false);
        this.sentStandardViewEvent.set(false);
    }

    /**
     * Reports currentPosition minus lastStartPosition. For example, a span started at 2000 and now
     * at 5500 sends 3500. It is skipped when no span is open, the position is 0, the span is not
     * positive (such as after a backward seek), or no melribex is set. It leaves the span open;
     * callers move or clear lastStartPosition.
     */
    private void sendPlayDuration() {
        if (this.lastStartPosition < 0) {
            logDebug("lastStartPosition < 0");
            return;
        }
        final long playedDuration = this.currentPosition - this.lastStartPosition;
        final Melribex f = this.melribex.orElse(null);
        if (this.currentPosition > 0 && playedDuration > 0 && f != null) {
            logDebug("Tracking ping event playedDuration: " + playedDuration);
            // Fire-and-forget: the result is only mapped and ignored, and errors are logged rather
            // than passed back to the caller.
            this.melribexApi.melribexService.incrementDuration(f.getId(), playedDuration).subscribeOn(Schedulers.io()).map(MelribexApi$$Lambda$2.lambdaFactory$())
                    .observeOn(Schedulers.io())
                    .subscribe(ignored -> new StringBuilder("Incremented duration count for: ").append(f.getId()).append(" by ").append(playedDuration),
                            error -> Log.e("FG/MetricsVideoPlayerListener", "Error Incrementing play count for: " + f.getId(), (Throwable) error));
        } else {
            logDebug("NOT tracking ping event playedDuration: " + playedDuration);
        }
    }

    /**
     * Works like sendPlayDuration, but ends the span at the larger of currentPosition and the
     * player's own position. For example, a span starting at 0 whose last progress was at 9800
     * while the player reports 10000 sends 10000. It has the same skip conditions and leaves the
     * span open.
     */
    private void sendPlayedEvent() {
        if (this.lastStartPosition < 0) {
            logDebug("lastStartPosition < 0");
            return;
        }
        final long playedDuration = Math.max(this.currentPosition, this.videoView.player.playerControl.getCurrentPosition()) - this.lastStartPosition;
        final Melribex f = this.melribex.orElse(null);
        final Asset currentAsset = this.asset.orElse(null);

        if (this.currentPosition > 0 && playedDuration > 0 && f != null) {
            logDebug("Tracking ping event playedDuration: " + playedDuration);
            final MelribexPlayedEvent event = MelribexPlayedEvent.create();
            event.melribexId = f.getId();
            event.length = Flipagrams.getTotalDuration(f);
            event.ownMelribex = Flipagrams.isCreatedByCurrentUser(f);
            if (f.getCaption() != null) {
                event.hashtag = MelribexPlayedEvent.joinTexts(f.getCaption());
            }
            // Checked in the order landscape, portrait, square; if none matches, aspectRatio stays
            // unset.
            final Asset video = f.getOriginalVideo();
            if (Assets.isLandscape(video)) {
                event.aspectRatio = "Landscape";
            } else if (Assets.isPortrait(video)) {
                event.aspectRatio = "Portrait";
            } else if (Assets.isSquare(video)) {
                event.aspectRatio = "Square";
            }
            event.recommendationRequestId = f.getRecommendationRequestId();
            event.source = f.getSource();
            // Falls back to "UNKNOWN" when no asset came with the melribex.
            if (currentAsset != null) {
                event.transcodeSetting = currentAsset.getTranscodeSetting();
                event.videoPresetId = currentAsset.getPresetId();
            } else {
                event.transcodeSetting = "UNKNOWN";
                event.videoPresetId = "UNKNOWN";
            }
            event.position = this.currentPosition;
            event.playedDuration = playedDuration;
            event.send();
        } else {
            logDebug("NOT tracking ping event playedDuration: " + playedDuration);
        }
    }

    @Override
    public final void onMelribexSet(final Melribex nextMelribex, final Asset nextAsset) {
        updateMelribex(nextMelribex, nextAsset);
    }

    @Override
    public final void onProgress(final VideoAssetView view, final long position, final long duration) {
        // The first progress after a span closes opens a new span at this position.
        if (this.lastStartPosition < 0) {
            this.lastStartPosition = position;
        }
        this.currentPosition = position;

        // Fires at most once per reset: when playback reaches 3000 ms, or on the first progress
        // for clips shorter than 3000 ms. For example, a clip with duration 2500 triggers it at
        // position 0. The compareAndSet blocks repeats.
        if ((this.currentPosition >= 3000 || duration < 3000) && this.sentStandardViewEvent.compareAndSet(false, true)) {
            this.melribex.ifPresent(f -> logDebug("tracking standard event"));
        }
        logDebug("onPlayerPlaybackProgress");
    }

    @Override
    public final void onPlaybackStarted(VideoAssetView view) {
        // The flag is read and cleared in one step, so a resume is told apart from a fresh start.
        final boolean wasPaused = paused.getAndSet(false);
        // Only a start from position 0 counts as a new play. A fresh start clears the flags, so a
        // replay from 0 counts again. A resume after a pause keeps them, so the start event is not
        // sent twice.
        if (currentPosition <= 0) {
            if (!wasPaused) {
                resetState();
            }
            if (sentStartEvent.compareAndSet(false, true)) {
                melribex.ifPresent(f -> {
                    logDebug("tracking start event");
                    final MelribexStartedPlayingEvent event = MelribexStartedPlayingEvent.create(f);
                    event.send();
                    final MelribexApi api = melribexApi;
                    final String userId = MelribexApi.getUserIdOrDeviceId();
                    // Increments the play count on the io scheduler, chains the counts result,
                    // then on the main thread hands the melribex to playCountCallback; errors are
                    // only logged.
                    api.melribexService.incrementPlayCount(f.getId()).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$())
                            .map(AbstractApi$$Lambda$6.create(MelribexCounts.class, "melribex_counts"))
                            .flatMap(MelribexApi$$Lambda$1.lambdaFactory$(api, userId, f)).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ignored -> {
                                new StringBuilder("Incremented play count for: ").append(f.getId());
                                playCountCallback.call(f);
                            }, error -> Log.e("FG/MetricsVideoPlayerListener", "Error Incrementing play count for: " + f.getId(), (Throwable) error));
                });
            }
        }
        // A start or resume always opens a new span at the current position, so time before a
        // pause is not reported again.
        lastStartPosition = currentPosition;
        logDebug("onPlayerPlaybackStarted");
    }

    @Override
    public final void onPlaybackPaused(VideoAssetView videoAssetView) {
        // Set before reporting, so a seek or surface destruction that follows while paused does
        // not report the same span again.
        paused.set(true);
        sendPlayDuration();
        logDebug("onPlayerPlaybackPaused");
    }

    @Override
    public final void onPlaybackCompleted(VideoAssetView videoAssetView) {
        // Both sends run before the span is cleared, because each skips when lastStartPosition is
        // -1.
        sendPlayDuration();
        sendPlayedEvent();

        // Closing the span and zeroing the position makes the next progress open a fresh span and
        // the next start count as a new play.
        resetState();
        currentPosition = 0;
        lastStartPosition = -1;
        logDebug("onPlayerPlaybackCompleted");
    }

    @Override
    public final void onSeekTo(VideoAssetView videoAssetView, int millis) {
        final long current = System.currentTimeMillis();
        // Duration is sent only with an open span, while not paused, and at least 1000 ms of wall
        // time since the previous seek, so rapid scrubbing sends nothing. The new span starts at
        // the seek target.
        if (lastStartPosition >= 0 && !paused.get() && current - lastUpdateTime >= 1000) {
            sendPlayDuration();
        }
        // Updated on every seek, even one that sent nothing, so scrubbing with gaps under 1000 ms
        // keeps suppressing reports.
        lastUpdateTime = current;
        lastStartPosition = millis;
        logDebug("onPlayerSeekStarted");
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView videoAssetView) {
        // While paused, onPlaybackPaused has already reported this span, so it is not sent
        // twice.
        if (lastStartPosition >= 0 && !this.paused.get()) {
            sendPlayDuration();
        }
        // Sent even while paused, because the played event covers the whole span rather than only
        // the unreported part.
        sendPlayedEvent();

        currentPosition = 0;
        lastStartPosition = -1;
        resetState();
        logDebug("onPlayerUnprepared");
    }
}
