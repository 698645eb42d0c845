package com.dalviza.melribex.tracking;

import com.dalviza.melribex.util.Assertions;
import com.dalviza.melribex.util.Tracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The self-referencing type parameter lets withProperty return the subclass type for chaining,
 * through an unchecked cast.
 */
public class TrackingEvent<T extends TrackingEvent> {
    public String eventName;
    private Map<String, Object> properties = new HashMap<>();

    /**
     * Any failure while putting a value is rethrown as IllegalArgumentException.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (Exception e2) {
                throw new IllegalArgumentException(e2);
            }
        }
        return json;
    }

    public final T withProperty(String name, Object value) {
        properties.put(name, value);
        return (T) this;
    }

    public final void track() {
        // eventName must be set before tracking.
        Assertions.assertNotNull(eventName);
        Tracking.trackMpEvent2(eventName, this.toJson());
    }
}
