package com.dalviza.melribex.host;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * A device's media extractor for a 16-bit PCM WAV file (the music tracks the server's stand-in
 * serves), which Robolectric's knows no track in: one "audio/raw" track, read as a device's WAV
 * extractor reads it, in samples of at most 32 KiB with their times; every sample is a sync frame
 * and a seek lands on the frame of the time asked for. A device decodes that track with its raw
 * audio decoder, which passes the PCM on ({@link DeviceHost#setUp()}). Any other file is
 * Robolectric's: the tracks a test gave {@link ShadowMediaExtractor#addTrack}.
 */
@Implements(MediaExtractor.class)
public class ShadowWavExtractor extends ShadowMediaExtractor {
    /** A device's WAV extractor reads at most this many bytes of PCM as one sample. */
    public static final int MAX_SAMPLE_SIZE = 32768;

    private MediaFormat format;
    private byte[] pcm;
    private int frameSize;
    private boolean selected;
    private int position;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try {
            byte[] file = Files.readAllBytes(new File(path).toPath());
            ByteBuffer riff = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
            if (file.length >= 12 && riff.getInt(0) == 0x46464952 && riff.getInt(8) == 0x45564157) { // "RIFF", "WAVE"
                int at = 12;
                int channels = 0;
                int sampleRate = 0;
                while (at + 8 <= file.length) {
                    int id = riff.getInt(at);
                    int size = (int) Math.min(riff.getInt(at + 4) & 0xffffffffL, file.length - at - 8);
                    if (id == 0x20746d66 && riff.getShort(at + 8) == 1 && riff.getShort(at + 22) == 16) { // "fmt ", PCM, 16-bit
                        channels = riff.getShort(at + 10);
                        sampleRate = riff.getInt(at + 12);
                    } else if (id == 0x61746164 && channels > 0) { // "data"
                        pcm = Arrays.copyOfRange(file, at + 8, at + 8 + size);
                        frameSize = 2 * channels;
                        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channels);
                        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_SAMPLE_SIZE);
                        format.setLong(MediaFormat.KEY_DURATION, sampleTime(pcm.length));
                        return;
                    }
                    at += 8 + size + (size & 1);
                }
            }
        } catch (IOException e) {
            // Not a file this extractor reads: Robolectric's answers for it.
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path);
    }

    @Implementation
    @Override
    protected int getTrackCount() {
        return format != null ? 1 : super.getTrackCount();
    }

    @Implementation
    @Override
    protected MediaFormat getTrackFormat(int index) {
        if (format == null) {
            return super.getTrackFormat(index);
        }
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return format;
    }

    @Implementation
    @Override
    protected void selectTrack(int index) {
        if (format == null) {
            super.selectTrack(index);
        } else {
            selected = true;
        }
    }

    @Implementation
    @Override
    protected void unselectTrack(int index) {
        if (format == null) {
            super.unselectTrack(index);
        } else {
            selected = false;
        }
    }

    @Implementation
    @Override
    protected int getSampleTrackIndex() {
        if (format == null) {
            return super.getSampleTrackIndex();
        }
        return selected && position < pcm.length ? 0 : -1;
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (format == null) {
            return super.readSampleData(buffer, offset);
        }
        if (getSampleTrackIndex() < 0) {
            return -1;
        }
        int size = sampleSize();
        buffer.clear();
        buffer.position(offset);
        buffer.put(pcm, position, size);
        buffer.limit(offset + size);
        buffer.position(offset);
        return size;
    }

    @Implementation
    @Override
    protected boolean advance() {
        if (format == null) {
            return super.advance();
        }
        position += sampleSize();
        return getSampleTrackIndex() >= 0;
    }

    /** For any other file 0, as Robolectric's extractor answers (it keeps no sample times). */
    @Implementation
    protected long getSampleTime() {
        return format == null ? 0 : getSampleTrackIndex() < 0 ? -1 : sampleTime(position);
    }

    @Implementation
    protected int getSampleFlags() {
        return format == null ? 0 : getSampleTrackIndex() < 0 ? -1 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (format != null) {
            long frame = Math.max(0, timeUs) * format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 1000000L;
            position = (int) Math.min(frame * frameSize, pcm.length);
        }
    }

    private int sampleSize() {
        return Math.min(MAX_SAMPLE_SIZE / frameSize * frameSize, pcm.length - position);
    }

    private long sampleTime(int bytes) {
        return bytes / frameSize * 1000000L / format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }
}
