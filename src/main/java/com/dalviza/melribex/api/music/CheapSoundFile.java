/*
 * Turns a sound file into one gain per 1152-sample frame for drawing. fromPath picks the reader:
 * files whose header says RIFF/WAVE go to readWav, all others to decode, which runs the platform
 * decoder. Both feed 16-bit samples into a GainCounter and build the result from its finish(). An
 * instance keeps the path, rate, channel count and gains it was built with and offers no way to
 * change them.
 */
package com.dalviza.melribex.api.music;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * The loudness outline of a sound file, as the waveform views draw it: the file is cut into frames
 * of {@link #getSamplesPerFrame()} samples and each frame gets one gain, the peak amplitude of its
 * samples scaled to 0..255 like the gains of an MP3 frame. PCM WAV files are read directly; every
 * other format is decoded with the platform's MediaExtractor and MediaCodec.
 */
public class CheapSoundFile {
    /**
     * Samples per channel in one frame; at 44100 Hz one frame spans 1152 / 44100 ≈ 26 ms of sound.
     */
    private static final int SAMPLES_PER_FRAME = 1152;

    private final String filePath;
    private final int sampleRate;
    private final int channels;
    /**
     * One entry per frame, each 0..255; the last frame may cover fewer samples than a full one.
     */
    private final int[] frameGains;

    CheapSoundFile(String filePath, int sampleRate, int channels, int[] frameGains) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameGains = frameGains;
    }

    /**
     * Reads the sound file at the given path.
     *
     * @throws IOException if the file can't be read or holds no audio track
     */
    public static CheapSoundFile fromPath(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new IOException("No sound file at " + filePath);
        }
        if (isWav(file)) {
            return readWav(file);
        }
        return decode(file);
    }

    /**
     * True when both are null, or both come from the same file and have the same frames.
     */
    public static boolean isSame(CheapSoundFile a, CheapSoundFile b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.filePath.equals(b.filePath) && a.sampleRate == b.sampleRate
                && Arrays.equals(a.frameGains, b.frameGains);
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Looks only at the first 12 bytes: "RIFF" at byte 0 and "WAVE" at byte 8; a file that yields
     * fewer than 12 bytes is not taken as WAV.
     */
    private static boolean isWav(File file) throws IOException {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            int n = in.read(head);
            return n == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE");
        }
    }

    /**
     * Reads a 16-bit PCM WAV file chunk by chunk: "fmt " gives the rate and channels, "data" the
     * samples.
     */
    private static CheapSoundFile readWav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // Skips the 12-byte RIFF header isWav already checked; what follows is a run of
            // chunks, each with an 8-byte header of a four-letter id and a little-endian length.
            in.skipBytes(12);
            int sampleRate = 0, channels = 0, bits = 0;
            byte[] chunkHeader = new byte[8];
            while (true) {
                try {
                    in.readFully(chunkHeader);
                } catch (java.io.EOFException e) {
                    // Running out of chunks before a "data" chunk means there are no samples to
                    // measure.
                    throw new IOException("No data chunk in " + file);
                }
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                int size = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Offsets in the fmt chunk: format tag at 0 (1 is plain PCM), channels at 2,
                    // sample rate at 4, bits per sample at 14.
                    int format = b.getShort(0) & 0xffff;
                    channels = b.getShort(2) & 0xffff;
                    sampleRate = b.getInt(4);
                    bits = b.getShort(14) & 0xffff;
                    if (format != 1 || bits != 16) {
                        throw new IOException("Only 16-bit PCM WAV is read, not format " + format + "/" + bits + " bits");
                    }
                } else if (id.equals("data")) {
                    // Rate and channels come from an earlier fmt chunk; a zero here means none was
                    // seen yet.
                    if (sampleRate == 0 || channels == 0) {
                        throw new IOException("WAV data before its format in " + file);
                    }
                    byte[] data = new byte[size];
                    in.readFully(data);
                    ShortBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    GainCounter counter = new GainCounter(channels);
                    counter.add(samples);
                    return new CheapSoundFile(file.getAbsolutePath(), sampleRate, channels, counter.finish());
                } else {
                    // RIFF pads odd-sized chunks with one byte, so a 7-byte chunk is skipped as 8
                    // to land on the next header.
                    in.skipBytes(size + (size & 1));
                }
            }
        }
    }

    /**
     * Decodes the first audio track of the file to 16-bit PCM and measures it frame by frame.
     */
    private static CheapSoundFile decode(File file) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with audio/, so a file that also has a
            // video track still works.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + file);
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            GainCounter counter = new GainCounter(channels);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // Input and output share one loop: each pass offers at most one compressed
                    // sample and takes at most one decoded buffer, each wait capped at 10000 µs,
                    // so neither side blocks the other.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(input, 0);
                        if (size < 0) {
                            // When the extractor has no more samples, an empty buffer flagged
                            // end-of-stream tells the decoder to flush; the loop keeps draining
                            // output until that flag comes back.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer output = codec.getOutputBuffer(outIndex);
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        // Only the bytes from info.offset to info.offset + info.size hold samples,
                        // read as 16-bit values in the device's native byte order.
                        counter.add(output.slice().order(ByteOrder.nativeOrder()).asShortBuffer());
                    }
                    // Every dequeued output buffer goes back to the codec, empty or not, or the
                    // decoder runs out of buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoded rate and channel count may differ from what the container
                    // declared, so both are taken again, and the counter's frame size follows the
                    // new channel count from its next add.
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    counter.channels = Math.max(1, channels);
                }
            }
            return new CheapSoundFile(file.getAbsolutePath(), sampleRate, channels, counter.finish());
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Couldn't decode " + file, e);
        } finally {
            if (codec != null) {
                try {
                    // stop throws when the codec was created but never started, for example when
                    // configure failed; release must still run.
                    codec.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Collects interleaved samples into frames of SAMPLES_PER_FRAME samples per channel and keeps
     * the peak of each frame, scaled from 0..32767 to 0..255.
     */
    private static final class GainCounter {
        private int channels;
        /**
         * Room for 1024 frames at first, doubled when full; finish trims it to the frames actually
         * filled.
         */
        private int[] gains = new int[1024];
        private int count;
        /**
         * inFrame counts interleaved values in the current frame and peak holds their largest
         * absolute value.
         */
        private int inFrame;
        private int peak;

        GainCounter(int channels) {
            this.channels = Math.max(1, channels);
        }

        void add(ShortBuffer samples) {
            // A frame spans all channels: stereo gives 1152 * 2 = 2304 values. Frames carry across
            // calls, so a buffer ending mid-frame continues in the next add.
            int perFrame = SAMPLES_PER_FRAME * channels;
            while (samples.hasRemaining()) {
                // Widening to int before abs makes -32768 become 32768 instead of staying
                // negative.
                int value = Math.abs((int) samples.get());
                if (value > peak) {
                    peak = value;
                }
                if (++inFrame == perFrame) {
                    push();
                }
            }
        }

        private void push() {
            if (count == gains.length) {
                gains = Arrays.copyOf(gains, count * 2);
            }
            // Scales the peak by 255 / 32767: a peak of 16384 gives 16384 * 255 / 32767 = 127,
            // full scale 32767 gives 255.
            gains[count++] = Math.min(255, peak * 255 / 32767);
            inFrame = 0;
            peak = 0;
        }

        int[] finish() {
            // A trailing partial frame still gets its own gain, so 1152 + 10 samples per channel
            // yield two frames.
            if (inFrame > 0) {
                push();
            }
            return Arrays.copyOf(gains, count);
        }
    }
}
