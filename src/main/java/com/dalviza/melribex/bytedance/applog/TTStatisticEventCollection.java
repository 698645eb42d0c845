/*
 * Holds a fixed set of event names, filled once in the static initializer; exist reports whether a
 * name is in it.
 */
package com.dalviza.melribex.bytedance.applog;

import java.util.HashSet;
import java.util.Set;

public class TTStatisticEventCollection {
    private static Set<String> STATISTIC_EVENT_NAME = new HashSet<>();

    static {
        STATISTIC_EVENT_NAME.add("fg_video_playback_started");
    }

    public static boolean exist(String eventName) {
        return STATISTIC_EVENT_NAME.contains(eventName);
    }
}
