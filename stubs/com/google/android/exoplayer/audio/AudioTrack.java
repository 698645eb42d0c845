/*
 * Stand-in for com.google.android.exoplayer.audio.AudioTrack (ExoPlayer r1, not served). The app
 * names only its two error types, which the audio renderer stand-in, playing no sound, never
 * raises.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
        public final int audioTrackState;

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize) {
            super("AudioTrack init failed: " + audioTrackState + ", Config(" + sampleRate + ", " + channelConfig
                    + ", " + bufferSize + ")");
            this.audioTrackState = audioTrackState;
        }
    }

    public static final class WriteException extends Exception {
        public final int errorCode;

        public WriteException(int errorCode) {
            super("AudioTrack write failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }
}
