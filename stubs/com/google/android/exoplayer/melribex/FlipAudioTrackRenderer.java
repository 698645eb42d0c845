/*
 * Stand-in for com.google.android.exoplayer.melribex.FlipAudioTrackRenderer, the app's audio clip
 * renderer, which the in-tree twin package lacks. With no device decoder here it plays no
 * sound: it follows the player through its audio clips as FlipMediaCodecTrackRenderer does and
 * keeps the volume it is sent (message 3).
 */
package com.google.android.exoplayer.melribex;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.util.MimeTypes;

import java.nio.ByteBuffer;
import java.util.List;

public class FlipAudioTrackRenderer extends FlipMediaCodecTrackRenderer {

    /** Message carrying the volume, a Float from 0 to 1. */
    public static final int MSG_SET_VOLUME = 3;

    /** 1 when this renderer's audio drives the volume levels told to the Listener, else 0. */
    private final int volumeTapsSource;
    private float volume = 1f;

    public FlipAudioTrackRenderer(Context context, SampleSource source, Handler eventHandler,
            List<ClipInfoAudio> clips, int volumeTapsSource) {
        super(context, source, eventHandler, null);
        this.clips = clips;
        this.volumeTapsSource = volumeTapsSource;
    }

    @Override
    public final TrackType getTrackType() {
        return TrackType.AUDIO;
    }

    @Override
    protected boolean supportsFormat(MediaFormat mediaFormat) {
        return MimeTypes.isAudio(mediaFormat.mimeType);
    }

    @Override
    protected void configureCodec(MediaCodec codec, String codecName, boolean codecIsAdaptive,
            android.media.MediaFormat format) {
        codec.configure(format, null, null, 0);
    }

    @Override
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        codec.releaseOutputBuffer(bufferIndex, false);
        return true;
    }

    @Override
    protected void onPositionReset(long positionUs) throws ExoPlaybackException {
        super.onPositionReset(positionUs);
        // Levels measured before the jump no longer match what plays.
        if (volumeTapsSource == 1 && listener != null) {
            listener.onVolumeTapsCleared();
        }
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
