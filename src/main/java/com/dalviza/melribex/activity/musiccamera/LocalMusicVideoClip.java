/*
 * Describes one recorded segment: a video file and a JPEG thumbnail whose names come from the
 * creation time in milliseconds, plus a trimmed duration, a recorded length and upright
 * dimensions. A clip counts as complete only once both files exist on disk.
 */
package com.dalviza.melribex.activity.musiccamera;

import com.dalviza.melribex.util.IO;

import java.io.File;

public class LocalMusicVideoClip {
    private final long createdAt;
    private File videoFile;
    private File thumbnailFile;
    /**
     * Holds the trimmed duration in milliseconds, set through setDuration and read through
     * getDuration; it stays 0 until set.
     */
    private long timestamp;
    private int width;
    private int height;
    /**
     * Length read from the video file's metadata, before any trimming to the audio.
     */
    private long recordedLength;

    public LocalMusicVideoClip(File parentDir) {
        createdAt = System.currentTimeMillis();

        String videoFileName = String.format("%d.mp4", createdAt);
        String thumbnailFileName = String.format("%d.jpg", createdAt);

        this.videoFile = new File(parentDir, videoFileName);
        this.thumbnailFile = new File(parentDir, thumbnailFileName);
    }

    public File getVideoFile() { return videoFile; }
    public File getThumbnailFile() { return thumbnailFile; }

    public boolean isComplete() {
        return IO.exists(this.videoFile) && IO.exists(this.thumbnailFile);
    }

    /**
     * Returns the creation time, which orders clips, not the duration field.
     */
    public long getTimestamp() {
        return this.createdAt;
    }

    public void setDuration(Long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return timestamp;
    }

    public void setDimensions(Integer width, Integer height, int rotation) {
        // Rotated recordings swap sides so the stored size is upright: 1920x1080 at rotation 90 is
        // kept as width 1080, height 1920.
        if (rotation == 90 || rotation == 270) {
            this.width = height;
            this.height = width;
        } else {
            this.width = width;
            this.height = height;
        }
    }

    public void setRecordedLength(long recordedLength) {
        this.recordedLength = recordedLength;
    }

    public long getRecordedLength() {
        return recordedLength;
    }
}
