/*
 * Opens each clip's file, builds a decoder that renders to the synchronizer's surface, and feeds
 * it demuxed samples until the trimmed end or the end of the file. It waits on VideoDecoderManager
 * while the previous clip still holds the shared decoder, then marks it busy. It tells its outputs
 * to start draining before it begins feeding, so draining and feeding run side by side. onStop
 * frees the decoder and wakes any waiter.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.dalviza.melribex.render.FlipVideoExtractorDecoder;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoExtractorNode extends QueueProcessorNode {
    private final SurfaceTextureSynchronizer synchronizer;
    private final VideoDecoderManager decoderManager;
    private final int[] outputs;
    private ClipInfoVideo clip;

    @Override
    protected final void processInput(Object _msg) {
        VideoExtractorMessage msg = (VideoExtractorMessage) _msg;
        if (msg.type == 1) {
            for(int index : outputs) {
                offerToQueue(index, new VideoDecoderMessage(1, null, true));
            }

            return;
        }

        clip = msg.clip;

        Log.i(tag, "about to prepare videoDecoderManager");

        Uri uri = clip.uri;
        long trimStartMillis = clip.trimStart;
        long trimEndInclusiveMs = clip.duration;
        Surface surface = synchronizer.holder.surface;
        FlipVideoExtractorDecoder decoder = decoderManager.decoder;

        // Wait until the previous clip has released the decoder
        decoderManager.lock.lock();
        try {
            if(decoderManager.decoderBusy.get()) {
                // await releases the lock until releaseWaiters signals. The flag is checked once,
                // and an interrupt is printed before setup continues.
                decoderManager.condition.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            decoderManager.lock.unlock();
        }

        decoderManager.decoderBusy.set(true);
        String TAG = "FlipVideoExtractorDecoder";
        com.dalviza.melribex.Log.debug(TAG, "Setting data source: " + uri.getPath());
        try {
            if (decoder.extractor != null) {
                // An extractor left over from an unreleased clip throws IllegalStateException,
                // which the IOException catch below does not handle.
                throw new IllegalStateException();
            }
            decoder.extractor = new MediaExtractor();
            decoder.extractor.setDataSource(uri.getPath());
            // Trim values are compared with sample times and passed to seekTo, so they act as
            // microseconds. For example, trimStart 1000000 and duration 4000000 give an end of
            // 5000000.
            decoder.startTimeUs = trimStartMillis;
            decoder.endTimeUs = trimEndInclusiveMs + trimStartMillis;
            decoder.endOfStream = false;
        } catch (IOException e) {
            e.printStackTrace();
            decoderManager.releaseDecoder();
            engine.reportError(uri.getPath(), e);
            return;
        }

        int index = decoder.selectVideoTrack();
        MediaFormat trackFormat = decoder.extractor.getTrackFormat(index);

        try {
            // A codec left over from an earlier clip is released before it is replaced.
            if(decoder.decoder != null) {
                decoder.decoder.release();
            }

            decoder.decoder = MediaCodec.createDecoderByType(FlipVideoExtractorDecoder.getMimeType(trackFormat));
            MediaCodec c = decoder.decoder;
            // Configuring with the surface sends decoded frames straight to the synchronizer's
            // surface texture.
            c.configure(trackFormat, surface, null, 0);
            c.start();
        } catch(Exception e) {
            e.printStackTrace();
            decoderManager.releaseDecoder();
            engine.reportError(uri.getPath(), e);
            return;
        }
        // Mode 0 is MediaExtractor.SEEK_TO_PREVIOUS_SYNC, so decoding may start before the trim
        // start, and VideoDecoderNode discards those frames.
        decoder.extractor.seekTo(trimStartMillis, 0);

        Log.i(tag, "prepared videoDecoderManager");

        // Sent before feeding, so VideoDecoderNode begins draining while this thread fills the
        // input, and endOfStream is still false here.
        for(int _index : outputs) {
            offerToQueue(_index, new VideoDecoderMessage(0, clip, this.decoderManager.decoder.endOfStream));
        }

        while(!this.decoderManager.decoder.endOfStream && !stopRequested.get()) {
            ByteBuffer[] inputBuffers = decoder.decoder.getInputBuffers();
            index = decoder.decoder.dequeueInputBuffer(100000);
            // -1 is MediaCodec.INFO_TRY_AGAIN_LATER, meaning no input buffer was free within 100
            // ms.
            if (index == -1) {
                continue;
            }
            ByteBuffer chunk = inputBuffers[index];
            int size = decoder.extractor.readSampleData(chunk, 0);
            long presentationTimeUs = decoder.extractor.getSampleTime();
            // A sample past the end, or no samples left, queues an empty end-of-stream buffer and
            // ends the loop. For example, a sample at 5033333 with an end of 5000000 does this.
            if (presentationTimeUs > decoder.endTimeUs || size < 0) {
                decoder.endOfStream = true;
                decoder.decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                decoder.decoder.queueInputBuffer(index, 0, size, presentationTimeUs, decoder.extractor.getSampleFlags());
                decoder.extractor.advance();
            }
        }
    }

    @Override
    public final String getNodeName() {
        return "VideoExtractorNode";
    }

    public VideoExtractorNode(int nodeIndex, SurfaceTextureSynchronizer surfaceTextureSynchronizer, VideoDecoderManager videoDecoderManager, int... outputIndices) {
        super(nodeIndex);
        this.synchronizer = surfaceTextureSynchronizer;
        this.outputs = outputIndices;
        this.decoderManager = videoDecoderManager;
    }

    @Override
    public final void onStop() {
        super.onStop();
        decoderManager.releaseDecoder();
        decoderManager.releaseWaiters();
    }
}
