/*
 * Checks whether the device can run two H.264 decoders at once for a given video file. It reads
 * the video's width and height with MediaMetadataRetriever and asks ExoPlayer's MediaCodecUtil for
 * the decoder name for "video/avc". It then creates, configures and starts two MediaCodec
 * instances with that name and no output surface, and releases both afterwards. A static pixel
 * count shared across calls remembers the largest size that passed, so any later video at or below
 * that size returns true without touching the codecs. Any failure along the way is logged and
 * gives false.
 */
package com.dalviza.melribex.api.creation;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.MediaCodecs;
import com.google.android.exoplayer.DecoderInfo;
import com.google.android.exoplayer.MediaCodecUtil;

import java.io.File;
import java.io.IOException;

public class TestDoubleDecoder {

    private static final String TAG = "FG/TestDoubleDecoder";
    /**
     * Codecs are looked up and configured for H.264 (AVC) video only.
     */
    private static final String MIME = "video/avc";

    /** Largest pixel count for which two decoders were started successfully. */
    private static int lastDecodedPixelCount = 0;

    /**
     * Checks whether two decoders of the video's size can be created and started at the same time, both with a
     * null output surface.
     *
     * @return `true` if the test completed without throwing an error.
     */
    public static boolean canDecodeVideo(@NonNull File file) {
        // Initialize the MediaMetadataRetriever to detect the media resolution.
        int width;
        int height;
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(file.getAbsolutePath());
            // If a dimension is missing, extractMetadata returns null and parseInt throws, which
            // the Throwable catch turns into a false result.
            width = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Throwable t) {
            Log.w(TAG, "Error getting meta data for media", t);
            return false;
        } finally {
            try {
                // The retriever is released on both the success and failure paths; a release error
                // is only logged and does not change the result.
                m.release();
            } catch (IOException e) {
                Log.w(TAG, "Error releasing the retriever", e);
            }
        }

        // Load the MediaCodec decoders.
        DecoderInfo decoderInfo;
        try {
            // The second argument false asks for a non-secure decoder.
            decoderInfo = MediaCodecUtil.getDecoderInfo(MIME, false);
            if (decoderInfo == null) {
                Log.w(TAG, "Decoder info is null");
                return false;
            }
        } catch (MediaCodecUtil.DecoderQueryException e) {
            Log.w(TAG, "Error getting decoder info", e);
            return false;
        }
        String codecName = decoderInfo.name;

        MediaCodec decoder1 = null;
        MediaCodec decoder2 = null;

        try {
            MediaFormat format = new MediaFormat();
            format.setInteger("width", width);
            format.setInteger("height", height);
            format.setString(MediaFormat.KEY_MIME, MIME);

            // Cache the test result.
            if (width * height > lastDecodedPixelCount) {
                decoder1 = MediaCodec.createByCodecName(codecName);
                decoder1.configure(format, null, null, 0);
                decoder1.start();
                decoder2 = MediaCodec.createByCodecName(codecName);
                decoder2.configure(format, null, null, 0);
                decoder2.start();

                // This is only updated once both decoders have started, so a failed probe leaves
                // the cache unchanged and the same size is probed again next time.
                lastDecodedPixelCount = width * height;
            }
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "Error initializing decoders", t);
            return false;
        } finally {
            // Both references may still be null here, for example on the cached path or when
            // creating the first codec threw.
            MediaCodecs.releaseCodec(decoder1);
            MediaCodecs.releaseCodec(decoder2);
        }
    }
}
