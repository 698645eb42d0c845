/*
 * One playback section: its mute flag, and its start, duration and offset in milliseconds.
 */
package com.dalviza.melribex.activity.videopicker;

public class FGSlide {
    boolean muted;
    long offset;
    long startTime;
    long duration;
}
