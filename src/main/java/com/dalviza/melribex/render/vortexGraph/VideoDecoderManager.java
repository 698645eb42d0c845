/*
 * Shares one extractor-and-codec wrapper between VideoExtractorNode, which creates, starts and
 * feeds it, and VideoDecoderNode, which drains its output. A busy flag, lock and condition make
 * the next clip's setup wait until the current clip calls releaseWaiters. releaseDecoder frees and
 * nulls the extractor and codec so that a later clip can create fresh ones.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;

import com.dalviza.melribex.render.FlipVideoExtractorDecoder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoDecoderManager {
    final Lock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    /**
     * Set true by VideoExtractorNode once it takes the decoder, and cleared only by
     * releaseWaiters.
     */
    final AtomicBoolean decoderBusy = new AtomicBoolean(false);
    FlipVideoExtractorDecoder decoder;

    /**
     * The null checks make repeated calls harmless. Nulling the extractor is also what lets the
     * next clip pass VideoExtractorNode's check that no extractor is left over.
     */
    public final void releaseDecoder() {
        if (this.decoder.extractor != null) {
            this.decoder.extractor.release();
            this.decoder.extractor = null;
        }
        if (this.decoder.decoder != null) {
            this.decoder.decoder.release();
            this.decoder.decoder = null;
        }
    }

    /**
     * Clears the flag and signals under the lock, so a thread blocked in VideoExtractorNode's
     * condition.await wakes and proceeds with the next clip.
     */
    public final void releaseWaiters() {
        lock.lock();
        decoderBusy.set(false);
        condition.signalAll();
        lock.unlock();
    }

    // Returns the next decoded output buffer, or null if none is ready yet.
    public final FlipVideoExtractorDecoder.DecodedBuffer nextBuffer() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The timeout is 100000 µs, so each call blocks for at most 100 ms. Every negative status
        // code gives null, and only a real buffer index is wrapped.
        int outputIndex = this.decoder.decoder.dequeueOutputBuffer(info, 100000L);
        return outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER
                && outputIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                && outputIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                && outputIndex >= 0 ? this.decoder.new DecodedBuffer(outputIndex, info) : null;
    }

    public VideoDecoderManager() {
        decoder = new FlipVideoExtractorDecoder();
    }
}
