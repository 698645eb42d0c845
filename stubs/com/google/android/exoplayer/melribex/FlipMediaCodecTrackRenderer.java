/*
 * Stand-in for com.google.android.exoplayer.melribex.FlipMediaCodecTrackRenderer, the app's
 * MediaCodec-based clip renderer, which the in-tree twin package lacks. There is no device
 * decoder here, so it opens no codec (codec stays null) and decodes nothing: it prepares its
 * SampleSource, offers the tracks its subclass supports, hands the enabled track's format to
 * onInputFormatChanged, follows the player's position through its clips (telling the Listener
 * of each clip change) and draws the clips' overlays on the overlay surface.
 */
package com.google.android.exoplayer.melribex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.google.android.exoplayer.melribex.ClipInfo.Overlay;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FlipMediaCodecTrackRenderer extends FlipTrackRenderer {

    /** Told about the decoder, as MediaCodecTrackRenderer's listener is. */
    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
    }

    /** Asks for a new render after the output surface changed. */
    public static final class ReinitHelper {
        public final AtomicBoolean renderRequested = new AtomicBoolean();
        public final Handler renderHandler;

        ReinitHelper() {
            // With no codec there is nothing to re-create: a request is simply marked done.
            renderHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    renderRequested.set(false);
                    return true;
                }
            });
        }
    }

    protected final Context context;
    protected final Handler eventHandler;
    protected final EventListener eventListener;
    protected final AtomicBoolean outputReady = new AtomicBoolean();
    protected final ReinitHelper reinitHelper = new ReinitHelper();
    /** The clips this renderer plays, in timeline order. */
    protected List<? extends ClipInfo> clips = Collections.emptyList();
    /** The decoder; null here, as there is no device decoder. */
    protected MediaCodec codec;
    /** 0 before input, 1 while playing, 2 once the input has ended. */
    protected int playbackState;
    protected Surface outputSurface;
    protected OverlayRenderer overlayRenderer;
    protected Surface overlaySurface;

    private final SampleSource.SampleSourceReader source;
    private int[] trackMap = new int[0];
    private int enabledTrack = -1;
    private long positionUs;
    private ClipInfo playingClip;

    protected FlipMediaCodecTrackRenderer(Context context, SampleSource source, Handler eventHandler,
            EventListener eventListener) {
        this.context = context;
        this.source = source.register();
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public void setOverlayRenderer(OverlayRenderer overlayRenderer) {
        this.overlayRenderer = overlayRenderer;
    }

    public void setOverlaySurface(Surface overlaySurface) {
        this.overlaySurface = overlaySurface;
    }

    /** Whether a track of this format can be played. */
    protected abstract boolean supportsFormat(MediaFormat mediaFormat) throws MediaCodecUtil.DecoderQueryException;

    /** Sets up a decoder for a format; not called here, as no decoder is opened. */
    protected abstract void configureCodec(MediaCodec codec, String codecName, boolean codecIsAdaptive,
            android.media.MediaFormat format);

    /** Takes a decoded buffer; not called here, as nothing is decoded. */
    protected abstract boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip)
            throws ExoPlaybackException;

    protected void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
    }

    protected void onOutputFormatChanged(android.media.MediaFormat format) {
    }

    protected boolean canReuseCodec(boolean codecIsAdaptive, MediaFormat oldFormat, MediaFormat newFormat) {
        return false;
    }

    protected void onPositionReset(long positionUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
        playingClip = null;
    }

    protected boolean hasValidSurface() {
        return true;
    }

    protected void releaseCodec() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        outputReady.set(false);
    }

    protected void releaseResources() {
    }

    @Override
    protected boolean prepare(long positionUs) throws ExoPlaybackException {
        if (!source.prepare(positionUs)) {
            return false;
        }
        int[] map = new int[source.getTrackCount()];
        int count = 0;
        try {
            for (int i = 0; i < map.length; i++) {
                if (supportsFormat(source.getFormat(i))) {
                    map[count++] = i;
                }
            }
        } catch (MediaCodecUtil.DecoderQueryException e) {
            throw new ExoPlaybackException(e);
        }
        int[] tracks = new int[count];
        System.arraycopy(map, 0, tracks, 0, count);
        trackMap = tracks;
        return true;
    }

    @Override
    protected int getTrackCount() {
        return trackMap.length;
    }

    @Override
    protected MediaFormat getFormat(int track) {
        return source.getFormat(trackMap[track]);
    }

    @Override
    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        super.onEnabled(track, positionUs, joining);
        enabledTrack = trackMap[track];
        source.enable(enabledTrack, positionUs);
        MediaFormatHolder holder = new MediaFormatHolder();
        holder.format = source.getFormat(enabledTrack);
        onInputFormatChanged(holder);
        onPositionReset(positionUs);
        playbackState = 1;
    }

    /** Narrowed: starting and stopping involve no codec work here. */
    @Override
    protected void onStarted() {
        trackState = STATE_STARTED;
    }

    @Override
    protected void onStopped() {
        trackState = STATE_ENABLED;
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        source.disable(enabledTrack);
        enabledTrack = -1;
        releaseCodec();
        releaseResources();
        playbackState = 0;
        super.onDisabled();
    }

    @Override
    protected void onReleased() throws ExoPlaybackException {
        source.release();
        super.onReleased();
    }

    @Override
    protected boolean isSourceReady() {
        return enabledTrack >= 0;
    }

    @Override
    protected boolean isReady() {
        return isSourceReady();
    }

    @Override
    protected long getCurrentPosition() {
        return positionUs;
    }

    @Override
    protected void maybeThrowError() throws ExoPlaybackException {
        try {
            source.maybeThrowError();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected void seekTo(long positionUs) throws ExoPlaybackException {
        source.seekToUs(positionUs);
        onPositionReset(positionUs);
    }

    @Override
    protected void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
        ClipInfo clip = null;
        for (ClipInfo candidate : clips) {
            if (positionUs >= candidate.startTime && positionUs < candidate.startTime + candidate.duration) {
                clip = candidate;
                break;
            }
        }
        if (clip != null && clip != playingClip) {
            playingClip = clip;
            if (listener != null) {
                listener.onClipChanged(clip);
            }
        }
        if (durationUs >= 0 && positionUs >= durationUs) {
            playbackState = 2;
        }
    }

    /** Draws the overlays on the overlay surface, over a cleared one. */
    protected void drawOverlays(List<Overlay> overlays) {
        Surface target = overlaySurface;
        if (target == null || !target.isValid() || overlayRenderer == null) {
            return;
        }
        Canvas canvas = target.lockCanvas(null);
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (overlays != null) {
                for (Overlay overlay : overlays) {
                    overlayRenderer.render(overlay, canvas);
                }
            }
        } finally {
            target.unlockCanvasAndPost(canvas);
        }
    }
}
