/*
 * Copies a clip's compressed audio samples straight into the muxer without decoding them. A type 1
 * message only sends a type 1 progress message to each downstream queue. Any other message opens
 * the clip's file, selects its first track whose MIME type starts with "audio/", adds that format
 * to the muxer and waits for the muxer to start. It then writes each sample, shifted so that the
 * first sample this node ever saw is at time zero. A clip without an audio track only marks the
 * muxer track ready; otherwise the track is finished after end of stream or a stop request.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.FlipMuxer;
import com.melribex.vortexgraph.QueueProcessorNode;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioCopyNode extends QueueProcessorNode {
    private final int[] trackIndices;
    private final int trackType;
    private final FlipMuxer muxer;
    /**
     * Time of the first sample this node ever wrote, or -1 until then; it is never reset, so later
     * clips are shifted by the first clip's start.
     */
    private long firstSampleTime = -1;

    public AudioCopyNode(FlipMuxer muxer, int... trackIndices) {
        super(2);
        this.trackIndices = trackIndices;
        this.muxer = muxer;
        // Passed as the second argument of each progress message this node sends.
        this.trackType = 2;
    }

    @Override
    protected final void processInput(Object message) {
        AudioExtractorMessage msg = (AudioExtractorMessage) message;
        // A type 1 message carries no clip to copy and only produces progress messages.
        if (msg.type == 1) {
            for (int trackIndex : trackIndices) {
                offerToQueue(trackIndex, new ProgressMessage(1,
                        trackType,
                        0L));
            }
            return;
        }
        ClipInfoAudio clip = msg.clipInfo;
        // Each clip gets its own extractor, since one extractor takes only one data source.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(clip.uri.getPath(), null);
        } catch (IOException e) {
            Log.e(tag, "Unable to load clipInfoAudio data source");
            engine.reportError(clip.uri.getPath(), e);
            extractor.release();
            return;
        }
        int trackIndex = getAudioTrackIndex(extractor);

        // With no audio track, the muxer is marked ready without a track being added.
        if (trackIndex < 0) {
            muxer.markTrackReady();
            extractor.release();
            return;
        }

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        int outputTrackIndex = muxer.addTrack(format);
        boolean sawEOS = false;
        // Every sample is read into this one 256 KiB buffer at offset 0, so each sample must fit
        // in it.
        ByteBuffer buf = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Wait until the muxer has been started
        while (!muxer.isStarted()) {
            // The wait spins without sleeping, and a stop request is the only way out before the
            // muxer starts.
            if (stopRequested.get()) {
                extractor.release();
                return;
            }
        }

        while (!sawEOS && !stopRequested.get()) {
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(buf, 0);
            // readSampleData returns a negative size once no sample is left, which ends the loop
            // with an empty size.
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0;
                sawEOS = true;
            } else {
                long sampleTime = extractor.getSampleTime();
                if (firstSampleTime < 0) {
                    firstSampleTime = sampleTime;
                }
                // Example: if the first sample was at 500000 µs, a sample at 520000 µs is written
                // at 20000 µs; a sample earlier than the first is clamped to 0.
                sampleTime -= firstSampleTime;
                bufferInfo.presentationTimeUs = sampleTime >= 0 ? sampleTime : 0;
                bufferInfo.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outputTrackIndex, buf, bufferInfo);
                extractor.advance();
            }
        }
        muxer.finishTrack(outputTrackIndex);
        extractor.release();
    }

    @Override
    public final String getNodeName() {
        return "AudioCopyNode";
    }

    /**
     * Returns -1 when no track is audio; selecting the found track makes readSampleData return
     * only that track's samples.
     */
    private int getAudioTrackIndex(MediaExtractor extractor) {
        int trackIndex = -1;
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            if (extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return trackIndex;
    }

}
