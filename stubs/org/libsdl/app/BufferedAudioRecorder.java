/*
 * Stand-in for org.libsdl.app.BufferedAudioRecorder of the vendor media SDK (no source or
 * artifact here): the microphone recorder (android.media.AudioRecord, 44.1 kHz, mono, 16-bit)
 * whose buffers go to an AudioRecorderInterface. The app only sets it up and stops it.
 */
package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class BufferedAudioRecorder {
    private static final String TAG = "BufferedAudioRecorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private final AudioRecorderInterface output;
    private AudioRecord audioRecord;

    public BufferedAudioRecorder(AudioRecorderInterface output) {
        this.output = output;
    }

    /** Sets up the recorder; tells the output when the microphone can't be used. */
    public void init() {
        if (audioRecord != null) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, ENCODING), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, ENCODING, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                output.lackPermission();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "init failed", e);
            audioRecord = null;
            output.lackPermission();
        }
    }

    /** Stops a running capture and closes its WAV file. */
    public synchronized void stopRecording() {
        if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop failed", e);
        }
        output.closeWavFile();
    }
}
