/*
 * Drains decoded frames for one clip, releasing each to the shared surface and then waiting until
 * the synchronizer reports it consumed. It stays one buffer behind, so each frame's interval runs
 * from its own timestamp to the next frame's timestamp. The frame listener turns that interval
 * into a speed-scaled render message. After the last frame it sends a type-3 render message and
 * frees the decoder for the next clip.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.util.Log;

import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.dalviza.melribex.render.FlipVideoExtractorDecoder;
import com.melribex.vortexgraph.QueueProcessorNode;
import com.melribex.vortexgraph.TraceUtil;

public class VideoDecoderNode extends QueueProcessorNode {
    private final int outputIndex;
    private final SurfaceTextureSynchronizer synchronizer;
    private final VideoDecoderManager decoderManager;
    /**
     * Set once a frame is released to the surface, so the node waits for that frame before
     * releasing another one.
     */
    private boolean surfaceWaiting;
    /**
     * Presentation time and next time are read by the frame listener when the synchronizer reports
     * a frame.
     */
    long presentationTime;
    long nextTimeUs;
    ClipInfoVideo clip;

    @Override
    protected final void processInput(Object _msg) {
        VideoDecoderMessage msg = (VideoDecoderMessage) _msg;
        // Type 1 is the end-of-input marker forwarded by VideoExtractorNode, and there is nothing
        // to drain for it.
        if (msg.type == 1) {
            return;
        }

        clip = msg.clip;

        FlipVideoExtractorDecoder.DecodedBuffer curBuffer = null;
        try {
            // Spins until the first output buffer arrives or a stop is requested. A decoder that
            // has already been released surfaces as a NullPointerException, which is reported to
            // the engine.
            while (curBuffer == null) {
                if (stopRequested.get()) {
                    decoderManager.releaseDecoder();
                    decoderManager.releaseWaiters();
                    return;
                }
                curBuffer = decoderManager.nextBuffer();
            }
        } catch (NullPointerException e) {
            Log.i(tag, "NPE found");
            engine.reportError("", e);
            return;
        }

        // If the very first buffer is end of stream, the loop is skipped and only the final render
        // message is sent.
        boolean decodeComplete = curBuffer.isEndOfStream();
        boolean firstFrame = true;

        while (!decodeComplete) {
            FlipVideoExtractorDecoder.DecodedBuffer prevBuffer = curBuffer;
            curBuffer = null;
            try {
                while (curBuffer == null) {
                    if (stopRequested.get()) {
                        decoderManager.releaseDecoder();
                        decoderManager.releaseWaiters();
                        return;
                    }

                    curBuffer = decoderManager.nextBuffer();
                }
            } catch (NullPointerException e) {
                Log.i(tag, "NPE found");
                engine.reportError("", e);
                return;
            }

            // Blocks until the frame released in the previous pass has been consumed, so at most
            // one frame is pending on the surface.
            if (surfaceWaiting) {
                TraceUtil.beginTrace("waitUntilSurfaceAvailable");
                synchronizer.waitForFrame();
                TraceUtil.endTrace();
                surfaceWaiting = false;
            }

            presentationTime = prevBuffer.info.presentationTimeUs;
            // Frames decoded from before the trim start are released without rendering.
            boolean doRender = presentationTime >= decoderManager.decoder.startTimeUs;
            if(!doRender) {
                Log.i(tag, "throwing away buffer for "+decoderManager.decoder.startTimeUs+" becoz: "+presentationTime);
            }

            // The reset comes before the release below, so the readiness signal caused by this
            // release is not cleared.
            if(!prevBuffer.isCodecConfig() && prevBuffer.outputIndex >= 0 && prevBuffer.info.size > 0 && doRender) {
                surfaceWaiting = true;
                synchronizer.resetFrameReady();
            }

            // The first kept frame is stretched back to the trim start. For example, with
            // startTimeUs 2000000 and a first frame at 2033333, its interval starts at 2000000.
            if(firstFrame && doRender) {
                presentationTime = decoderManager.decoder.startTimeUs;
                firstFrame = false;
            }

            nextTimeUs = curBuffer.info.presentationTimeUs;
            // A next time past the clip end, a non-positive next time, or end of stream closes the
            // interval at endTimeUs. For example, with an end of 5000000 and a next frame at
            // 5033333, the interval ends at 5000000.
            if (nextTimeUs > decoderManager.decoder.endTimeUs || nextTimeUs <= 0 || curBuffer.isEndOfStream()) {
                nextTimeUs = decoderManager.decoder.endTimeUs;
                decodeComplete = true;
            }

            TraceUtil.beginTrace("releaseBuffer");

            int index = prevBuffer.outputIndex;
            if(index >= 0) {
                if(prevBuffer.isCodecConfig()) {
                    decoderManager.decoder.decoder.releaseOutputBuffer(index, false);
                } else {
                    // Renders only when there is data and the frame is not before the trim start.
                    decoderManager.decoder.decoder.releaseOutputBuffer(index, prevBuffer.info.size != 0 && doRender);
                }
            }
            TraceUtil.endTrace();
        }

        // Waits for the last released frame, so its render message goes out before the type-3
        // message.
        if (surfaceWaiting) {
            TraceUtil.beginTrace("waitUntilSurfaceAvailable");
            synchronizer.waitForFrame();
            TraceUtil.endTrace();
            surfaceWaiting = false;
        }

        offerToQueue(outputIndex, new VideoRenderMessage());
        decoderManager.releaseDecoder();
        decoderManager.releaseWaiters();
    }

    @Override
    public final String getNodeName() {
        return "VideoDecoderNode";
    }

    public VideoDecoderNode(int inputIndex, SurfaceTextureSynchronizer surfaceTextureSynchronizer, VideoDecoderManager videoDecoderManager, int outputIndex) {
        super(inputIndex);
        this.synchronizer = surfaceTextureSynchronizer;
        this.outputIndex = outputIndex;
        this.decoderManager = videoDecoderManager;

        // Times are divided by clip.speed. For example, at speed 2.0 a presentationTime of 4000000
        // becomes 2000000.
        surfaceTextureSynchronizer.frameListener = new SurfaceTextureSynchronizer.Listener() {
            @Override
            public final void onFrameAvailable() {
                offerToQueue(outputIndex, new VideoRenderMessage(clip, (long) (presentationTime / clip.speed), (long) (nextTimeUs / clip.speed)));
            }
        };
    }
}
