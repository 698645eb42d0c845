/*
 * Turns video player callbacks into latency metrics: the time from playback ready to the first
 * started callback, and the length of each stall after playback has started. onPlaybackReady
 * stamps a start time. onPlaybackStarted then sends one started event per ready cycle, for URIs
 * whose scheme starts with http once a melribex is set, and enters the playing state. A buffering
 * callback while playing opens a block, and the next onPlaying closes it with its duration. If the
 * view stops or its surface is destroyed first, logVideoEvent reports the pending wait with the
 * end reason "skip".
 */
package com.dalviza.melribex.metrics;

import android.net.Uri;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.melribex.Asset;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.metrics.events.debug.VideoBlockEndEvent;
import com.dalviza.melribex.metrics.events.debug.VideoBlockStartEvent;
import com.dalviza.melribex.metrics.events.debug.VideoPlaybackStartedEvent;
import com.dalviza.melribex.player.AbstractVideoListener;
import com.dalviza.melribex.player.VideoAssetView;
import com.dalviza.melribex.util.Strings;

public class LatencyLoggingVideoPlayerListener extends AbstractVideoListener implements VideoAssetView.VideoListener {

    Melribex melribex = null;
    /**
     * Set in onPlaybackReady and -1 until then; both the started event's load time and the skipped
     * first-play time are measured from it.
     */
    private long loadStartTime = -1;
    /**
     * Allows at most one start report per ready cycle; set by a sent started event or a skipped
     * first-play, cleared by onPlaybackReady.
     */
    private boolean playbackLogged = false;
    /**
     * True once the current block has been reported, by onPlaying or by logVideoEvent, so each
     * block is closed at most once.
     */
    private boolean blockEnded = false;

    /**
     * Wall-clock start of the current block; a block starting at 5000 ms and ending at 5300 ms
     * reports 300 ms.
     */
    private long blockStartTime = 0;

    // 0 - idle
    // 1 - blocked
    // 2 - playing
    private int state = 0;

    // 1 - ready
    private int readyState = Integer.MIN_VALUE;

    private synchronized void setMelribex(Melribex melribex) {
        this.melribex = melribex;
    }

    @Override
    public final void onBuffering(VideoAssetView videoAssetView) {
        super.onBuffering(videoAssetView);

        // Only a stall after a reported start opens a block; buffering before that leaves the
        // state idle.
        if (state == 2) {
            final VideoBlockStartEvent videoBlockStartEvent = new VideoBlockStartEvent();
            String melribexId = melribex.getId();
            videoBlockStartEvent.blockId = melribexId;
            videoBlockStartEvent.send();

            blockStartTime = System.currentTimeMillis();
            state = 1;
            blockEnded = false;
        }
    }

    @Override
    public final void onPlaying(VideoAssetView videoAssetView) {
        super.onPlaying(videoAssetView);
        // Skips a block already closed by logVideoEvent, so no second end event is sent.
        if (state == 1 && !blockEnded) {
            VideoBlockEndEvent videoBlockEndEvent = new VideoBlockEndEvent();
            // VideoBlockEndEvent sends blockId as leave_type and endReason as video_id, so the
            // melribex id lands under video_id, as in the block start event.
            videoBlockEndEvent.blockId = "null";
            videoBlockEndEvent.endReason = melribex.getId();
            videoBlockEndEvent.durationMs = System.currentTimeMillis() - blockStartTime;
            videoBlockEndEvent.send();

            blockEnded = true;
        }
        // A buffering end moves the state from blocked back to playing; idle stays idle.
        if (state == 1) {
            state = 2;
        }
    }

    @Override
    public final void onPlaybackCompleted(VideoAssetView videoAssetView) {
        super.onPlaybackCompleted(videoAssetView);
        // Back to idle, so later buffering opens no block and a stop reports only an unsent
        // first-play.
        state = 0;
    }

