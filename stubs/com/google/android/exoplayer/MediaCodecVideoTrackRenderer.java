/*
 * Stand-in for com.google.android.exoplayer.MediaCodecVideoTrackRenderer (ExoPlayer r1, not
 * served): plays the video track of a SampleSource. With no device decoder here it draws no
 * frames: it takes the output surface, reports the video's size from the track format, and
 * follows playback as MediaCodecTrackRenderer describes.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.util.MimeTypes;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Message carrying the Surface to draw on. */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    /** Adjusts when frames are shown; none is used here. */
    public interface FrameReleaseTimeHelper {
    }

    private final EventListener eventListener;
    private Surface surface;
    /** The video's rotation as the caller knows it; -1 leaves the format's own. */
    private int rotationDegrees = -1;

    public MediaCodecVideoTrackRenderer(SampleSource source, Handler eventHandler, EventListener eventListener) {
        super(source, eventHandler);
        this.eventListener = eventListener;
    }

    public MediaCodecVideoTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
            FrameReleaseTimeHelper frameReleaseTimeHelper, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this(source, eventHandler, eventListener);
    }

    @Override
    protected boolean handlesTrack(MediaFormat mediaFormat) {
        return MimeTypes.isVideo(mediaFormat.mimeType);
    }

    @Override
    protected void onFormatEnabled(final MediaFormat format) {
        if (eventHandler == null || eventListener == null || format.width <= 0 || format.height <= 0) {
            return;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onVideoSizeChanged(format.width, format.height,
                        Math.max(rotationDegrees >= 0 ? rotationDegrees : format.rotationDegrees, 0), 1f);
            }
        });
    }

    /**
     * Sets the rotation of the video in degrees, for sources whose format does not carry it; -1
     * uses the format's.
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
