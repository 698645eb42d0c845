/*
 * Collects properties for a "Video Picker Completed" event in a mutable map through setters that
 * return this, then sends that same map to trackAmplitude and trackAppboy. "Segment Adjust" starts
 * at -1, and no setter here changes it.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class VideoPickerCompletedEvent extends AbstractMetricsEvent
{
    private final String eventName = "Video Picker Completed";
    /**
     * Public and mutable, so callers can add or overwrite keys before sendEvent reads it.
     */
    public Map<String, Object> properties = new HashMap<>();

    public VideoPickerCompletedEvent(){
        properties.put("Segment Adjust", -1);
    }

    public final VideoPickerCompletedEvent setCurrentScreen(String name){
        properties.put("Current Screen", name);
        return this;
    }

    /**
     * Only the exact listed values get a label: 2 sends "Fast", while 0.3 adds nothing and leaves
     * any earlier "Speed" entry as it was.
     */
    public final VideoPickerCompletedEvent setSpeed(float speed){
        // Speed: Normal, Epic, Slow, Fast, Hyper, Ludicrous, Mayhem (selected speeds)

        if (speed == 1)
            properties.put("Speed", "Normal");
        else if (speed == .25f)
            properties.put("Speed", "Epic");
        else if (speed == .5f)
            properties.put("Speed", "Slow");
        else if (speed == 2)
            properties.put("Speed", "Fast");
        else if (speed == 3)
            properties.put("Speed", "Hyper");
        else if (speed == 4)
            properties.put("Speed", "Ludicrous");
        else if (speed == 10)
            properties.put("Speed", "Mayhem");

        return this;
    }

    @Override
    protected final void sendEvent() {
        trackAmplitude(this.eventName, properties);
        trackAppboy(this.eventName, properties);
    }
}
