/*
 * Turns a slideshow into a video file in two passes. First, an AVMuxer callback draws each photo
 * frame into a silent video. Then an ffmpeg command adds the slideshow's audio, or a silence file,
 * fades it out over the last two seconds and cuts the output to the slideshow length. The
 * constructor reads colors, sizes and the output profile from resources once, and every render
 * call reuses them. Every call also works in the same "out" subdirectory of the working directory,
 * which is where the returned file lives.
 */
package com.dalviza.melribex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.bmpipeline.BmPipeline;
import com.dalviza.melribex.javacv.AVMuxer;
import com.dalviza.melribex.javacv.AVProfile;
import com.dalviza.melribex.model.FrameRenderInfo;
import com.dalviza.melribex.model.PhotoData;
import com.dalviza.melribex.model.Slideshow;
import com.dalviza.melribex.model.TitleInfo;
import com.dalviza.melribex.model.WatermarkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VideoRenderer {

    private Context context;

    private FFMpeg ffmpeg;

    private File workingDirectory;

    private VideoRendererListener listener;

    private AVProfile profile;

    private int backgroundColor;

    private int baseImageSize;

    private int thumbnailImageSize;

    /**
     * Keeps only the application context. The profile string must name an AVProfile constant, or
     * valueOf throws IllegalArgumentException.
     */
    public VideoRenderer(Context context) {
        Resources res = context.getApplicationContext().getResources();
        this.context = context.getApplicationContext();
        this.ffmpeg = new FFMpeg(this.context);
        this.workingDirectory = IO.getVideoWorkDirectory(this.context);
        this.backgroundColor = res.getColor(R.color.fg_color_photo_video_background);
        this.profile = AVProfile.valueOf(res.getString(R.string.fg_output_video_profile_name));
        this.baseImageSize = res.getDimensionPixelSize(R.dimen.fg_base_image_size);
        this.thumbnailImageSize = res.getDimensionPixelSize(R.dimen.fg_thumbnail_image_size);
    }

    /**
     * Returns this so calls can be chained; a null listener simply means no progress messages are
     * sent.
     */
    public VideoRenderer setListener(VideoRendererListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Trims the bitmap cache before rendering to free memory for the full-size frame bitmaps built
     * below. The muxer invokes renderFrame for timestamps across the total duration, and the
     * command at the end merges the audio.
     */
    public File render(final Slideshow slideshow) throws IOException {
        MelribexApplication.getApplication(context).getBitmapCache().trimMemory();
        final File jobDir = prepareJobDirectory();
        final File noAudio = new File(jobDir, "noAudio." + profile.getFormat());
        final File finalFile = new File(jobDir, "finalFile." + profile.getFormat());
        if (noAudio.exists()) {
            noAudio.delete();
        }
        if (finalFile.exists()) {
            finalFile.delete();
        }

        AVMuxer muxer = new AVMuxer(noAudio, profile);
        final Resources res = context.getResources();
        // Atomic holders give the anonymous callback mutable state it can update across calls.
        final AtomicReference<FrameRenderInfo> lastFrame = new AtomicReference<FrameRenderInfo>();
        final AtomicBoolean createdThumbnail = new AtomicBoolean(false);
        muxer.create(new AVMuxer.Callbacks() {
            @Override
            public void renderFrame(AVMuxer.RenderParams in) throws Exception {
                FrameRenderInfo info = slideshow.getRenderInfoByMillis(in.inTsMillis);
                TitleInfo titleInfo = info.titleInfo;
                WatermarkInfo wmInfo = info.watermarkInfo;
                if (listener != null) {
                    listener.message(res.getString(R.string.fg_string_adding_photo_x, info.frameNumber + 1), slideshow.getTotalDuration(), in.inTsMillis, in.inFrameNumber);
                }
                // Check whether the current frame is already generated or not
                if (lastFrame.get() != null && lastFrame.get().isSameFrame(info)) {
                    // Nothing is drawn here; outHasVideo false tells the muxer this timestamp
                    // brings no new picture, which avoids rebuilding an identical bitmap.
                    in.outHasVideo = false;
                } else {
                    lastFrame.set(info);
                    in.outHasVideo = true;
                    PhotoData frame = slideshow.getFrame(info.frameNumber);
                    // Loads the frame's work copy, rotates it, crops it and fits it into a
                    // baseImageSize square filled with the background color.
                    BmPipeline.Builder builder = BmPipeline.using(context).with(Uri.fromFile(IO.getFrameWorkFile(context, frame.uri))).autoRotate(true).crop(frame.crop).setSize(baseImageSize, baseImageSize, backgroundColor);
                    if (titleInfo.enabled) {
                        builder = builder.renderTitle(titleInfo.title, titleInfo.textSize, titleInfo.typeface);
                    }
                    if (wmInfo.enabled) {
                        builder = builder.renderWatermark(wmInfo.watermark, wmInfo.textSize, wmInfo.typeface, wmInfo.location);
                    }
                    Bitmap bmp = builder.get();
                    Graphics.renderPhoto(in.inCanvas, bmp, backgroundColor);
                    // compareAndSet makes only the first newly drawn frame produce the thumbnail,
                    // a JPEG at quality 100 scaled to a thumbnailImageSize square.
                    if (createdThumbnail.compareAndSet(false, true)) {
                        File tnFile = IO.getMelribexThumbnailFile(context, slideshow.id);
                        Bitmap tn = Bitmap.createScaledBitmap(bmp, thumbnailImageSize, thumbnailImageSize, false);
                        OutputStream fops = new FileOutputStream(tnFile);
                        tn.compress(Bitmap.CompressFormat.JPEG, 100, fops);
                        IO.flushAndCloseQuietly(fops);
                        tn.recycle();
                    }
                    // Recycled only after both the canvas draw and the thumbnail scaling have read
                    // it.
                    bmp.recycle();
                }
            }
        }, slideshow.getTotalDuration());
        // A frame index of -1 with the time equal to the total duration marks the audio phase for
        // the listener.
        if (listener != null) {
            listener.message(res.getString(R.string.fg_string_adding_audio), slideshow.getTotalDuration(), slideshow.getTotalDuration(), -1);
        }
        File audioFile = null;
        long audioStart = 0;
        if (slideshow.hasAudio()) {
            AudioInfo audioInfo = IO.getAudioInfo(context, slideshow.audioUri);
            audioFile = new File(jobDir, "audio." + audioInfo.fileExtension);
            if (audioFile.exists()) {
                audioFile.delete();
            }
            IO.copyUri(context, slideshow.audioUri, audioFile, 947912704);
            // audioStart is in milliseconds; without audio it stays 0.
            audioStart = slideshow.audioStart;
        }
        long fadeDuration = 2000;
        // With 15500 ms in total the fade starts at 13500 ms, written as st=13.5 and d=2, so it
        // ends with the video. It is negative when the total is under 2000 ms.
        long startFade = slideshow.getTotalDuration() - fadeDuration;
        // Placed before the second input, -ss seeks within the audio only. Integer division
        // truncates it, so 2500 ms becomes -ss 2. The video stream is copied without re-encoding.
        // The bit rate is given in kilobits, so 128000 becomes 128k. -strict -2 lets ffmpeg use
        // encoders marked experimental. The duration is written in seconds, so 15500 ms becomes
        // 15.5.
        ffmpeg.clear().overwriteOutput()
                .inputFile(noAudio.getAbsolutePath())
                .addArgs("-ss " + audioStart / 1000)
                .inputFile(slideshow.hasAudio() ? audioFile.getAbsolutePath() : ffmpeg.getSilenceAudio().getAbsolutePath())
                .map("0", "0").map("1", "0")
                .videoCodec("copy")
                .audioCodec("aac")
                .audioBitRate(profile.getAudioBitRate() / 1000 + "k")
                .addArgs("-ar " + profile.getAudioSampleRate())
                .audioFilter("afade=t=out:st=" + startFade / 1000.0 + ":d=" + fadeDuration / 1000)
                .duration(slideshow.getTotalDuration() / 1000.0 + "")
                .addArgs("-strict -2")
                .outputFile(finalFile.getAbsolutePath())
                .execute();

        return finalFile;
    }

    /**
     * Deletes and recreates the out directory so each render starts from an empty folder; the
     * result of mkdirs is not checked.
     */
    private File prepareJobDirectory() {
        File jobDir = new File(workingDirectory, "out");
        if (jobDir.exists()) {
            IO.rmDir(jobDir);
        }
        jobDir.mkdirs();
        return jobDir;
    }

    /**
     * Progress callback carrying a message, the total duration, the current time in milliseconds
     * and the frame index, which is -1 during the audio step.
     */
    public interface VideoRendererListener extends EventListener {

        void message(String msg, long totalDuration, long timeMillis, long frameIndex);

    }

}
