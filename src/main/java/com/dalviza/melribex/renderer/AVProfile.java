/*
 * Fixed output settings of 640x640 at 30 fps in an MP4 container. The class has no setters, so
 * every instance from get() holds these values. getFileFormat maps the content type to a file
 * extension and throws for any other type.
 */
package com.dalviza.melribex.renderer;

public class AVProfile {
    private int videoFrameWidth = 640;
    private int videoFrameHeight = 640;
    private int videoFrameRate = 30;
    private String contentType = "video/mp4";

    AVProfile() {
    }

    public static AVProfile get() {
        return new AVProfile();
    }

    public int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public String getFileFormat() {
        if (!"video/mp4".equalsIgnoreCase(contentType)) {
            throw new IllegalArgumentException("Unknown container MIME-type '" + contentType + "'");
        }
        return "mp4";
    }

    public String getContentType() {
        return contentType;
    }

    public String getResolution() {
        return videoFrameWidth + "x" + videoFrameHeight;
    }

    @Override
    public String toString() {
        // With these values this yields "mp4 640x640 30fps".
        return getFileFormat() + " " + getResolution() + " " + videoFrameRate + "fps";
    }
}
