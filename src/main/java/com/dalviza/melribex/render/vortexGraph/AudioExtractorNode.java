/*
 * Opens each clip on the shared decoder and feeds its compressed samples into the codec up to the
 * clip's end time. Under the manager's lock it first waits while a previous clip is still marked
 * preparing, then opens the decoder and sets the flag. Next it tells the decoder node to start
 * reading output, then runs the input loop. Clips with the enabled flag set, and clips whose open
 * throws IllegalArgumentException, become silence messages; type 1 messages are passed on as type
 * 1 decoder messages.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;
import android.net.Uri;
import android.util.Log;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipAudioExtractorDecoder;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.ByteBuffer;

public class AudioExtractorNode extends QueueProcessorNode {
    private final int[] trackIndices;
    private final AudioDecoderManager decoderManager;

    public AudioExtractorNode(int queueId, AudioDecoderManager decoderManager, int... trackIndices) {
        super(queueId);
        this.trackIndices = trackIndices;
        this.decoderManager = decoderManager;
    }

    @Override
    public final String getNodeName() {
        return "AudioExtractorNode";
    }

    @Override
    protected final void processInput(Object message) {
        AudioExtractorMessage msg = (AudioExtractorMessage) message;
        if (msg.type == 1) {
            for (int trackIndex : trackIndices) {
                // The clip is null because the decoder node ignores type 1 messages.
                offerToQueue(trackIndex, new AudioDecoderMessage(1, null));
            }
            return;
        }
        ClipInfoAudio clipInfo = msg.clipInfo;
        if (clipInfo.enabled) {
            // Silence is a new clip with the same duration, which the decoder node forwards
            // without any samples.
            sendSilence(clipInfo.duration);
            return;
        } else {
            Log.i(tag, "about to prepare audioDecoderManager");
            try {
                Uri uri = clipInfo.uri;
                long audioOffset = clipInfo.audioOffset;
                long durationUs = clipInfo.duration;
                boolean interrupted = false;
                decoderManager.lock.lock();
                try {
                    // Wait while the decoder is still in use by the previous clip
                    if (decoderManager.preparing.get()) {
                        decoderManager.condition.await();
                    }
                } catch (InterruptedException ie) {
                    // An interrupt skips the prepare below and keeps the thread's interrupt status.
                    ie.printStackTrace();
                    interrupted = true;
                    Thread.currentThread().interrupt();
                } finally {
                    // This runs in finally, so after an interrupt the lock is released and nothing
                    // is opened.
                    if (interrupted) {
                        decoderManager.lock.unlock();
                        return;
                    }
                    try {
                        decoderManager.decoder.open(uri, audioOffset, durationUs);
                    } catch (Exception e) {
                        // On a failed open the flag is cleared and the lock released before the
                        // rethrow; IllegalArgumentException is caught below, and other exceptions
                        // propagate.
                        decoderManager.preparing.set(false);
                        decoderManager.lock.unlock();
                        throw e;
                    }
                    // The flag marks the decoder as busy until the decoder node clears it.
                    decoderManager.preparing.set(true);
                    decoderManager.lock.unlock();
                }
            } catch (IllegalArgumentException iae) {
                Log.i(tag, "couldn't prepare audioDecoderManager, using silence instead");
                engine.reportError("", iae);
                sendSilence(clipInfo.duration);
                // Frees the shared decoder's extractor and codec if either one is set.
                decoderManager.release();
                return;
            }
            Log.i(tag, "prepared audioDecoderManager");
            // The decoder node is queued before input feeding starts, so the output of this clip
            // has a reader.
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new AudioDecoderMessage(0, clipInfo));
            }
            while (!decoderManager.decoder.inputEnded) {
                if (stopRequested.get()) return;
                FlipAudioExtractorDecoder audioDecoder = decoderManager.decoder;
                ByteBuffer[] inputBuffers = audioDecoder.decoder.getInputBuffers();
                // Waits up to 100000 µs for a free input buffer; on timeout the loop retries after
                // checking for a stop request.
                int inputIndex = audioDecoder.decoder.dequeueInputBuffer(100000L);
                if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                }
                ByteBuffer buffer = inputBuffers[inputIndex];
                int sampleSize = audioDecoder.extractor.readSampleData(buffer, 0);
                long sampleTime = audioDecoder.extractor.getSampleTime();
                // A sample stamped exactly at endTimeUs is still queued.
                if (sampleTime <= audioDecoder.endTimeUs && sampleSize >= 0) {
                    audioDecoder.decoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, audioDecoder.extractor.getSampleFlags());
                    audioDecoder.extractor.advance();
                    continue;
                }
                // Past the clip's end or out of samples: signal end of stream
                audioDecoder.inputEnded = true;
                // inputEnded is set before this call, so the loop ends after this one empty
                // end-of-stream buffer.
                audioDecoder.decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }

    /**
     * Sends each queue a made-up clip that keeps only the caller's duration, wrapped in a type 0
     * decoder message.
     */
    private void sendSilence(long durationUs) {
        ClipInfoAudio clipInfo = new ClipInfoAudio(null, 0L, durationUs, 1.0f, 0L, true);
        for (int trackIndex : trackIndices) {
            offerToQueue(trackIndex, new AudioDecoderMessage(0, clipInfo));
        }
    }
}
