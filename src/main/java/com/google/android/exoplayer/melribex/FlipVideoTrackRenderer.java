/*
 * Renders decoded video frames to a Surface by following a list of clips. For each output buffer
 * it finds the clip whose time range holds the playback position, maps that position into the
 * clip's source through the clip's offset, and then releases, drops or holds the frame depending
 * on how early it is. The format callbacks keep the frame size, rotation and pixel ratio, and
 * notifyVideoSizeChanged posts these only when they change. A new-surface message releases the
 * codec and asks the render handler to rebuild it. Lifecycle hooks reset the joining deadline and
 * the dropped-frame window.
 */
package com.google.android.exoplayer.melribex;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.TraceUtil;
import com.google.android.exoplayer.util.Util;

import java.nio.ByteBuffer;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FlipVideoTrackRenderer extends FlipMediaCodecTrackRenderer {
    private String logTag = "ExoProto/FlipVideoTrackRenderer";
    /**
     * Shared by every instance and only ever incremented, so each renderer built in this process
     * gets the next id for its log tag.
     */
    private static int instanceCount = 0;
    private int rendererId;

    private final int scalingMode;
    private final long allowedJoiningTimeUs;
    private final FrameReleaseTimeHelper frameReleaseTimeHelper;
    private final EventListener eventListener;
    private final int maxDroppedFramesToNotify;

    private Context context;

    /**
     * Deadline in microseconds on the SystemClock.elapsedRealtime clock. A value of -1 means there
     * is no deadline; while a deadline is pending, isReady reports ready.
     */
    private long joiningDeadlineUs;
    private int frameWidth;
    private int frameHeight;
    private float pixelWidthHeightRatio;
    /**
     * Ratio read from the input format, with 1 when it is unset; pixelWidthHeightRatio is its
     * inverse after a 90 or 270 degree swap on API 21 and above.
     */
    private float formatPixelWidthHeightRatio;
    private int rotation;
    private int formatRotation;

    /**
     * These are the last values handed on by notifyVideoSizeChanged; -1 marks that nothing has
     * been reported since construction or disabling.
     */
    private int reportedWidth;
    private int reportedHeight;
    private int reportedRotation;
    private float reportedPixelWidthHeightRatio;
    /**
     * Start of the current dropped-frame window in elapsedRealtime milliseconds;
     * notifyDroppedFrames resets it together with droppedFrameCount.
     */
    private long droppedFrameWindowStartMs;
    private int droppedFrameCount;

    private boolean renderedFirstFrame;

    /**
     * This is the clip that held the position on the last processed buffer, compared by reference
     * to detect a clip change.
     */
    private ClipInfoVideo currentClip = null;
    private long lastPresentationTimeUs;
    /**
     * Uri of the clip whose overlays were last drawn; it is compared by reference, so overlays are
     * redrawn only when the uri object changes.
     */
    private Uri lastClipUri;


    /**
     * endUs becomes the total duration. The clips list is stored as given and searched in order on
     * every output buffer.
     */
    public FlipVideoTrackRenderer(Context context, SampleSource source, Handler eventHandler, EventListener eventListener, List<ClipInfoVideo> clips, long endUs) {
        super(context, source, eventHandler, eventListener);

        scalingMode = MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT;
        // For five seconds, in microseconds, a joining renderer keeps reporting ready.
        allowedJoiningTimeUs = 5000000L;
        frameReleaseTimeHelper = null;

        this.eventListener = eventListener;
        // At the 50th drop the count is flushed early instead of waiting for onStopped.
        maxDroppedFramesToNotify = 50;

        joiningDeadlineUs = -1;
        frameWidth = -1;
        frameHeight = -1;
        pixelWidthHeightRatio = -1;
        formatPixelWidthHeightRatio = -1;
        reportedWidth = -1;
        reportedHeight = -1;
        reportedPixelWidthHeightRatio = -1;

        this.clips = clips;
        durationUs = endUs;

        rendererId = instanceCount;
        instanceCount++;

        logTag += "ID=" + rendererId;
        this.context = context;
    }

    @Override
    public final FlipTrackRenderer.TrackType getTrackType() {
        return FlipTrackRenderer.TrackType.VIDEO;
    }

    @Override
    protected final boolean supportsFormat(MediaFormat mediaFormat) throws MediaCodecUtil.DecoderQueryException {
        String mimeType = mediaFormat.mimeType;
        return MimeTypes.isVideo(mimeType)
                && ("video/x-unknown".equals(mimeType) || MediaCodecUtil.getDecoderInfo(mimeType, false) != null);
    }

    @Override
    protected final void onEnabled(int track, long positionUs, boolean joining)
            throws ExoPlaybackException {
        super.onEnabled(track, positionUs, joining);
        // Clearing outputReady makes processOutputBuffer render the next decoded buffer at once,
        // as a first frame.
        outputReady.set(false);
        if (joining && allowedJoiningTimeUs > 0) {
            // The deadline is now plus five seconds in microseconds; at 1,000 ms elapsed it is
            // 6,000,000.
            joiningDeadlineUs = SystemClock.elapsedRealtime() * 1000L + allowedJoiningTimeUs;
        }
    }

    @Override
    protected final void onPositionReset(long positionUs) throws ExoPlaybackException {
        super.onPositionReset(positionUs);
        // After a seek the first buffer is again shown immediately, and any joining period ends.
        outputReady.set(false);
        joiningDeadlineUs = -1;
    }

    // returns true if this Renderer is capable of rendering indefinitely without buffering
    @Override
    protected final boolean isReady() {
        // Ready needs the superclass to be ready plus one of three things: a rendered frame, no
        // codec, or playbackState 2.
        if (super.isReady() && (outputReady.get() || codec == null || playbackState == 2)) {
            // Ready. If we were joining then we've now joined, so clear the joining deadline.
            joiningDeadlineUs = -1;
            return true;
        } else if (joiningDeadlineUs != -1 && SystemClock.elapsedRealtime() * 1000 >= joiningDeadlineUs) {
            // The joining deadline has been exceeded. Give up and clear the deadline.
            joiningDeadlineUs = -1;
            return false;
        }
        // Without a joining deadline the renderer is not ready; within one, it still reports ready.
        return joiningDeadlineUs != -1;
    }

    @Override
    protected final void onStarted() {
        super.onStarted();
        droppedFrameCount = 0;
        // Each start opens a fresh dropped-frame window.
        droppedFrameWindowStartMs = SystemClock.elapsedRealtime();
    }

    @Override
    protected final void onStopped() {
        joiningDeadlineUs = -1;
        // Pending drops are flushed before the superclass stops.
        notifyDroppedFrames();
        super.onStopped();
    }

    @Override
    protected final void onDisabled() throws ExoPlaybackException {
        // Resetting to -1 makes the next output format and render report a size again.
        frameWidth = -1;
        frameHeight = -1;
        pixelWidthHeightRatio = -1;
        formatPixelWidthHeightRatio = -1;
        reportedWidth = -1;
        reportedHeight = -1;
        reportedPixelWidthHeightRatio = -1;
        super.onDisabled();
    }

    @Override
    public final void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // Message type 1 carries the output surface.
        if (messageType == 1) {
            Surface surface = (Surface) message;
            if (outputSurface != surface) {
                outputSurface = surface;
                // A new surface has shown no frame yet, so the first-frame notification can fire
                // again.
                renderedFirstFrame = false;
                // The codec was configured against the old surface, so in trackState 2 or 3 it is
                // released and message 0 asks the render handler to rebuild it.
                if (trackState == 2 || trackState == 3) {
                    releaseCodec();
                    reinitHelper.renderRequested.set(true);
                    reinitHelper.renderHandler.sendMessage(reinitHelper.renderHandler.obtainMessage(0));
                }
            }
        } else {
            super.handleMessage(messageType, message);
        }
    }

    @Override
    protected final boolean hasValidSurface() {
        return super.hasValidSurface() && outputSurface != null && outputSurface.isValid();
    }

    @Override
    protected final void configureCodec(MediaCodec codec, String codecName, boolean codecIsAdaptive, android.media.MediaFormat format) {
        // This applies only to AVC without a max-input-size. Adaptive codecs take the larger of
        // the current and maximum dimensions, so one buffer size also fits later resolution
        // changes.
        if ("video/avc".equals(format.getString("mime")) && !format.containsKey("max-input-size")) {
            int maxHeight = format.getInteger("height");
            if (codecIsAdaptive && format.containsKey("max-height")) {
                maxHeight = Math.max(maxHeight, format.getInteger("max-height"));
            }
            int maxWidth = format.getInteger("width");
            if (codecIsAdaptive && format.containsKey("max-width")) {
                maxWidth = Math.max(maxWidth, format.getInteger("max-width"));
            }
            // Size the input buffer from the number of 16x16 macroblocks.
            int maxMacroblocks = ((maxWidth + 15) / 16) * ((maxHeight + 15) / 16);
            // At 192 bytes per macroblock, 1920x1080 gives 120 x 68 = 8,160 macroblocks and
            // 1,566,720 bytes.
            format.setInteger("max-input-size", maxMacroblocks * 192);
        }
        // The codec renders straight into outputSurface, which is why a surface change in
        // handleMessage releases it.
        codec.configure(format, outputSurface, null, 0);
        codec.setVideoScalingMode(scalingMode);
    }

    @Override
    protected final void onInputFormatChanged(MediaFormatHolder formatHolder) throws ExoPlaybackException {
        super.onInputFormatChanged(formatHolder);
        // A value of -1 means unset, giving a ratio of 1 and 0 degrees; onOutputFormatChanged
        // reads these fields, so the input format must arrive first.
        formatPixelWidthHeightRatio = formatHolder.format.pixelWidthHeightRatio == -1 ? 1
                : formatHolder.format.pixelWidthHeightRatio;
        formatRotation = formatHolder.format.rotationDegrees == -1 ? 0
                : formatHolder.format.rotationDegrees;
    }

    @Override
    protected final void onOutputFormatChanged(android.media.MediaFormat format) {
        // If the format includes a crop rect, use its width and height as the frame dimensions.
        // Otherwise fall-back to the width and height defined by the format itself. In 90/270
        // degree rotation cases, the width and height need to be flipped over.
        boolean hasCrop = format.containsKey("crop-right")
                && format.containsKey("crop-left")
                && format.containsKey("crop-bottom")
                && format.containsKey("crop-top");
        // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a width of 1920.
        frameWidth = hasCrop
                ? (format.getInteger("crop-right") - format.getInteger("crop-left") + 1)
                : format.getInteger(android.media.MediaFormat.KEY_WIDTH);
        frameHeight = hasCrop
                ? (format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1)
                : format.getInteger(android.media.MediaFormat.KEY_HEIGHT);
        pixelWidthHeightRatio = formatPixelWidthHeightRatio;
        // Width and height are only flipped on API level 21 and above.
        if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (formatRotation == 90 || formatRotation == 270) {
                int rotatedHeight = frameWidth;
                frameWidth = frameHeight;
                frameHeight = rotatedHeight;
                // The ratio is inverted to match the swapped axes, so 4/3 becomes 3/4.
                pixelWidthHeightRatio = 1 / pixelWidthHeightRatio;
            }
            rotation = formatRotation;
        } else {
            rotation = formatRotation;
        }
    }

    @Override
    protected final boolean canReuseCodec(boolean codecIsAdaptive, MediaFormat oldFormat, MediaFormat newFormat) {
        // The mime type must match; a non-adaptive codec also needs an identical width and height.
        return newFormat.mimeType.equals(oldFormat.mimeType)
                && (codecIsAdaptive || (oldFormat.width == newFormat.width && oldFormat.height == newFormat.height));
    }

    /**
     * Returns true whenever the buffer has been released back to the codec, and false when it is
     * kept for a later call.
     */
    @Override
    protected final boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs,
                                                MediaCodec codec, ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, int bufferIndex,
                                                boolean shouldSkip) {
        // Skipped buffers are released without rendering and count as handled.
        if (shouldSkip) {
            TraceUtil.beginSection("skipVideoBuffer");
            codec.releaseOutputBuffer(bufferIndex, false);
            TraceUtil.endSection();
            return true;
        }


        ClipInfoVideo nextClip = null;
        boolean inClip = false;
        // The first clip whose [startTime, startTime + duration) range holds positionUs wins. Its
        // end is exclusive.
        for (ClipInfo c : clips) {
            if (positionUs >= c.startTime && positionUs < c.startTime + c.duration) {
                inClip = true;
                nextClip = (ClipInfoVideo) c;
                // The match is compared by reference with the clip from the previous buffer; the
                // clip is then stamped with the rotation from the last output format.
                boolean clipChanged = currentClip != nextClip;
                currentClip = nextClip;
                currentClip.rotation = rotation;

                if((currentClip.overlays != null && currentClip.overlays.size() > 0)){
                     if(currentClip.uri != lastClipUri){
                         lastClipUri = currentClip.uri;
                         drawOverlays(currentClip.overlays);
                     }
                }

                // The listener hears only about a change, not about every buffer in the same clip.
                if (listener != null && clipChanged) {
                    listener.onClipChanged(nextClip);
                }
                break;
            }
        }

        // After enabling or a position reset, the first buffer is rendered regardless of timing,
        // clip or trackState, and rendering it sets outputReady.
        if(!outputReady.get()) {
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            //this should be the first frame; hence just render it
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above, the current nanoTime as release time shows the frame
                // immediately.
                renderOutputBufferWithTime(codec, bufferIndex, System.nanoTime(), bufferInfo.presentationTimeUs);
            } else {
                renderOutputBuffer(codec, bufferIndex, bufferInfo.presentationTimeUs);
            }
            return true;
        }

        // Past the first frame, frames are released only while trackState is 3 and the position
        // falls inside a clip; otherwise the buffer waits.
        if(trackState != 3){
            return false;
        }

        if(!inClip) {
            return false;
        }

        if(currentClip != nextClip){
            currentClip = nextClip;
            currentClip.rotation = rotation;
            drawOverlays(currentClip.overlays);
            if (listener != null) {
                listener.onClipChanged(nextClip);
            }
        }

        // The position is mapped into the clip's source. With startTime 4,000,000, offset 1,000,000
        // and a position of 5,500,000, the target is 2,500,000.
        long positionClipUs = positionUs - nextClip.startTime;
        long positionDestUs = nextClip.offset + positionClipUs;
        // Time passed since elapsedRealtimeUs was taken.
        long elapsedSinceStartOfLoopUs = (SystemClock.elapsedRealtime() * 1000) - elapsedRealtimeUs;
        // earlyUs is how far the frame runs ahead of the mapped position, less the time already
        // spent. With presentation 2,540,000, target 2,500,000 and 5,000 elapsed, the frame is
        // 35,000 early.
        long earlyUs = bufferInfo.presentationTimeUs - positionDestUs - elapsedSinceStartOfLoopUs;
        // Compute the buffer's desired release time in nanoseconds.
        long systemTimeNs = System.nanoTime();
        // Microseconds become nanoseconds, so 35,000 early gives a release time 35,000,000 ns
        // after now.
        long unadjustedFrameReleaseTimeNs = systemTimeNs + (earlyUs * 1000);
        long adjustedReleaseTimeNs = unadjustedFrameReleaseTimeNs;
        // Apply a timestamp adjustment, if there is one.
        if (frameReleaseTimeHelper != null) {
            // When a helper adjusts the release time, earlyUs is recomputed from it, so the
            // thresholds below use the adjusted value.
            adjustedReleaseTimeNs = frameReleaseTimeHelper.adjustReleaseTime();
            earlyUs = (adjustedReleaseTimeNs - systemTimeNs) / 1000;
        }

        if (earlyUs < -30000) {
            // We're more than 30ms late rendering the frame.
            TraceUtil.beginSection("dropVideoBuffer");
            codec.releaseOutputBuffer(bufferIndex, false);
            TraceUtil.endSection();
            droppedFrameCount++;

            // Notifies at the 50th drop rather than waiting for onStopped.
            if (droppedFrameCount == maxDroppedFramesToNotify) {
                notifyDroppedFrames();
            }

            return true;
        } else if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the underlying framework time the release.
            if (earlyUs < 50000) {
                // A frame less than 50 ms early is handed over with its target time; a later frame
                // waits for a later call.
                renderOutputBufferWithTime(codec, bufferIndex, adjustedReleaseTimeNs, bufferInfo.presentationTimeUs);
                return true;
            }
        } else {
            // We need to time the release ourselves.
            if (earlyUs < 30000) {
                // Between 11 and 30 ms early, the thread sleeps until about 10 ms before the frame
                // is due, so 25,000 early sleeps 15 ms.
                if (earlyUs > 11000) {
                    // We're a little too early to render the frame. Sleep until the frame can be rendered.
                    try {
                        Thread.sleep((earlyUs - 10000) / 1000);
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored for callers, and the frame is rendered
                        // anyway.
                        Thread.currentThread().interrupt();
                        Logging.logException(e);
                    }
                }
                renderOutputBuffer(codec, bufferIndex, bufferInfo.presentationTimeUs);
                return true;
            }
        }

        // It's not time to render the frame yet.
        return false;
    }

    /**
     * Any size change is posted before the release. The frame's timestamp is then kept and
     * outputReady is set, which ends the render-at-once path.
     */
    private void renderOutputBuffer(MediaCodec codec, int bufferIndex, long presentationTimeUs) {
        notifyVideoSizeChanged();
        TraceUtil.beginSection("releaseOutputBuffer");
        codec.releaseOutputBuffer(bufferIndex, true);
        TraceUtil.endSection();
        lastPresentationTimeUs = presentationTimeUs;
        outputReady.set(true);
        notifyRenderedFirstFrame();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void renderOutputBufferWithTime(MediaCodec codec, int bufferIndex, long timestampNs, long presentationTimeUs) {
        notifyVideoSizeChanged();
        TraceUtil.beginSection("releaseOutputBuffer");
        codec.releaseOutputBuffer(bufferIndex, timestampNs);
        TraceUtil.endSection();
        lastPresentationTimeUs = presentationTimeUs;
        if(!outputReady.get()){
            outputReady.set(true);
        }
        notifyRenderedFirstFrame();
    }

    private void notifyVideoSizeChanged() {
        // Posts only when the size, rotation or ratio differs from the last reported set, then
        // records the new set, so repeated renders of one format post nothing.
        if (eventHandler == null || eventListener == null || (reportedWidth == frameWidth
                && reportedHeight == frameHeight && reportedRotation == rotation
                && reportedPixelWidthHeightRatio == pixelWidthHeightRatio)) {
            return;
        }

        final int widthFinal = frameWidth;
        final int heightFinal = frameHeight;
        final int rotationFinal = rotation;
        final float pixelWidthHeightRatioFinal = pixelWidthHeightRatio;

        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onVideoSizeChanged();
            }
        });

        reportedWidth = widthFinal;
        reportedHeight = heightFinal;
        reportedRotation = rotationFinal;
        reportedPixelWidthHeightRatio = pixelWidthHeightRatioFinal;
    }

    private void notifyRenderedFirstFrame() {
        // renderedFirstFrame latches after the first post and is cleared only by a surface change
        // in handleMessage.
        if (!renderedFirstFrame && eventHandler != null && eventListener != null) {
            final Surface surfaceFinal = outputSurface;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            renderedFirstFrame = true;
        }
    }

    private void notifyDroppedFrames() {
        // With no drops nothing happens. Otherwise the window length is measured from
        // droppedFrameWindowStartMs, and a new window starts at now.
        if (eventHandler != null && eventListener != null && droppedFrameCount != 0) {
            long now = SystemClock.elapsedRealtime();
            final int countFinal = droppedFrameCount;
            final long elapsedFinal = now - droppedFrameWindowStartMs;

            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

            droppedFrameCount = 0;
            droppedFrameWindowStartMs = now;
        }
    }

    @Override
    protected final void releaseResources() {
        // do nothing;
    }

    /**
     * Supplies an adjusted release time in System.nanoTime nanoseconds, from which
     * processOutputBuffer derives earlyUs.
     */
    public static interface FrameReleaseTimeHelper {
        public long adjustReleaseTime();
    }

    /**
     * Adds a size-change callback, which notifyVideoSizeChanged posts on eventHandler.
     */
    public interface EventListener extends FlipMediaCodecTrackRenderer.EventListener {
        void onVideoSizeChanged();
    }
}
