/*
 * Stand-in for com.google.android.exoplayer.MediaCodecTrackRenderer (ExoPlayer r1, not served):
 * the base of the renderers that play one track of a SampleSource through a device decoder.
 * There is no device decoder here, so it decodes nothing: it prepares its source, takes the
 * first track its subclass handles, and follows the player's position through that track's
 * duration, reporting ready and ended as playback would.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Told about the decoder; the stand-in never sets one up, so these are not called. */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final String decoderName;

        public DecoderInitializationException(MediaFormat format, Throwable cause, String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + format, cause);
            this.mimeType = format == null ? null : format.mimeType;
            this.decoderName = decoderName;
        }
    }

    public final CodecCounters codecCounters = new CodecCounters();

    protected final Handler eventHandler;
    private final SampleSource.SampleSourceReader source;
    private final int[] trackMap = new int[64];
    private int trackCount;
    private int enabledTrack = -1;
    private MediaFormat format;
    private long positionUs;
    private boolean sourceError;

    protected MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        this.source = source.register();
        this.eventHandler = eventHandler;
    }

    /** Whether this renderer plays a track of the given format. */
    protected abstract boolean handlesTrack(MediaFormat mediaFormat);

    @Override
    protected boolean doPrepare(long positionUs) throws ExoPlaybackException {
        if (!source.prepare(positionUs)) {
            return false;
        }
        trackCount = 0;
        for (int i = 0; i < source.getTrackCount() && trackCount < trackMap.length; i++) {
            if (handlesTrack(source.getFormat(i))) {
                trackMap[trackCount++] = i;
            }
        }
        return true;
    }

    @Override
    protected int getTrackCount() {
        return trackCount;
    }

    @Override
    protected MediaFormat getFormat(int track) {
        return source.getFormat(trackMap[track]);
    }

    @Override
    protected void onEnabled(int track, long positionUs, boolean joining) throws ExoPlaybackException {
        enabledTrack = trackMap[track];
        format = source.getFormat(enabledTrack);
        source.enable(enabledTrack, positionUs);
        this.positionUs = positionUs;
        onFormatEnabled(format);
    }

    /** Called with the format of the track that was enabled. */
    protected void onFormatEnabled(MediaFormat format) {
    }

    protected final MediaFormat getEnabledFormat() {
        return format;
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        source.disable(enabledTrack);
        enabledTrack = -1;
        format = null;
    }

    @Override
    protected void onReleased() throws ExoPlaybackException {
        source.release();
    }

    @Override
    protected void doSomeWork(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
    }

    @Override
    protected boolean isReady() {
        return !sourceError;
    }

    @Override
    protected boolean isEnded() {
        long durationUs = getDurationUs();
        return durationUs >= 0 && positionUs >= durationUs;
    }

    @Override
    protected void maybeThrowError() throws ExoPlaybackException {
        try {
            source.maybeThrowError();
        } catch (IOException e) {
            sourceError = true;
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected long getDurationUs() {
        return format == null ? UNKNOWN_TIME_US : format.durationUs;
    }

    @Override
    protected long getBufferedPositionUs() {
        return source.getBufferedPositionUs();
    }

    @Override
    protected void seekTo(long positionUs) throws ExoPlaybackException {
        this.positionUs = positionUs;
        source.seekToUs(positionUs);
    }
}
