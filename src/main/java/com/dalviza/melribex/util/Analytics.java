package com.dalviza.melribex.util;

import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.VideoInfo;

import org.json.JSONObject;

/**
 * Older static facade over {@link Tracking}: named events with property pairs go to Mixpanel,
 * category/action/label events to the Tracker.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * Sends a named event; pairs are key, value, key, value (a null value leaves its key out).
     */
    public static void track(String eventName, Object... pairs) {
        Tracking.trackMpEventPairs(eventName, pairs);
    }

    public static void track(String eventName, JSONObject properties) {
        Tracking.trackMpEvent2(eventName, properties);
    }

    public static void trackEvent(String category, String action, String label) {
        Tracking.trackGaEvent3(category, action, label);
    }

    /**
     * Sends a named event with property pairs, as {@link #track(String, Object...)}.
     */
    public static void trackEvent(String eventName, Object... pairs) {
        Tracking.trackMpEventPairs(eventName, pairs);
    }

    public static void trackAction(String category, String action) {
        Tracking.trackGaEvent6(category, action);
    }

    public static int countPhotos(LocalMelribex melribex) {
        int count = 0;
        for (FrameData frame : melribex.frames) {
            if (frame.info instanceof PhotoInfo) {
                count++;
            }
        }
        return count;
    }

    public static int countVideos(LocalMelribex melribex) {
        int count = 0;
        for (FrameData frame : melribex.frames) {
            if (frame.info instanceof VideoInfo) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sum of the original lengths of the video frames, in milliseconds.
     */
    public static long totalVideoLength(LocalMelribex melribex) {
        long total = 0;
        for (FrameData frame : melribex.frames) {
            if (frame.info instanceof VideoInfo && ((VideoInfo) frame.info).durationMillis != null) {
                total += ((VideoInfo) frame.info).durationMillis;
            }
        }
        return total;
    }
}
