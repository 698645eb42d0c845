/*
 * Plain mutable holder for cover-finish timing; startTime defaults to -1, source to "other" and
 * reason to "null".
 */
package com.dalviza.melribex.metrics.events;

public class CoverFinishTimeMonitor {
    public long startTime = -1;
    public String source = "other";
    public String reason = "null";
    public int position;
    public String coverId;
    public String sessionId;
    public String melribexId;
}
