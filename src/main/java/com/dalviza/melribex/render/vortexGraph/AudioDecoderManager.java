/*
 * Holds one audio extractor-decoder that the extractor and decoder nodes share. The lock,
 * condition and preparing flag make the extractor node wait before opening a new clip until the
 * decoder node has finished the previous one.
 */
package com.dalviza.melribex.render.vortexGraph;

import com.dalviza.melribex.render.FlipAudioExtractorDecoder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioDecoderManager {
    FlipAudioExtractorDecoder decoder;
    final Lock lock;
    final Condition condition;
    final AtomicBoolean preparing;

    public AudioDecoderManager() {
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.preparing = new AtomicBoolean(false);
        decoder = new FlipAudioExtractorDecoder();
    }

    /**
     * Each part is nulled after it is released, so a second call skips it.
     */
    public final void release() {
        FlipAudioExtractorDecoder decoder = this.decoder;
        if (decoder.extractor != null) {
            decoder.extractor.release();
            decoder.extractor = null;
        }
        if (decoder.decoder != null) {
            decoder.decoder.release();
            decoder.decoder = null;
        }
        decoder.bufferInfo = null;
    }

    /**
     * Clears the flag and wakes every waiter under the lock; the extractor node waits on this
     * condition before it opens the next clip.
     */
    public final void clearPreparing() {
        lock.lock();
        preparing.set(false);
        condition.signalAll();
        lock.unlock();
    }
}
