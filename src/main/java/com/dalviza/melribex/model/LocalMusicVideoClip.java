/*
 * One recorded segment of a music video, identified by its construction time in milliseconds,
 * which also names its .mp4 video and .jpg thumbnail inside the given directory. It is finished
 * once both files exist. Dimensions are stored in display orientation and drive a centered square
 * crop in normalized 0 to 1 coordinates.
 */
package com.dalviza.melribex.model;

import android.graphics.RectF;

import com.dalviza.melribex.util.IO;

import java.io.File;

public class LocalMusicVideoClip {

    private final long localId;
    private long duration;
    private File thumbnailFile;
    private File videoFile;
    private long videoFileDuration;
    private int height;
    private int width;
    private long dateTaken;

    public LocalMusicVideoClip(final File storageDirectory) {
        super();
        this.localId = System.currentTimeMillis();

        // The id is the file name stem, so the video and thumbnail of one clip always share it.
        final String videoFilename = String.format("%d.mp4", Long.valueOf(this.localId));
        final String thumbnailFilename = String.format("%d.jpg", Long.valueOf(this.localId));

        videoFile = new File(storageDirectory, videoFilename);
        thumbnailFile = new File(storageDirectory, thumbnailFilename);
    }

    public File getVideoFile() {
        return this.videoFile;
    }

    public File getThumbnailFile() {
        return this.thumbnailFile;
    }

    public boolean isFinished() {
        return IO.exists(videoFile) && IO.exists(thumbnailFile);
    }

    public long getId() {
        return this.localId;
    }

    public void setDuration(Long videoDuration) {
        this.duration = videoDuration.longValue();
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDimensions(Integer width, Integer height, int rotation) {
        // At 90 or 270 degrees the frame is shown sideways, so width and height swap: 1920x1080
        // rotated 90 is stored as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            this.width = height.intValue();
            this.height = width.intValue();
        } else {
            this.width = width.intValue();
            this.height = height.intValue();
        }
    }

    /**
     * For 1920x1080, f2 = 0.5625, so left = 0.21875 and right = 0.78125; a square frame keeps the
     * full 0 to 1 rect.
     */
    public RectF getSquareCropRegion() {
        final RectF rect = new RectF(0f, 0f, 1f, 1f);
        if (this.height > this.width) {
            final float f = (float) this.width / this.height;
            rect.top = (1f - f) / 2f;
            rect.bottom = rect.top + f;
        } else if (this.width > this.height) {
            final float f2 = (float) this.height / this.width;
            rect.left = (1f - f2) / 2f;
            rect.right = rect.left + f2;
        }

        return rect;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setVideoFileDuration(long duration) {
        this.videoFileDuration = duration;
    }

    public long getVideoFileDuration() {
        return this.videoFileDuration;
    }
}
