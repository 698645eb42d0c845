/*
 * Stand-in for com.google.android.exoplayer.extractor.ts.AdtsExtractor (ExoPlayer r1, not
 * served): reads an ADTS (raw AAC) stream frame by frame for its sample rate, channels and
 * duration (1024 samples a frame).
 */
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class AdtsExtractor implements Extractor {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    @Override
    public MediaFormat[] readTrackFormats(InputStream stream, long streamLength) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        byte[] header = new byte[7];
        int sampleRate = -1;
        int channels = -1;
        long frames = 0;
        // This stub scans every frame header to the end of the stream to count frames for a
        // duration. ExoPlayer's ADTS reader reports the duration as unknown.
        while (true) {
            try {
                input.readFully(header);
            } catch (EOFException e) {
                break;
            }
            if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) {
                if (frames == 0) {
                    return null;
                }
                break;
            }
            if (frames == 0) {
                int rateIndex = (header[2] >> 2) & 0xF;
                if (rateIndex >= SAMPLE_RATES.length) {
                    return null;
                }
                sampleRate = SAMPLE_RATES[rateIndex];
                channels = ((header[2] & 1) << 2) | ((header[3] >> 6) & 3);
            }
            int frameLength = ((header[3] & 3) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xE0) >> 5);
            if (frameLength < 7) {
                break;
            }
            input.skipBytes(frameLength - 7);
            frames += (header[6] & 3) + 1;
        }
        long durationUs = sampleRate > 0 ? frames * 1024 * 1000000L / sampleRate : -1;
        return new MediaFormat[] {MediaFormat.createAudioFormat("audio/mp4a-latm", MediaFormat.NO_VALUE,
                MediaFormat.NO_VALUE, durationUs, channels, sampleRate)};
    }
}
