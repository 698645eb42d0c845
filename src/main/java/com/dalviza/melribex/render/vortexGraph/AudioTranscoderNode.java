/*
 * Transcodes one audio clip per queued message by pointing the extractor-decoder at the clip's
 * source and giving the encoder the decoder's output format. It then loops, copying decoded
 * samples into encoder input buffers and draining encoded output, until the encoder reports end of
 * stream or a stop is requested. Each pass sends a progress message to every target node, and an
 * end-of-stream message sends a type-1 progress message instead.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipAudioEncoder;
import com.dalviza.melribex.render.FlipAudioExtractorDecoder;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.nio.ByteBuffer;

public class AudioTranscoderNode extends QueueProcessorNode {
    private FlipAudioExtractorDecoder extractorDecoder;
    private FlipAudioEncoder          encoder;
    private int[] targetIds;
    private int trackIndex;

    @Override
    protected final void processMessage(Object message) {
        AudioExtractorDecoderMessage decoderMessage = (AudioExtractorDecoderMessage) message;
        // Message type 1 marks the end of the audio stream.
        if (decoderMessage.messageType == 1) {
            for (int targetId : targetIds) {
                sendMessage(targetId, new ProgressMessage(1,trackIndex, 0L));
            }
            return;
        }

        ClipInfoAudio clipInfo = decoderMessage.clipInfo;
        extractorDecoder.setDataSource(clipInfo.source);
        extractorDecoder.prepare();
        // Read only after prepare(), so the encoder gets the format the prepared decoder reports.
        encoder.inputFormat = extractorDecoder.outputFormat;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        boolean isEncoderEOS = false;
        boolean isDecoderEOS = false;
        boolean isInputEOS = false;

        // A stop request leaves the loop early, and no type-1 progress message is sent for that
        // clip.
        while (!isEncoderEOS && !stopRequested.get()) {
            // Feed more data to the decoder.
            if (!isInputEOS) {
                isInputEOS = extractorDecoder.queueInput();
            }

            if (!isDecoderEOS) {
                int inputBufIndex = encoder.dequeueInputBuffer();
                ByteBuffer inputBuf = encoder.getInputBuffer(inputBufIndex);
                isDecoderEOS = extractorDecoder.readDecodedData(inputBuf, bufferInfo);
                encoder.queueInputBuffer(inputBufIndex, bufferInfo);
            } else {
                // Runs on every pass after the decoder's end of stream until drainOutput returns
                // true.
                encoder.signalEndOfInput();
            }

            if (!isEncoderEOS) {
                isEncoderEOS = encoder.drainOutput();
            }

            for (int targetId : targetIds) {
                // The time comes from the last readDecodedData call, so it stays fixed once the
                // decoder is finished.
                sendMessage(targetId, new ProgressMessage(0,trackIndex, bufferInfo.presentationTimeUs));
            }
        }

    }

    @Override
    public final String getName() {
        return "AudioTranscoderNode";
    }

    @Override
    public final void release() {
        encoder.release();
        extractorDecoder.release();
    }

    /**
     * With no target ids given, no progress messages are sent.
     */
    protected AudioTranscoderNode(FlipAudioExtractorDecoder extractorDecoder, FlipAudioEncoder encoder, int... targetIds) {
        super(0);
        this.targetIds = targetIds;
        this.extractorDecoder = extractorDecoder;
        this.encoder = encoder;
    }
}
