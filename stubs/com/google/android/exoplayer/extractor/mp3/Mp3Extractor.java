/*
 * Stand-in for com.google.android.exoplayer.extractor.mp3.Mp3Extractor (ExoPlayer r1, not
 * served): skips an ID3v2 tag, reads the first MPEG audio frame header for the sample rate,
 * channels and bitrate, and gives the duration from a Xing/Info frame count or, for a
 * constant bitrate, from the stream length.
 */
package com.google.android.exoplayer.extractor.mp3;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads only the stream's opening bytes and returns one audio track format, with the duration
 * taken from a Xing/Info frame count or, failing that, from the stream length at the first frame's
 * bitrate; it passes on no samples. ExoPlayer's Mp3Extractor instead sends the track and its
 * samples to an ExtractorOutput over repeated read calls and supports seeking.
 */
public final class Mp3Extractor implements Extractor {
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};
    private static final int[] BITRATES_V1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int MAX_SYNC_BYTES = 128 * 1024;

    @Override
    public MediaFormat[] readTrackFormats(InputStream stream, long streamLength) throws IOException {
        BufferedInputStream buffered = new BufferedInputStream(stream, 16);
        DataInputStream input = new DataInputStream(buffered);
        byte[] head = new byte[10];
        long consumed = 0;
        buffered.mark(10);
        try {
            input.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            int tagSize = ((head[6] & 0x7F) << 21) | ((head[7] & 0x7F) << 14) | ((head[8] & 0x7F) << 7) | (head[9] & 0x7F);
            input.skipBytes(tagSize);
            consumed = 10 + tagSize;
        } else {
            buffered.reset();
        }
        int header = input.readInt();
        consumed += 4;
        int synced = 0;
        while ((header & 0xFFE00000) != 0xFFE00000 || !validHeader(header)) {
            if (++synced > MAX_SYNC_BYTES) {
                return null;
            }
            header = (header << 8) | (input.readUnsignedByte());
            consumed++;
        }
        int versionBits = (header >>> 19) & 3;
        int layerBits = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 0xF;
        int sampleRateIndex = (header >>> 10) & 3;
        int channelMode = (header >>> 6) & 3;
        boolean version1 = versionBits == 3;
        int sampleRate = SAMPLE_RATES_V1[sampleRateIndex] / (version1 ? 1 : versionBits == 2 ? 2 : 4);
        int bitrateKbps = version1 ? BITRATES_V1_L3[bitrateIndex] : BITRATES_V2_L3[bitrateIndex];
        int channels = channelMode == 3 ? 1 : 2;
        int samplesPerFrame = layerBits == 3 ? 384 : (version1 || layerBits == 2) ? 1152 : 576;

        long durationUs = -1;
        byte[] frame = new byte[64];
        int read = input.read(frame);
        int xingOffset = version1 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17);
        if (read >= xingOffset + 12) {
            int tag = ((frame[xingOffset] & 0xFF) << 24) | ((frame[xingOffset + 1] & 0xFF) << 16)
                    | ((frame[xingOffset + 2] & 0xFF) << 8) | (frame[xingOffset + 3] & 0xFF);
            int flags = frame[xingOffset + 7] & 0xFF;
            if ((tag == 0x58696e67 || tag == 0x496e666f) && (flags & 1) != 0) {
                long frames = ((frame[xingOffset + 8] & 0xFFL) << 24) | ((frame[xingOffset + 9] & 0xFF) << 16)
                        | ((frame[xingOffset + 10] & 0xFF) << 8) | (frame[xingOffset + 11] & 0xFF);
                durationUs = frames * samplesPerFrame * 1000000L / sampleRate;
            }
        }
        if (durationUs < 0 && streamLength > 0 && bitrateKbps > 0) {
            long audioBytes = streamLength - Math.max(0, consumed - 4);
            durationUs = audioBytes * 8000L / bitrateKbps;
        }
        return new MediaFormat[] {MediaFormat.createAudioFormat("audio/mpeg", bitrateKbps * 1000,
                MediaFormat.NO_VALUE, durationUs, channels, sampleRate)};
    }

    private static boolean validHeader(int header) {
        return ((header >>> 19) & 3) != 1 && ((header >>> 17) & 3) != 0 && ((header >>> 12) & 0xF) != 0xF
                && ((header >>> 12) & 0xF) != 0 && ((header >>> 10) & 3) != 3;
    }
}
