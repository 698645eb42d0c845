/*
 * Stand-in for com.google.android.exoplayer.MediaCodecAudioTrackRenderer (ExoPlayer r1, not
 * served): plays the audio track of a SampleSource. With no device decoder here it plays no
 * sound: it keeps the volume it is sent and follows playback as MediaCodecTrackRenderer
 * describes.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.util.MimeTypes;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Message carrying the volume, a Float from 0 to 1. */
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);
    }

    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, Handler eventHandler, EventListener eventListener) {
        super(source, eventHandler);
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
        this(source, eventHandler, eventListener);
    }

    @Override
    protected boolean handlesTrack(MediaFormat mediaFormat) {
        return MimeTypes.isAudio(mediaFormat.mimeType);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
