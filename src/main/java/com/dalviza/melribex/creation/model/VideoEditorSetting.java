/*
 * Holds the hardware and rate-control choices for recording and composing video, mapped to JSON
 * keys by Jackson. createDefault builds the fallback values.
 */
package com.dalviza.melribex.creation.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VideoEditorSetting {
    @JsonProperty("video_is_hardware")
    public boolean isRecordHardware;

    @JsonProperty("video_rate_control")
    public float videoRateControl;

    @JsonProperty("compose_hardware")
    public boolean isComposeHardware;

    @JsonProperty("compose_rate_control")
    public float composeRateControl;


    private static VideoEditorSetting instance = null;

    public static VideoEditorSetting createDefault() {
        final VideoEditorSetting setting = new VideoEditorSetting();
        setting.isRecordHardware = false;
        // Both rate controls default to 1000. Composing defaults to hardware and recording to
        // software.
        setting.videoRateControl = 1.0E3f;
        setting.isComposeHardware = true;
        setting.composeRateControl = 1.0E3f;
        return setting;
    }

    /**
     * Private, so other classes obtain instances through createDefault.
     */
    private VideoEditorSetting() {

    }
}
