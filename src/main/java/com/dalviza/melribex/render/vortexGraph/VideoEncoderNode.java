/*
 * Drains a shared video encoder into its muxer track, one sample per message, and stamps each
 * written sample with the message's time. After each message it reports progress to every output
 * queue. A format change adds the track; dequeuing then pauses until the muxer reports it has
 * started. A type-1 message stops the codec and finishes the track. Messages older than the last
 * accepted one are dropped without progress.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.render.FlipVideoEncoder;
import com.melribex.vortexgraph.QueueProcessorNode;
import com.melribex.vortexgraph.TraceUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoderNode extends QueueProcessorNode {
    private FlipVideoEncoder encoder;
    private final int[] outputs;
    private int nodeIndex;

    /**
     * Keeps accepted times non-decreasing. For example, after 1000 a message at 900 is dropped,
     * while a second message at 1000 passes.
     */
    private long lastTimeUs = 0;

    @Override
    protected final void processInput(Object _msg) {
        VideoEncoderMessage msg = (VideoEncoderMessage) _msg;
        if (msg.type == 1) {
            // The codec may be null here, yet the muxer track is still finished.
            if (encoder.codec != null) {
                encoder.codec.stop();
            }
            encoder.muxer.finishTrack(encoder.muxerTrackIndex);
            for(int index : outputs) {
                offerToQueue(index, new ProgressMessage(1, nodeIndex, 0));
            }

        } else {
            if (msg.timeUs < lastTimeUs) {
                return;
            }
            lastTimeUs = msg.timeUs;
            try {
                // Drain the encoder until one sample is written or the stream ends
                while (true) {
                    boolean wroteSample;
                    // Fetched on every pass, so a buffers-changed status is picked up on the next
                    // iteration.
                    ByteBuffer[] outputBuffers = encoder.codec.getOutputBuffers();
                    // Loops without dequeuing until the muxer starts, ending early only on a stop
                    // request or a leftover end-of-stream flag.
                    if (encoder.pendingMuxerStart && !encoder.muxer.isStarted()) {
                        // The track is added but the muxer has not started yet
                        wroteSample = false;
                    } else {
                        encoder.pendingMuxerStart = false;
                        TraceUtil.beginTrace("dequeueOutputBuffer");
                        // The timeout is 10000 µs, or 10 ms, per attempt.
                        int outputIndex = encoder.codec.dequeueOutputBuffer(encoder.bufferInfo, 10000L);
                        TraceUtil.endTrace();
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            wroteSample = false;
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            wroteSample = false;
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // A non-negative track index means a track was already added for an
                            // earlier format.
                            if (encoder.muxerTrackIndex >= 0) {
                                Log.warning("FlipVideoEncoder", "video encoder changed its output format again?");
                            }
                            encoder.outputFormat = encoder.codec.getOutputFormat();
                            if (encoder.outputFormat != null) {
                                encoder.muxerTrackIndex = encoder.muxer.addTrack(encoder.outputFormat);
                                encoder.pendingMuxerStart = true;
                            }
                            wroteSample = false;
                        } else {
                            ByteBuffer buffer = outputBuffers[outputIndex];
                            // Config buffers are released unwritten and do not count as a sample,
                            // so draining continues.
                            if ((encoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                encoder.codec.releaseOutputBuffer(outputIndex, false);
                                wroteSample = false;
                            } else {
                                TraceUtil.beginTrace("muxerWriteSampleData");
                                if (encoder.bufferInfo.size != 0) {
                                    // The encoder's own timestamp is replaced with the message
                                    // time, so output timing follows the graph rather than the
                                    // codec.
                                    encoder.bufferInfo.presentationTimeUs = msg.timeUs;
                                    ((Buffer) buffer).position(encoder.bufferInfo.offset);
                                    ((Buffer) buffer).limit(encoder.bufferInfo.offset + encoder.bufferInfo.size);
                                    encoder.muxer.writeSampleData(encoder.muxerTrackIndex, buffer, encoder.bufferInfo);
                                }
                                TraceUtil.endTrace();
                                TraceUtil.beginTrace("releaseOutputBuffer");
                                encoder.codec.releaseOutputBuffer(outputIndex, false);
                                TraceUtil.endTrace();
                                // This counts as one sample even when size is 0 and nothing was
                                // written.
                                wroteSample = true;
                            }
                        }
                    }

                    // The end-of-stream flag comes from the last dequeued buffer info.
                    if (wroteSample || (encoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                    // A stop returns without sending progress for this message.
                    if (stopRequested.get()) {
                        return;
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and drops this sample, but progress is still sent for it.
                Log.warning("VideoEncoderNode", "video encoder drain failed: " + e);
            }
        }

        // This is also reached after a type-1 message, so each output then gets a type-1 progress
        // message followed by a type-0 one.
        for(int index : outputs) {
            offerToQueue(index, new ProgressMessage(0, nodeIndex, msg.timeUs));
        }
    }

    @Override
    public final String getNodeName() {
        return "VideoEncoderNode";
    }

    /**
     * nodeIndex serves both as this node's input queue index and as the sender id in progress
     * messages.
     */
    public VideoEncoderNode(int nodeIndex, FlipVideoEncoder videoEncoder, int... outputIndices) {
        super(nodeIndex);
        this.nodeIndex = nodeIndex;

        this.outputs = outputIndices;
        this.encoder = videoEncoder;
    }
}
