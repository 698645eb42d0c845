/*
 * Reads decoded PCM from the shared decoder and sends it to each downstream queue as resampler
 * messages, trimmed to the clip's time window. A clip with its enabled flag set, as the
 * extractor's silence clips have, gets only the clip and an end message, with no samples. For
 * other clips it reads output until the decoder's buffer info shows end of stream. It drops audio
 * before the decoder's start time and caps the total bytes at the clip's duration. It then sends
 * an end message, releases the shared decoder and clears the preparing flag so the extractor node
 * can open the next clip.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;
import android.util.Log;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipAudioExtractorDecoder;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioDecoderNode extends QueueProcessorNode {
    private AudioDecoderManager decoder;

    private final int[] trackIndices;

    public AudioDecoderNode(int queueId, AudioDecoderManager decoder, int... trackIndices) {
        super(queueId);
        this.trackIndices = trackIndices;
        this.decoder = decoder;
    }

    @Override
    public final String getNodeName() {
        return "AudioDecoderNode";
    }

    @Override
    protected final void processInput(Object message) {
        AudioDecoderMessage msg = (AudioDecoderMessage) message;
        // Type 1 messages are dropped here without anything being forwarded.
        if (msg.type == 1) {
            return;
        }
        ByteBuffer inputBuffer;
        ClipInfoAudio clipInfo = msg.clipInfo;

        // Each queue gets the clip first and then an empty message; no sample data is sent.
        if (clipInfo.enabled) {
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new AudioResamplerMessage(clipInfo));
            }
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new AudioResamplerMessage());
            }
        } else {
            long durationUs = clipInfo.duration;

            int outputSampleRate = decoder.decoder.sampleRate;
            int outputChannelCount = decoder.decoder.channelCount;
            // Samples are 16-bit, so each frame takes 2 bytes per channel.
            int outputBytesPerSample = outputChannelCount * 2;
            int bytesPerSecond = outputSampleRate * outputBytesPerSample;
            // Byte count of the clip's duration, rounded down to whole frames
            long remainingToWrite = durationUs * bytesPerSecond / 1000000L / outputBytesPerSample * outputBytesPerSample;
            // Stays false until the first non-empty buffer is sent; until then trimBuffer cuts the
            // audio that lies before the start time.
            boolean trimmedFirstBuffer = false;

            while ((decoder.decoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                // A new buffer is made on each pass because each filled buffer is handed
                // downstream inside a message.
                inputBuffer = ByteBuffer.allocate(1024 * 128);
                inputBuffer.order(ByteOrder.LITTLE_ENDIAN);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean gotBuffer = false;
                try {
                    // Polls until output arrives; on a stop request it clears the preparing flag
                    // so the extractor node isn't left blocked on the condition.
                    while (!gotBuffer) {
                        gotBuffer = decoder.decoder.readDecodedOutput(inputBuffer, info);
                        if (!gotBuffer && stopRequested.get()) {
                            decoder.clearPreparing();
                            return;
                        }
                    }
                } catch (NullPointerException npe) {
                    Log.i(tag, "NPE found");
                    engine.reportError("", npe);
                    return;
                }
                FlipAudioExtractorDecoder audioDecoder = decoder.decoder;
                // Returns the codec's output buffer without rendering once its data has been read.
                if (audioDecoder.outputBufferIndex >= 0) {
                    audioDecoder.decoder.releaseOutputBuffer(audioDecoder.outputBufferIndex, false);
                }
                if (info.size == 0) continue;
                long currentTimeUs = info.presentationTimeUs;
                inputBuffer = trimBuffer(inputBuffer, info, decoder.decoder.startTimeUs, remainingToWrite, trimmedFirstBuffer);
                // An empty buffer after trimming means the data lay wholly before the start time
                // or the byte budget was spent.
                boolean didNotTrim = inputBuffer.remaining() > 0;
                // Counting down the bytes sent is what caps later buffers at the clip's duration.
                remainingToWrite -= inputBuffer.remaining();
                if(!didNotTrim) {
                    Log.i(tag, "throwing away buffer for " + decoder.decoder.startTimeUs + " becoz: " + currentTimeUs);
                }
                if (didNotTrim) {
                    for (int trackIndex : trackIndices) {
                        offerToQueue(trackIndex, new AudioResamplerMessage(0, clipInfo, inputBuffer, info, decoder.decoder.sampleRate, decoder.decoder.channelCount));
                    }
                    trimmedFirstBuffer = true;
                }
            }
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new AudioResamplerMessage());
            }

            Log.i(tag, "about to release audioDecoderManager");
            // Release runs before clearPreparing because the woken extractor node opens this same
            // decoder object; a later release would null its new parts.
            decoder.release();
            decoder.clearPreparing();
            Log.i(tag, "released audioDecoderManager");
        }
    }

    /**
     * On the first buffer it drops the bytes before startTime; on every buffer it caps the kept
     * bytes at remainingBytesToWrite and sets bufferInfo.size to match. It may return a new empty
     * buffer.
     */
    private ByteBuffer trimBuffer(ByteBuffer inputBuffer, MediaCodec.BufferInfo bufferInfo, long startTime, long remainingBytesToWrite, boolean trimmedFirstBuffer) {
        long start = bufferInfo.presentationTimeUs;
        int sampleRate = decoder.decoder.sampleRate;
        int channels = decoder.decoder.channelCount;
        int bytesPerSample = 2;
        int bytesPerSecond = channels * bytesPerSample * sampleRate;

        // Example: 4096 bytes at 44100 Hz stereo (176400 B/s) last 4096 * 1000000 / 176400 = 23219
        // µs.
        long endTime = start + ((inputBuffer.remaining() * 1000000L) / bytesPerSecond);

        if (!trimmedFirstBuffer) {
            // A buffer that ends before the start time is replaced by an empty one, so the caller
            // drops it.
            if (endTime < startTime) {
                inputBuffer = ByteBuffer.allocate(0);
            } else {
                long trimStart = startTime > start ? startTime - start : 0L;
                // Example: a buffer at 0 µs with startTime 10000 µs at 176400 B/s trims 0.01 *
                // 176400 = 1764 bytes.
                int bytesToTrim = (int) ((trimStart * 1e-6 * bytesPerSecond));
                int size = inputBuffer.remaining() - bytesToTrim;
                // Round up to a multiple of 4 bytes
                size = (size + 3) & ~3;
                // Rounding the size up shrinks the trim to match: with 4096 bytes and 1763 to
                // trim, size 2333 becomes 2336 and only 1760 bytes are trimmed.
                bytesToTrim = inputBuffer.remaining() - size;
                // Absolute get and put move the kept bytes to the front in place without changing
                // the position.
                for (int i = 0; i < size; ++i) {
                    inputBuffer.put(i, inputBuffer.get(i + bytesToTrim));
                }
                size = Math.min(size, (int) remainingBytesToWrite);
                ((Buffer) inputBuffer).limit(size);
                bufferInfo.size = size;
            }
        } else {
            // After the first buffer, only the cap at the remaining byte count applies.
            int size = Math.min(inputBuffer.remaining(), (int) remainingBytesToWrite);
            ((Buffer) inputBuffer).limit(size);
            bufferInfo.size = size;
        }
        return inputBuffer;
    }
}
