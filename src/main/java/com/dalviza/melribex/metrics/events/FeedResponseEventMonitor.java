/*
 * Times one feed request and reports it. A caller sets startTime and the result fields, then calls
 * reportAndReset. That method copies the fields onto a single reused MelribexFeedResponseEvent,
 * sends it, and clears the timer so the next request starts fresh.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.metrics.events.melribex.MelribexFeedResponseEvent;

public class FeedResponseEventMonitor {
    private String defaultSource = "other";
    public long startTime = -1;
    public String feedType;
    public int count;
    public boolean hasMore;
    public String lastMelribexId = "null";
    public String source;

    private MelribexFeedResponseEvent event;

    public FeedResponseEventMonitor (String viewLocation) {
        event = new MelribexFeedResponseEvent(viewLocation);
    }

    /**
     * When startTime is still -1 it only resets, so a second call for the same request sends
     * nothing.
     */
    public final void reportAndReset() {
        if (startTime != -1) {
            if (!"null".equals(lastMelribexId)) {
                count = 2;
            }
            event.defaultSource = defaultSource;
            event.source = source;
            event.feedType = feedType;
            event.hasMore = hasMore;
            event.count = count;
            event.lastMelribexId = lastMelribexId;
            // Elapsed wall-clock milliseconds since startTime, cast to int; for example, start
            // 1000 and now 1350 gives 350.
            event.duration = (int) (System.currentTimeMillis() - startTime);
            event.send();
        }
        startTime = -1;
        lastMelribexId = "null";
    }
}