    @Override
    public final void onSurfaceDestroyed(VideoAssetView videoAssetView) {
        super.onSurfaceDestroyed(videoAssetView);
        // Reports the pending wait but keeps the state, so a later onPlaying still moves blocked
        // back to playing, with blockEnded suppressing a second end event.
        logVideoEvent("skip");
    }

    @Override
    public final void onMelribexSet(Melribex melribex, Asset asset) {
        setMelribex(melribex);
    }

    @Override
    public final void onPlaybackReady(VideoAssetView videoAssetView) {
        playbackLogged = false;
        loadStartTime = System.currentTimeMillis();
    }

    @Override
    public final void onPlaybackStarted(VideoAssetView videoAssetView) {
        readyState = 1;

        // Only the last branch sends; the others log and leave playbackLogged false, so a later
        // start in the same cycle can still report.
        if (!playbackLogged) {
            if (videoAssetView.player.getUri() == null) {
                Log.d("FG/LatencyLoggingVideoPlayerListener", "No video URI");
            } else if (!Optional.ofNullable(videoAssetView.player.getUri()).map(Uri::getScheme)
                    .map((String scheme) -> scheme.toLowerCase())
                    .map(Strings::trimToNull)
                    .filter((String scheme) -> scheme.startsWith("http")).isPresent()) {
                // For logging purposes, we want to ignore videos stored locally.
                Log.d("FG/LatencyLoggingVideoPlayerListener", "Video is from file system");
            } else if (melribex == null) {
                Log.d("FG/LatencyLoggingVideoPlayerListener", "No Melribex");
            } else {
                playbackLogged = true;
                // Measured from onPlaybackReady, so this covers the initial buffering.
                final long msToPlay = System.currentTimeMillis() - loadStartTime;
                // Ready at 1000 ms and started at 1450 ms gives loadTimeMs 450.
                final VideoPlaybackStartedEvent videoPlaybackStartedEvent = new VideoPlaybackStartedEvent();
                videoPlaybackStartedEvent.host = videoAssetView.player.getUri().getHost();
                videoPlaybackStartedEvent.melribexId = melribex.getId();
                videoPlaybackStartedEvent.playSource = "null";
                // Counted as recommended when the melribex carries a non-empty recommendation
                // request id.
                videoPlaybackStartedEvent.recommended = Optional.ofNullable(melribex)
                        .map(current -> !TextUtils.isEmpty(melribex.getRecommendationRequestId()))
                        .orElse(false);

                videoPlaybackStartedEvent.loadTimeMs = msToPlay;

                videoPlaybackStartedEvent.send();

                // Only a sent started event enters playing, so stalls are tracked just for network
                // videos with a melribex set.
                state = 2;
            }
        }

    }

    @Override
    public final void onStopped(VideoAssetView videoAssetView) {
        super.onStopped(videoAssetView);
        logVideoEvent("skip");

        // Reset after logVideoEvent, which needs the old state to choose its event.
        state = 0;
    }

    /**
     * Sends at most one event: a first-play when idle with no start reported, or a block end when
     * a block is still open; the playing state sends nothing.
     */
    private void logVideoEvent(String endReason) {
        if (state == 0) {
            if (!playbackLogged && melribex != null) {
                TTEventUtils.getInstance().events().videoFirstPlay("other",
                        MetricsGlobals.getCurrentGlobals().getLocation().orElse(""),
                        MetricsGlobals.getPreviousGlobals().getLocation().orElse(""),
                        System.currentTimeMillis() - loadStartTime,
                        0,
                        endReason,
                        melribex.getId());
                // Also stops onPlaybackStarted from logging until the next onPlaybackReady.
                playbackLogged = true;
            }
        } else if (state == 1) {
            if (!blockEnded) {
                TTEventUtils.getInstance().events().videoBlockEnd("other",
                        MetricsGlobals.getCurrentGlobals().getLocation().orElse(""),
                        MetricsGlobals.getPreviousGlobals().getLocation().orElse(""),
                        System.currentTimeMillis() - blockStartTime,
                        endReason,
                        melribex.getId());
                blockEnded = true;
            }
        }
    }

}
